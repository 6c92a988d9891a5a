/*
 * A trash-sorting arcade game. Five columns of slots scroll downward, and trash items ride on
 * them. The player drags items between slots, and an item that sinks low enough falls into the can
 * below it. A matching can pays coins, and a wrong one ends the game. load() queues assets,
 * update() polls them until ready, and then reset() builds the slot grid. Each frame, update()
 * copies input, delta and slotSpeed into fields that the inner Slot, Trash and TrashCan classes
 * read. draw() then layers cans, beams, trash and lids. When the game-over transition finishes,
 * its listener calls reset() to start a new round.
 */
package com.briladex.mypet.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.DragableListener;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;
import com.briladex.mypet.utils.Tweenable;

import java.util.Random;

public class Garbage extends RoomHandler {
	
	static final String folder="garbage";
	static final int WIDTH=480;
	static final int HEIGHT=800;
	static final int MUSIC=9;
	static final float SLOT_HALF_WIDTH=0f;
	/**
	 * Rows per column; the row index SLOTS_PER_COLUMN-1 is the top row, and new trash only spawns
	 * in a slot placed as that row.
	 */
	static final int SLOTS_PER_COLUMN=11;
	static final boolean PORTRAIT=true;


	Random gen=new Random();
	Sound laserS;
	Sound[] trashS=new Sound[3];
	TextureRegion backgroundR;
	TextureRegion[] trashR=new TextureRegion[5];
	TextureRegion instructionsR;
	TextureRegion[] trashCanR =new TextureRegion[5];
	TextureRegion[] trashCanBkR=new TextureRegion[5];
	TextureRegion[] trashCanLidR=new TextureRegion[5];
	TextureRegion[] beamR=new TextureRegion[5];
	boolean instructions,justTouched,isTouched;
	/**
	 * x, y and delta are refreshed at the start of every update() so all inner objects see the
	 * same frame's input.
	 */
	float instrAlpha,x,y,delta,timePlayed;
	float beamScale,slotSpeed;
	/**
	 * Hit areas of the instruction panel's play and close buttons, checked only while the panel is
	 * nearly opaque.
	 */
	Circle playCirc=new Circle(312,245,60);
	Circle closeCirc=new Circle(168,245,60);
	boolean gameOver,playedBeamSound;
	OrthographicCamera cam;
	
	Circle exitCirc=new Circle(WIDTH -30,30,35);
	
	ShapeRenderer debug;
	
	class Slot{
		static final float yLimit=0;
		
		Rectangle bounds=new Rectangle();
		Trash trashOnSlot;
		int column;
		Slot(int column,int row){
			this.column=column;
			changePosition(row);
		}
	
		/**
		 * Stacks this slot 85 units above the last slot placed in its column, or at y=20 if none
		 * exists; for example, column 2 gets x=2*96.25+5=197.5.
		 */
		void changePosition(int row){
			Slot lastSlot=lastChangedSlot[column];
			float slotY=lastSlot==null?20:lastSlot.bounds.y+85;

			bounds.set(column*96.25f+5,slotY,85,85);
			lastChangedSlot[column]=this;

			// With fewer than 2 items alive this is always 1; otherwise the chance is
			// min(timePlayed/320,0.18)+0.05, so at 32s it is 0.15 and it caps at 0.23.
			int trashSlots= trash.size<2?1: MathUtils.randomBoolean(Math.min(timePlayed/320f,0.18f)+.05f)?1:2;
			if(trashSlots==1&&trashOnSlot==null&&row==SLOTS_PER_COLUMN-1){
				trashOnSlot=new Trash(this);
				trash.add(trashOnSlot);
			}
		}
		/**
		 * The bounds are checked before moving, so a slot whose bottom reaches 20 is re-stacked
		 * above its column's newest slot.
		 */
		void update(){
			if(bounds.y<=yLimit+20)
				changePosition(SLOTS_PER_COLUMN-1);
			bounds.y-=slotSpeed*delta;
		}

		
	}
	class Trash{
		int type;
		Slot slot;
		DragableObject dragable;
		boolean active;
		float scale;
		boolean falling;
		/**
		 * On release, the first slot containing the drop point takes the item; dropping outside
		 * every slot leaves its slot unchanged.
		 */
		DragableListener listener=new DragableListener() {
			
			@Override
			public void releasedObject(float xPos,float yPos) {
				for(Slot slot:slots){
					if(slot.bounds.contains(xPos, yPos)){
						setNewSlot(slot);
						return;
					}
				}
				
			}
		};
		Trash (Slot slot){
			this.slot=slot;
			type=MathUtils.random(0, 4);
			active=true;
			dragable=new DragableObject(g,slot.bounds.x+42.5f, slot.bounds.y+42.5f);
			dragable.setReturnSpeed(800.0f);
			dragable.setListener(listener);
			scale=1;
		}
		void draw(){
			dragable.draw(trashR[type],scale,0);

		}
		/**
		 * Swaps occupants: whatever sat in the target slot moves to this item's old slot; dropping
		 * on its own slot changes nothing.
		 */
		void setNewSlot(Slot newSlot){
			Slot oldSlot=slot;
			Trash toSwap=newSlot.trashOnSlot;
			if(toSwap!=null) {
				toSwap.slot=oldSlot;
				oldSlot.trashOnSlot=toSwap;
			} else
				oldSlot.trashOnSlot=null;
			slot=newSlot;
			newSlot.trashOnSlot=this;
		}
		void update(){
			// The return speed tracks slotSpeed so a released item can catch up with its moving
			// slot.
			dragable.setMinReturnSpeed(30.0f+slotSpeed);
			if(falling){
				scale-=delta*4.0f;
				if(scale<0) scale=0;
				dragable.setOrig(dragable.getX(),0);
				// The item lands once it is no longer above 80 or has shrunk to zero; x/96 is
				// clamped to a can index, e.g. x=250 gives can 2.
				if(!(dragable.getY()>80)||scale==0){
					dragable.setPosition(dragable.getX(),70.00f);
					//The can below the item receives it
					trashCan[MathUtils.clamp(
							MathUtils.floor(dragable.getX()/96f),0,4)].collectedItem(type);
					active=false;
				}
				
			}
			else{
				if(!dragable.draging()){
					dragable.setOrig(slot.bounds.x+42.5f, slot.bounds.y+42.5f);
					// Below 136, an undragged item starts falling and clears its slot so that slot
					// can spawn new trash after recycling.
					if(dragable.getY()<76+60){
						dragable.setReturnSpeed(400.0f);
						falling=true;
						slot.trashOnSlot=null;
					}
				}
				if(justTouched&&slot.bounds.contains(x,y))
					dragable.startDraging();
			}
			// The pointer y is clamped to at least 106 so a dragged item cannot be pulled into the
			// cans.
			dragable.update(delta, x, Math.max(y,106),isTouched);
		}
	}
	class TrashCan{
		Tweenable tween;
		ParticleEffect smoke;
		float lidRotation,lidRotSpd;
		float lidX,lidY,lidVelX,lidVelY;
		float lidAcc;
		boolean blownLid,tweening;
		int column;
		TrashCan(int col){
			column=col;
			smoke=new ParticleEffect();
			smoke.load(Gdx.files.internal("particles/garbage"+col),Gdx.files.internal("particles"));
			tween=new Tweenable();
		}
		
		/**
		 * A matching type gives 3 coins, 0.07 fun and sounds, while any mismatch ends the game.
		 * Either way, a yoyo tween takes tween x to -0.1 and back, so draws scale width by 1.1 and
		 * height by 0.9 at the peak. The tween is skipped if one is already running.
		 */
		void collectedItem(int type){
			if(type==column){//Correct can
				g.addCoins(3);
				g.stats.modifyStat(Stats.FUN,0.07f);
				g.playSound(trashS[MathUtils.random(2)],1);
				for(int c=0;c<3;c++)
					g.coinArray.add(new Coin(g,column*96.25f+47.5f,92));
				g.playSound(a.coinS, 0.3f);
			}else{
				gameOver();
			}
			if(!m.tweenManager.containsTarget(tween))
				Tween.to(tween,0,.2f).ease(TweenEquations.easeInOutSine).target(-.1f)
					.repeatYoyo(1,0).start(m.tweenManager);
		}
		
		void drawFront(){
			b.draw(trashCanR[column],column*96.25f+47.5f-a.w(trashCanR[column])/2.0f, 79-42.00f,
					a.w(trashCanR[column])/2.0f,0, a.w(trashCanR[column]),
					a.h(trashCanR[column]),
					1-tween.getX(),1+tween.getX(), 0);

		}
		void drawBehind(){
			// The back part drops by tween x*70, so it sits 7 lower at the squash peak.
			b.draw(trashCanBkR[column],column*96.25f+47.5f-a.w(trashCanBkR[column])/2.0f, 79+13.00f+tween.getX()*70,
					a.w(trashCanBkR[column])/2.0f,0, a.w(trashCanBkR[column]), a.h(trashCanBkR[column]),
					1-tween.getX(),1+tween.getX(), 0);
			if(blownLid){
				smoke.draw(b);
			}
		}
		void drawLid(){
			// The lid stops being drawn once it has fallen below -100.
			if(lidY>-100f)
				b.draw(trashCanLidR[column], lidX,lidY, a.w(trashCanLidR[column])/2.0f, a.h(trashCanLidR[column])/2.0f,
						a.w(trashCanLidR[column]), a.h(trashCanLidR[column]),
						1-tween.getX(),1+tween.getX(), lidRotation);


		}
		void reset(){
			blownLid=false;
			lidRotation=0;
			lidX=column*96.25f+47.5f-a.w(trashCanLidR[column])/2.0f;
			lidY= 90f;
			smoke.setPosition(column*96.25f+47.5f-24f, 90f);
		}
		/**
		 * The first call after reset() launches the lid with random horizontal, upward and spin
		 * speeds. Later calls move it under a gravity of 600 units/s² until it passes -100.
		 * Because update() runs every playing frame, lids blow off as soon as play starts.
		 */
		void update(){

			smoke.update(delta);
			if(!blownLid) {
				blownLid=true;
				float speed=MathUtils.random(70f,200f);
				lidVelX=speed*(MathUtils.randomBoolean()?1:-1);
				lidVelY=MathUtils.random(350f,500f);
				lidRotSpd=MathUtils.random(0.8f,1.5f)*(MathUtils.randomBoolean()?1:-1);
			}
			else{
				if(lidY<=-100f) return;
					lidRotation+=lidRotSpd*delta*460;
					lidX+=lidVelX*delta;
					lidY+=lidVelY*delta;
					lidVelY-=delta*50*12;
				}
		}
	}
	Array<Slot> slots=new Array<>();
	Array<Trash> trash=new Array<>();
	TrashCan[] trashCan =new TrashCan[5];
	/**
	 * Newest slot placed in each column; it must be cleared before rebuilding so stacking restarts
	 * at y=20.
	 */
	Slot[] lastChangedSlot=new Slot[5];

	Transition transition;
	AssetManager manager;
	/**
	 * Runs when the transition started by gameOver() completes, restarting the round.
	 */
	TransitionListener listener=new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	public Garbage(Game game) {
		super(game);
		cam=new OrthographicCamera();
		cam.setToOrtho(false,WIDTH, HEIGHT);
		debug=new ShapeRenderer();
		manager=new AssetManager();
		landscape=false;
		transition =new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
		// The cans exist before assets load, but reset() needs the lid regions, so it only runs
		// after updateAssets() finishes.
		for(int i=0;i<5;i++)
			trashCan[i] = new TrashCan(i);
	}
	//============================DEBUG=======================
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,.2f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for(Slot slot:slots){
			debug.rect(slot.bounds.x,slot.bounds.y,slot.bounds.width,slot.bounds.height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	//============================================================================
	private void drawGameOver(){
		// The transition draws outside the batch, with the caption on top while gameOver is set.
		transition.draw();
		if(gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game Over", 0,400,WIDTH,Align.center,true);
			b.end();
		}
		
	}
	private void gameOver(){
		gameOver=true;
		transition.start(0);
	}
	//=============================================================================
	private void loadAssets(){
		loadingAssets=true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("arcade/"+folder+"/laser.mp3", Sound.class);
		for(int i=0;i<3;i++) {
			manager.load("arcade/"+folder+"/trash"+i+".mp3", Sound.class);
		}
	}
	/**
	 * manager.update() returns true once every queued asset is loaded; only then are regions and
	 * sounds fetched and the round reset.
	 */
	private void updateAssets(){
		loadingProgress=manager.getProgress();
		if(manager.update()){
			a.setMusic(manager.get("music/music"+MUSIC+".mp3",Music.class));
			TextureAtlas items=manager.get("arcade/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR=items.findRegion("background");
			instructionsR=items.findRegion("instructions");
			Tools.loadArray(items,trashCanBkR,"trashCanBk");
			Tools.loadArray(items, trashR, "trash");
			Tools.loadArray(items, trashCanR, "trashCan");
			Tools.loadArray(items,trashCanLidR,"trashCanLid");
			Tools.loadArray(items,beamR,"beam");
			for(int i=0;i<3;i++) {
				trashS[i] = manager.get("arcade/"+folder+"/trash"+i+".mp3", Sound.class);
			}
			laserS=manager.get("arcade/"+folder+"/laser.mp3",Sound.class);
			loadingAssets=false;
			reset();
		}
	}
	

	@Override
	public void dispose() {
		manager.clear();
		a.music.dispose();
	}

	@Override
	public void draw() {
		// Draw order is back to front: background, can backs, beams, trash, coins, can fronts,
		// lids, UI and instructions.
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0,0);
		b.enableBlending();
		for(int i=0;i<5;i++) {
			trashCan[i].drawBehind();
		}
		
		for(int i=0;i<5;i++) {
			// Beam height scales with beamScale, growing from 0 to full over about one second
			// before scrolling starts.
			b.draw(beamR[i],47.5f+i*96.25f-a.w(beamR[i])/2.0f, 76f-36,
					a.w(beamR[i]), a.h(beamR[i])*beamScale);
		}

		for(Trash trash:this.trash){
			trash.draw();
		}
		g.renderFlyingCoins();
		for(int i=0;i<5;i++) {
			trashCan[i].drawFront();
		}
		for(int i=0;i<5;i++) {
			trashCan[i].drawLid();
		}
		
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}
	void drawDefaultUI(){
		// The exit button fades and slides away as the instructions appear; at instrAlpha=1 it is
		// offset by -278,+210, scaled 1.5 and invisible.
		float invAlpha=(1-instrAlpha);
		b.setColor(1,1,1,invAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x-(1-invAlpha)*278.0f,exitCirc.y+(1-invAlpha)*210.0f,
				false,false,1+0.5f*(instrAlpha), 0);
		b.setColor(1,1,1,1);
		g.drawCoins(-28+24f,-492,false);
	}
	void drawInstructions(){					//Draw the instructions
		if(instrAlpha!=0){
			b.setColor(1,1,1,instrAlpha);
			b.draw(instructionsR,245-a.w(instructionsR)/2f,200,
					a.w(instructionsR)/2f, a.h(instructionsR)/2f,
					a.w(instructionsR), a.h(instructionsR),instrAlpha,instrAlpha,0);
			b.setColor(1,1,1,1);
		}
	}
	void leave(){
		g.roomToLoad=g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}
	@Override
	public void load() {
		g.room=this;
		g.main.setOrientation(PORTRAIT);
		instrAlpha=1;
		instructions=true;
		loadAssets();
	}
	void reset(){
		timePlayed=0;
		// The round is rebuilt from scratch: slots, trash and coins are cleared and timers zeroed.
		for(int i=0;i<lastChangedSlot.length;i++) lastChangedSlot[i]=null;
		beamScale=0;
		slots.clear();
		trash.clear();
		playedBeamSound=false;
		g.coinArray.clear();
		// Rows are built bottom-up so each column stacks at y=20, 105, up to 870 for row 10, above
		// the 800-high screen; only row 10 gets initial trash.
		for(int i=0;i<SLOTS_PER_COLUMN;i++) {
			for(int j=0;j<5;j++) {
				slots.add(new Slot(j,i));
			}
		}
		for(int i=0;i<5;i++) {
			trashCan[i].reset();
		}
		gameOver=false;
	}

	@Override
	public void update(float delta) {
		this.delta=delta;
		isTouched=g.main.isTouched;
		justTouched=g.main.justTouched;
		x=g.main.x;
		y=g.main.y;
		if(loadingAssets){
			updateAssets();
		}else{
			transition.update(delta);
			// Play is frozen while the game is over, the instructions are shown or fading, or a
			// transition runs.
			if(gameOver||instructions||instrAlpha!=.0f||transition.active()){}
			else{
				for(int i=0;i<5;i++) {
					trashCan[i].update();
				}
				if(beamScale<1.0f){
					if(!playedBeamSound){
						playedBeamSound=true;
						g.playSound(laserS,1);
					}
					beamScale+=delta;
				}
				else{
					timePlayed+=delta;
					// Scroll speed starts at 55 and gains 1 per 1.8s, e.g. 75 at 36s, capping at
					// 125 after 126s.
					slotSpeed=Math.min(timePlayed/1.8f, 70)+55.0f;
					for(Slot slot:slots)
						slot.update();
					// The list is walked backwards so removing an inactive item does not skip the
					// next one.
					for(int i=trash.size-1;i>=0;i--){
						Trash trash=this.trash.get(i);
						trash.update();
						if(!trash.active) this.trash.removeIndex(i);
					}
				}
			}
			if(justTouched&&exitCirc.contains(x,y) && !instructions) {
				leave();
			}
			updateInstructions();		//Update the instructions
		}
	}
	void updateInstructions(){
		// The instruction panel fades at 0.8 per second, so a full fade takes 1.25s.
		if(instructions)							//Update currently open instructions
			if(instrAlpha<1){
				if((instrAlpha+=delta*0.8f)>1)
					instrAlpha=1;
			}
		if(!instructions)							//Update currently closed instructions
			if(instrAlpha>0){
				if((instrAlpha-=delta*0.8f)<0)
					instrAlpha=0;
			}

		// Buttons respond only when the panel is at least 95% visible, so taps during a fade are
		// ignored.
		if(justTouched&&instrAlpha>=0.95f){
			if(playCirc.contains(x,y))				//Check if play was pressed and close the instructions
				instructions=false;
			else if(closeCirc.contains(x,y))		//Check if the back button was pressed
				leave();
		}
	}
}
