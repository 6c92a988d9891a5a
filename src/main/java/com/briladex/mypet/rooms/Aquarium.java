/*
 * Runs the aquarium room: fish swim, chase food and flee from glass taps, bubbles rise, dirt
 * gathers on the glass, and a rag and a food bottle can be dragged. Each frame, update() reads the
 * touch, moves the drags, updates every fish, bubble, pellet and dirt spot, and then handles
 * button and glass taps; draw() paints everything back to front. Eaten pellets are queued in
 * foodEaten during the fish loop and released from every fish afterwards. Sand, decorations, the
 * dirt timer, dirt spots and fish types persist through prefs in loadData/saveData. Fish get their
 * Spine skeletons only in loadTextures, so it must run before fish are updated or drawn.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.shop.Prices;

import java.util.Random;

public class Aquarium extends RoomHandler{
	final static String savePrep = "fish";
	/**
	 * Counted in elapsed minutes (see elapseTime): 18 * 60 = 1080 minutes of elapsed time before a
	 * batch of dirt appears.
	 */
	final static int TIME_TO_GET_DIRTY = 18 * 60;
	
	//statics
	final static int MIN_X = 77, MAX_X = 743, MIN_Y = 82, MAX_Y = 287;
	/**
	 * foodSupply / 10 rounded up picks the dispenser frame: 40 or 35 gives 4, 1 gives 1, 0 gives
	 * 0, matching the five foodDispenserR regions.
	 */
	public final static int MAX_FOOD = 40;
	/**
	 * Minutes gathered toward TIME_TO_GET_DIRTY; it is reset to 0 when dirt spawns.
	 */
	int fishDirtT;
	
	//items
	public int sand, decLeft, decRight, foodSupply = MAX_FOOD;
	
	//resources
	Texture backgroundT;
	/**
	 * sandR has one region per Prices.AQ_SAND entry and is indexed by sand; foodDispenserR is
	 * indexed by the rounded-up supply tenths.
	 */
	TextureRegion backgroundR, glassR, circleR, aqTopR, sandR[] = new TextureRegion[Prices.AQ_SAND.length], 
			foodDispenserR[] = new TextureRegion[5], tubeR[] = new TextureRegion[2];
	TextureAtlas atlas, purpleA, blueA, sharkA, jellyA, octoA, orangeA, piranhaA;
	/**
	 * fishD is indexed by fish type and filled in loadTextures in the order of the Fish constants
	 * ORANGE..SHARK.
	 */
	SkeletonData purpleD, blueD, sharkD, jellyD, octoD, orangeD, piranhaD, fishD[] = new SkeletonData[7];
	
	/**
	 * Hit areas in the 800x480 projection set in draw().
	 */
	Circle exitCirc = new Circle(752, 383, 35), shopCirc = new Circle(42, 383, 40), cleanCirc = new Circle(94, 35, 58);
	/**
	 * Fish only count down toward an event while their centre is inside eventArea.
	 */
	Rectangle foodRect = new Rectangle(671, 0, 91, 118), tankRect = new Rectangle(72, 79, 675, 239), eventArea = new Rectangle(112, 124, 591, 117);
	Array<Bubble> bubbles = new Array<Bubble>();
	Array<Fish> fish = new Array<Fish>();
	Array<TapCircle> circles = new Array<TapCircle>();
	Array<Dirt> dirt = new Array<Dirt>();
	/**
	 * foodEaten collects pellets eaten this frame so that every fish can drop them after the fish
	 * loop.
	 */
	Array<Food> food = new Array<Food>(), foodEaten = new Array<Food>();
	SpineObject hand;
	/**
	 * x and y are this frame's touch point; foodBottleRot is the bottle tilt in degrees; tapCD is
	 * the seconds left before a held touch taps again; ragDeg is the phase of the rag wobble.
	 */
	private float delta, x, y, foodBottleRot, tapCD, ragDeg;
	DragableObject rag, foodBottle;
	/**
	 * Set to -1 on every frame without a rag drag, so the next drag starts exactly one wipe loop.
	 */
	long wipeSound;
	private boolean justTouched, isTouched, drawBottleBehind, foodBottleShake;

	/**
	 * Bubbles stand in two columns at x 278 and 469 and return to their column's origY when they
	 * fade out. Fish restored by loadData have no skeleton until loadTextures runs.
	 */
	public Aquarium(Game game) {
		super(game);
		rag = new DragableObject(game, cleanCirc.x, cleanCirc.y);
		foodBottle = new DragableObject(game, foodRect.x + foodRect.width / 2, foodRect.y + foodRect.height / 2);
		bubbles.add(new Bubble(this, 278, 126, 0, 126));
		bubbles.add(new Bubble(this, 278, 161, MathUtils.random(360), 126));
		bubbles.add(new Bubble(this, 278, 196, MathUtils.random(360), 126));
		bubbles.add(new Bubble(this, 278, 211, MathUtils.random(360), 126));
		bubbles.add(new Bubble(this, 278, 241, MathUtils.random(360), 126));
		bubbles.add(new Bubble(this, 469, 109, 0, 109));
		bubbles.add(new Bubble(this, 469, 134, MathUtils.random(360), 109));
		bubbles.add(new Bubble(this, 469, 169, MathUtils.random(360), 109));
		bubbles.add(new Bubble(this, 469, 199, MathUtils.random(360), 109));
		bubbles.add(new Bubble(this, 469, 234, MathUtils.random(360), 109));
		hand = new SpineObject(game, a.tutorialD);
		hand.setAnimation("push", true);
		hand.setSize(0.6f);
		hand.setPosition(70, 638);
		loadData();
	}

	/**
	 * Also stops the bubble loop that load() started.
	 */
	private void leave() {
		g.roomTransition.start(Game.ROOM_TO_GAME);
		a.aq_bubblesS.stop();
	}

	private void spawnFood() {
		// The pellet appears 38–45 left of and 50–70 above the touch, near the tilted bottle's
		// mouth; updateFoodBottle checks the supply before calling this.
		food.add(new Food(this, x - MathUtils.random(38, 45), y + MathUtils.random(50, 70)));
		foodSupply--;
	}
	
	private void tapTheGlass(){
		// The 0.2 s cooldown makes a held finger tap about five times a second; only fish within
		// 110 units react (see fleeFrom).
		tapCD = 0.2f;
		g.playSound(a.aq_knockS, 1f);
		circles.add(new TapCircle(this, x, y));
		for (Fish f : fish) {
			f.fleeFrom(x, y);
		}
	}
	
	private void updateCleaning(){
		// The rag sits 50 above the touch, the same offset Dirt.update tests for wiping.
		rag.update(delta, x, y + 50, isTouched);
		if(rag.draging()){
			if(g.soundOn && wipeSound == -1) wipeSound = a.aq_wipeS.loop();
			// ragDeg feeds sinDeg(ragDeg) * 20 in draw(), so the rag wobbles ±20 degrees, one full
			// swing every 0.6 s.
			ragDeg += delta * 600; 
		}else{
			a.aq_wipeS.stop();
			wipeSound = -1;
			ragDeg = 0;
		}
	}
	
	private void updateFoodBottle(){
		foodBottle.update(delta, x, y + 80, isTouched);
		drawBottleBehind = false;
		// The bottle tilts only while it is dragged and the touch is inside 178 < x < 725 and
		// above y 295; otherwise the tilt eases back to 0 at 220 degrees per second.
		if(x <= 178 || x >= 725 || y <= 295 || !foodBottle.draging()){
			if(foodBottleRot > 0){
				foodBottleRot -= delta * 220;
				if(foodBottleRot < 0) foodBottleRot = 0;
			}
			return;
		}
		// The tilt first rises at 200 degrees per second; no shaking happens until it reaches 100.
		if(foodBottleRot < 100) foodBottleRot += delta * 200;
		if(foodBottleRot < 100) return;
		// Once fully tilted, the bottle is drawn behind the fish and glass so it looks as if it is
		// inside the tank.
		drawBottleBehind = true;
		
		// The shake rocks 100→110 at 60 degrees per second and drops one pellet at 110, then falls
		// back at 20 per second: about 0.17 + 0.5 = 0.67 s per pellet.
		if(foodBottleShake){
			foodBottleRot += delta * 60;
			if(foodBottleRot > 110){
				foodBottleRot = 110;
				foodBottleShake = false;
				if(foodSupply <= 0) return;
				g.playSound(a.aq_foodS, 1f);
				spawnFood();
			}
		}else{
			foodBottleRot -= delta * 20;
			if(foodBottleRot < 100){
				foodBottleRot = 100;
				foodBottleShake = true;
			}
		}
	}
	
	public void addFish(int type){
		fish.add(new Fish(this, type));
	}
	
	@Override
	public void dispose() {
		// The fish skeletons are nulled through loadSpineFile(false); load() calls loadTextures
		// again, which rebuilds them.
		backgroundT.dispose();
		atlas.dispose();
		blueA.dispose();
		jellyA.dispose();
		octoA.dispose();
		orangeA.dispose();
		piranhaA.dispose();
		purpleA.dispose();
		sharkA.dispose();
		a.aq_bubblesS.stop();
		for(Fish f : fish){
			f.loadSpineFile(false);
		}
	}

	@Override
	public void draw() {
		// Layers go back to front: background, sand, bubbles, tubes, decorations, the tilted
		// bottle, food, fish, glass, tank top, dirt on the glass, tap ripples, rag, the held
		// bottle, buttons and the tutorial hand.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		// The background is drawn with blending switched off.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		b.draw(sandR[sand], 71.5f, 77);
		for (Bubble bubble : bubbles) {
			bubble.draw();
		}
		b.draw(tubeR[0], 260, 110);
		b.draw(tubeR[1], 450, 90);
		b.draw(a.aqDecLeftR[decLeft], 140, 90);
		b.draw(a.aqDecRightR[decRight], 500, 100);
		if(drawBottleBehind) foodBottle.draw(foodDispenserR[MathUtils.ceil(foodSupply / 10f)], 0.9f, foodBottleRot);
		for(Food f : food){
			f.draw();
		}
		for(Fish f : fish){
			f.draw();
		}
		b.draw(glassR, 71.5f, 76);
		b.draw(aqTopR, 32, 312);
		for(Dirt d : dirt){
			d.draw();
		}
		// Walking backwards lets finished ripples be removed without skipping the next one.
		for(int q = circles.size - 1; q >= 0; q--){
			TapCircle tapCircle = circles.get(q);
			tapCircle.render();
			if(tapCircle.alpha <= 0) circles.removeIndex(q);
		}
		TextureRegion t;
		if(rag.draging()) t = a.aqRagActiveR;
		else t = a.aqRagR;
		rag.draw(t, 1f, MathUtils.sinDeg(ragDeg) * 20);
		if(!drawBottleBehind) foodBottle.draw(foodDispenserR[MathUtils.ceil(foodSupply / 10f)], 0.9f, foodBottleRot);
		b.draw(a.button_shopR, shopCirc.x - a.w(a.button_shopR) / 2f, shopCirc.y - a.h(a.button_shopR) / 2f);
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f, exitCirc.y - a.h(a.button_exitR) / 2f);
		// The tutorial hand points at the shop button until the first fish exists.
		if(fish.size == 0){
			hand.setPosition(63, 388);
			hand.draw(delta);
		}
		b.end();
	}

	public void elapseTime(int minutesElapsed) {
		fishDirtT += minutesElapsed;
		// Any overflow is discarded: 5000 elapsed minutes still gives one batch. All five spot ids
		// are added at full alpha, without checking for spots already present.
		if(fishDirtT >= TIME_TO_GET_DIRTY){
			fishDirtT = 0;
			for (int i = 0; i < 5; i++) {
				dirt.add(new Dirt(this, i, 1f));
			}
		}
	}

	public int getItemQuantity(int type) {
		// Counts fish whose type equals type.
		int q = 0;
		for(Fish f : fish){
			if(f.type != type) continue; 
			q++;
		}
		return q;
	}

	@Override
	public void load() {
		g.main.setOrientation(false);
		g.room = this;
		// loadTextures also builds every existing fish's skeleton.
		loadTextures();
		if (g.soundOn)
			a.aq_bubblesS.loop();
		communicator.loadInterstitial();
	}
	
	public void loadData(){
		// Each Dirt/fish entry has an indexed key, and the Size keys bound the reads; a size of 0
		// restores nothing.
		sand = prefs.getInteger(savePrep + "Sand");
		decLeft = prefs.getInteger(savePrep + "DecLeft");
		decRight = prefs.getInteger(savePrep + "DecRight");
		fishDirtT = prefs.getInteger(savePrep + "DirtT");
		for(int i = 0; i < prefs.getInteger(savePrep + "DirtSize"); i++){
			dirt.add(new Dirt(this, prefs.getInteger(savePrep + "DirtID" + i), prefs.getFloat(savePrep + "DirtAlpha" + i)));
		}
		for(int i = 0; i < prefs.getInteger(savePrep + "Size"); i++){
			addFish(prefs.getInteger(savePrep + "Type" + i));
		}
	}

	public void loadTextures() {
		backgroundT = new Texture(Gdx.files.internal("aquarium/aquarium.png"));
		backgroundR = new TextureRegion(backgroundT, 0, 0, 800, 480);
		atlas = new TextureAtlas(Gdx.files.internal("aquarium/items.atlas"));
		blueA = new TextureAtlas(Gdx.files.internal("aquarium/fish/blue/skeleton.atlas"));
		jellyA = new TextureAtlas(Gdx.files.internal("aquarium/fish/jelly/skeleton.atlas"));
		octoA = new TextureAtlas(Gdx.files.internal("aquarium/fish/octo/skeleton.atlas"));
		orangeA = new TextureAtlas(Gdx.files.internal("aquarium/fish/orange/skeleton.atlas"));
		piranhaA = new TextureAtlas(Gdx.files.internal("aquarium/fish/piranha/skeleton.atlas"));
		purpleA = new TextureAtlas(Gdx.files.internal("aquarium/fish/purple/skeleton.atlas"));
		sharkA = new TextureAtlas(Gdx.files.internal("aquarium/fish/shark/skeleton.atlas"));
		aqTopR = atlas.findRegion("aqTop");
		glassR = atlas.findRegion("glass");
		circleR = atlas.findRegion("circle");
		for(int q = 0; q < foodDispenserR.length; q++) foodDispenserR[q] = atlas.findRegion("foodDispenser" + q);
		for(int q = 0; q < sandR.length; q++) sandR[q] = atlas.findRegion("sand" + q);
		for(int q = 0; q < tubeR.length; q++) tubeR[q] = atlas.findRegion("tube" + q);
		orangeD = a.createSkeletonData(orangeA, "aquarium/fish/orange", 1f);
		fishD[0] = orangeD;
		purpleD = a.createSkeletonData(purpleA, "aquarium/fish/purple", 1f);
		fishD[1] = purpleD;
		blueD = a.createSkeletonData(blueA, "aquarium/fish/blue", 1f);
		fishD[2] = blueD;
		jellyD = a.createSkeletonData(jellyA, "aquarium/fish/jelly", 1f);
		fishD[3] = jellyD;
		octoD = a.createSkeletonData(octoA, "aquarium/fish/octo", 1f);
		fishD[4] = octoD;
		piranhaD = a.createSkeletonData(piranhaA, "aquarium/fish/piranha", 1f);
		fishD[5] = piranhaD;
		sharkD = a.createSkeletonData(sharkA, "aquarium/fish/shark", 1f);
		fishD[6] = sharkD;
		for(Fish f : fish){
			f.loadSpineFile(true);
		}
	}
	
	public void saveData(){
		prefs.putInteger(savePrep + "Sand", sand);
		prefs.putInteger(savePrep + "DecLeft", decLeft);
		prefs.putInteger(savePrep + "DecRight", decRight);
		prefs.putInteger(savePrep + "DirtT", fishDirtT);
		prefs.putInteger(savePrep + "DirtSize", dirt.size);
		// Entries beyond the current sizes, left from earlier saves, are not removed, but loadData
		// never reads past the size keys.
		for(int i = 0; i < dirt.size; i++){
			prefs.putInteger(savePrep + "DirtID" + i, dirt.get(i).id);
			prefs.putFloat(savePrep + "DirtAlpha" + i, dirt.get(i).alpha);
		}
		prefs.putInteger(savePrep + "Size", fish.size);
		for(int i = 0; i < fish.size; i++){
			prefs.putInteger(savePrep + "Type" + i, fish.get(i).type);
		}
	}

	@Override
	public void update(float delta) {
		// Touch state is copied once per frame, so every helper sees the same point.
		this.delta = delta;
		x = m.xLand;
		y = m.yLand;
		justTouched = m.justTouched;
		isTouched = m.isTouched;

		if (Gdx.input.isKeyPressed(Keys.BACK))
			leave();
		
		updateCleaning();
		updateFoodBottle();
		
		// Fish.update overwrites isTouched with the raw input state, and the glass-tap check below
		// reads that value.
		for(Fish f : fish){
			f.update(delta);
		}
		
		for(Bubble bubble : bubbles) bubble.update();
		for(Food f : food) f.update();
		// Walking backwards lets fully wiped spots be removed safely.
		for(int q = dirt.size - 1; q >= 0; q--){
			Dirt d = dirt.get(q);
			d.update();
			if(d.alpha <= 0) dirt.removeIndex(q);
		}
		
		// Runs after the fish loop so that every fish chasing a pellet eaten this frame drops it,
		// and not only the fish that ate it.
		for(Food f : foodEaten){
			for(Fish fish : fish){
				fish.stopChasingThisFood(f);
			}
		}
		foodEaten.clear();
		
		if (justTouched) {
			// Only the first area that contains the touch acts; the shop opens on category 7.
			if (exitCirc.contains(x, y)) {
				leave();
			}else if(cleanCirc.contains(x, y)){
				rag.startDraging();
			}else if(foodRect.contains(x, y)){
				foodBottle.startDraging();
			}else if(shopCirc.contains(x, y)){
				g.shop.setLoadCustomCategory(7);
				g.roomToLoad = g.shop;
				g.roomTransition.start(Game.ROOM_TO_ROOM);
			}
		}
		
		tapCD -= delta;
		// Glass taps count only inside the tank, away from the buttons and the drag start areas,
		// and not while anything is being dragged. A fresh touch taps at once; a held touch taps
		// again whenever tapCD runs out.
		if(isTouched && tankRect.contains(x, y) && !shopCirc.contains(x, y) && !cleanCirc.contains(x, y) && !rag.draging() && !foodRect.contains(x, y) && !foodBottle.draging()){
			 if(justTouched || tapCD <= 0){
				 tapTheGlass();
			 }			 
		}
	}
	
	class Food{
		float posX, posY, deg, multi, degMulti, minY;
		int type;
		boolean available;
		
		Food(Aquarium a, float x, float y){
			posX = x;
			posY = y;
			// type 0–2 picks one of the aqFoodR regions.
			type = MathUtils.random(2);
			multi = MathUtils.random(0.8f, 1.2f);
			degMulti = MathUtils.random(-1f, 1f);
			minY = MathUtils.random(116, 190);
		}
		
		void draw(){
			Aquarium.this.m.drawTexture(a.aqFoodR[type], posX + MathUtils.sinDeg(deg * degMulti) * 40 * multi, posY, false, false, 1f, -30 * MathUtils.sinDeg(deg));
		}
		
		void update(){
			// Above y 251 the pellet is still falling into the water at 190 per second; below
			// that, fish may chase it and it sinks at 20 per second.
			if(posY < 251){
				available = true;
				float speed = 1f;
				// Sinking slows linearly over the last 40 units: 20 units above minY gives speed
				// 0.5, so 10 units per second, and it stops at minY (116–190).
				if(posY - minY < 40) speed = (posY - minY) / 40;
				deg += delta * 60 * multi;
				posY -= delta * 20 * speed;
				if(posY < minY) posY = minY;
			}else{
				posY -= delta * 190;
			}
		}
	}
	
	class TapCircle{
		float posX, posY, scale, alpha;
		
		TapCircle(Aquarium a, float x, float y){
			posX = x;
			posY = y;
			scale = 0.3f;
			alpha = 1f; 
		}
		
		void render(){
			// Scale grows 5 per second from 0.3 and passes 0.7 after 0.08 s; then alpha falls 3
			// per second, so the ripple is gone about 0.41 s after the tap. draw() removes it once
			// alpha reaches 0.
			scale += delta * 5;
			if(scale > 0.7f) alpha -= delta * 3;
			if(alpha < 0) alpha = 0;
			Aquarium.this.b.setColor(1f, 1f, 1f, alpha);
			Aquarium.this.m.drawTexture(circleR, posX, posY, false, false, scale, 0);
			Aquarium.this.b.setColor(1f, 1f, 1f, 1f);
		}
	}
	
	class Dirt{
		int id;
		float alpha;
		Circle bounds = new Circle();
		TextureRegion region;
		/**
		 * There are five fixed spots; id indexes dirtX, dirtY and type, so id must be 0–4.
		 */
		float dirtX[] = {146, 275, 433, 573, 657};
		float dirtY[] = {145, 247, 166, 252, 140};
		int type[] = {2, 1, 1, 0, 2};
		
		Dirt(Aquarium aquarium, int id, float alpha){
			this.id = id;
			this.alpha = alpha;
			region = aquarium.a.aqDirtR[type[id]];
			// The radius is 20 more than half the region width, so the rag also wipes slightly
			// outside the visible smudge.
			bounds.set(dirtX[id], dirtY[id], 20 + aquarium.a.w(region) / 2f);
		}
		
		void draw(){
			Aquarium.this.b.setColor(1f, 1f, 1f, alpha);
			Aquarium.this.b.draw(region, bounds.x - a.w(region) / 2f, bounds.y - a.h(region) / 2f);
			Aquarium.this.b.setColor(1f, 1f, 1f, 1f);
		}
		
		void update(){
			// Alpha drops 1 per second while the rag is over the spot and snaps to 0 below 0.05,
			// so a full spot takes about 0.95 s; Aquarium.update then removes it.
			if(rag.draging() && bounds.contains(x, y + 50)){
				alpha -= delta;
				if(alpha < 0.05f) alpha = 0; 
			}
		}
	}
	
	class Bubble{
		float posX, posY, deg, yVelMulti, degMulti, alpha, multi, origY, scale;
		
		Bubble(Aquarium a, float x, float y, float deg, float origY){
			posX = x;
			posY = y;
			this.deg = deg;
			this.origY = origY;
			yVelMulti = MathUtils.random(0.8f, 1.2f);
			degMulti = MathUtils.random(-1f, 1f);
			alpha = 1;
			multi = MathUtils.random(0.8f, 1.2f);
			scale = MathUtils.random(0.4f, 0.7f);
		}
		
		void draw(){
			b.setColor(1f, 1f, 1f, alpha);
			Aquarium.this.m.drawTexture(a.aqBubbleR, posX + MathUtils.sinDeg(deg * degMulti) * 20 * multi, posY, false, false, scale, 0);
			b.setColor(1f, 1f, 1f, 1f);
		}
		
		void update(){
			posY += delta * 30 * yVelMulti;
			deg += delta * 70 * multi;
			// Above y 259 the bubble fades over about one second, then restarts at origY with new
			// random drift, speed and size.
			if(posY > 259){
				alpha -= delta;
				if(alpha < 0){
					alpha = 1;
					posY = origY;
					deg = 0;
					yVelMulti = MathUtils.random(0.8f, 1.2f);
					degMulti = MathUtils.random(-1f, 1f);
					scale = MathUtils.random(0.45f, 0.7f);
					multi = MathUtils.random(0.8f, 1.2f);					
				}
			}
		}
	}
	
	class Fish {
		Random generator = new Random();
		float delta, angle, velocity, eventCD, eventT, eventDuration, modifier, foodCD, fleeT;
		/**
		 * Half-extents for each type index, used in limits(); the order matches fishD.
		 */
		final float WIDTH[] = {57, 63, 50, 58, 50, 72, 58};
		final float HEIGHT[] = {36, 30, 48, 58, 72, 48, 50};
		final int ORANGE = 0, PURPLE = 1, BLUE = 2, JELLY = 3, OCTO = 4, PIRANHA = 5, SHARK = 6;
		Circle bounds = new Circle();
		Array<Food> possibleFood = new Array<Food>();
		Vector2 pos = new Vector2();
		SpineObject spine;
		int type;
		boolean sprint, swimingLeft, eventActive, goingForFood;
		Food targetFood;

		public Fish(Aquarium a, int type) {
			this.type = type;
			// Fish start inside the tank, heading either left (160–200 degrees) or right (−20 to
			// 20).
			pos.set(MathUtils.random(159f, 638f), MathUtils.random(133f, 250f));
			eventCD = MathUtils.random(5f, 10f);
			modifier = MathUtils.random(0.8f, 1.2f);
			velocity = MathUtils.random(18f, 22f);
			
			int min, max;
			if(MathUtils.randomBoolean()){
				min = 160;
				max = 200;
			}else{
				min = -20;
				max = 20;
			}
			
			angle = MathUtils.random(min, max);
		}
		
		private void limits(){
			// Wall turns apply only when the fish is not chasing food. Example: type 6 (width 58)
			// at x 715 reaches 715 + 29 ≥ 743 and turns to 160–200 degrees. Vertical turns keep
			// the current left or right heading.
			if(targetFood == null){
				if(pos.x + WIDTH[type] / 2 >= MAX_X){
					angle = MathUtils.random(160, 200);
				}else if(pos.x - WIDTH[type] / 2 <= MIN_X){
					angle = MathUtils.random(-20, 20);
				}
				
				if(pos.y + HEIGHT[type] / 2 >= MAX_Y){
					if(swimingLeft) angle = MathUtils.random(180, 200);
					else angle = MathUtils.random(-20, 0);
				}else if(pos.y - HEIGHT[type] / 2 <= MIN_Y){
					if(swimingLeft) angle = MathUtils.random(160, 180);
					else angle = MathUtils.random(0, 20);
				}
			}
			// The clamp allows the centre up to half a body past each wall, and it applies while
			// chasing too.
			pos.x = MathUtils.clamp(pos.x, MIN_X - WIDTH[type] / 2, MAX_X + WIDTH[type] / 2);
			pos.y = MathUtils.clamp(pos.y, MIN_Y - HEIGHT[type] / 2, MAX_Y + HEIGHT[type] / 2);
		}
		
		private void lookForFood(){
			// A fish looks for food only when it has no target, is not fleeing, and its food
			// cooldown is over. It picks a random pellet that is already in the water, wakes from
			// any event and speeds up 2.5–4.5 times.
			if(targetFood == null && fleeT <= 0 && foodCD <= 0){
				possibleFood.clear();
				for(Food f : food){
					if(!f.available) continue;
					possibleFood.add(f);
				}
				int s = possibleFood.size;
				if(s > 0){
					targetFood = possibleFood.get(MathUtils.random(s - 1));
					wakeFishy();
					modifier = MathUtils.random(2.5f, 4.5f);
				}
			}
		}
		
		private void move(){
			// When an event runs out, speed returns to normal and wakeFishy switches back to
			// swimming.
			if(eventActive){
				eventT += delta;
				if(eventT > eventDuration){
					modifier = MathUtils.random(0.8f, 1.2f);
					wakeFishy();
				}
			}
			
			// Idle, sleep and special events hold the fish still; only a sprint moves during an
			// event.
			if(!eventActive || sprint){				
				// The event countdown runs only while cruising inside eventArea, not while
				// sprinting, fleeing or chasing.
				if(eventArea.contains(pos.x, pos.y) && !sprint && fleeT <= 0 && targetFood == null){
					eventCD -= delta;
				}
				
				if(targetFood != null){
					// The heading is normalised to 0–360 so swimingLeft and the rotation work.
					angle = MathUtils.atan2(targetFood.posY - pos.y, targetFood.posX - pos.x) * MathUtils.radDeg;
					if(angle < 0) angle += 360;
					// bounds is a radius-10 circle set at the end of the last update; the eaten
					// pellet is removed and queued so that other chasers drop it.
					if(bounds.contains(targetFood.posX, targetFood.posY)){
						food.removeValue(targetFood, true);
						foodEaten.add(targetFood);
						targetFood = null;
						modifier = MathUtils.random(0.8f, 1.2f);
						foodCD = MathUtils.random(1.5f, 4f);
					}
				}
				
				if(eventCD < 0 && !sprint){
					eventActive = true;
					// random(3) covers 0–3. A jelly that rolls sleep keeps eventActive false and
					// eventCD still below 0, so it rolls again next frame.
					switch (MathUtils.random(3)) {
					case 0:
						//idle
						eventDuration = MathUtils.random(3.5f, 8.5f);
						spine.setAnimation("idle", true);
						break;
					case 1:						
						//sleep
						if(type == JELLY) eventActive = false;
						else{
							eventDuration = MathUtils.random(6.5f, 16.5f);
							spine.setAnimation("sleep", true);
						}
						break;
					case 2:
						//draw special, turn back to swim anim when done
						eventDuration = spine.getAnimationDuration("special");
						spine.setAnimation("special", false);
						break;
					case 3:
						//very fast speed for x seconds
						sprint = true;
						modifier = 2.8f;
						eventDuration = MathUtils.random(2.5f, 5.2f); 
						break;
					default:
						break;
					}
				}
				
				// Example: velocity 20 and modifier 1 move 20 units per second along the heading.
				pos.x += MathUtils.cosDeg(angle) * velocity * delta * modifier;
				pos.y += MathUtils.sinDeg(angle) * velocity * delta * modifier;
			}
		}
		
		private void updateFleeing(){
			if(fleeT > 0){
				fleeT -= delta;
				// When fleeing ends, speed returns to the normal 0.8–1.2 range.
				if(fleeT <= 0) modifier = MathUtils.random(0.8f, 1.2f); 
			}
		}
		
		private void wakeFishy(){
			eventT = 0;
			eventActive = false;
			eventCD = MathUtils.random(5f, 10f);
			sprint = false;
			// Needs spine, so it can only run after loadSpineFile(true).
			spine.setAnimation("swim", true);
		}
		
		public void draw(){
			float tempModi = modifier;
			// Idle, sleep and special play at normal speed; while swimming, the animation speeds
			// up with the movement modifier.
			if(eventActive && !sprint) tempModi = 1f;			
			spine.draw(tempModi * delta);
		}

		public void fleeFrom(float x, float y) {
			// The first tap within 110 units wakes the fish at speed 5. Each further tap while it
			// is still fleeing adds 1, up to 20.
			if(Tools.dst(pos.x, pos.y, x, y) < 110){
				if(fleeT <= 0){
					wakeFishy();
					modifier = 5f;
				}else{
					if(modifier < 20) modifier++;
					
				}
				
				// Only a fish heading toward the tap turns; it then swims away from the tap's x,
				// for example to the right (−20 to 20) when it is right of the tap.
				if(swimingLeft && pos.x > x || !swimingLeft && pos.x < x){
					int min, max;
					if(pos.x > x){
						min = -20;
						max = 20;
					}else{
						min = 160;
						max = 200;
					}
					
					angle = MathUtils.random(min, max);					
				}
				
				// Fleeing lasts 2 s and drops any food target.
				fleeT = 2;
				targetFood = null;
			}
		}

		void loadSpineFile(boolean create) {
			spine = create ? new SpineObject(g, fishD[type], pos.x, pos.y, "swim", 0.5f, null) : null;
		}

		public void stopChasingThisFood(Food f) {
			// Compares by identity, so only the exact pellet instance is released.
			if(targetFood == f){
				targetFood = null;
				modifier = MathUtils.random(0.8f, 1.2f);
			}
		}

		public void update(float delta) {
			this.delta = delta;
			isTouched = Gdx.input.isTouched();
			
			// Headings strictly between 90 and 270 count as left; negative angles such as −10
			// count as right.
			swimingLeft = !(angle <= 90 || angle >= 270);
			
			// Order matters: look for food, tick fleeing, move, then clamp with limits before the
			// skeleton is synced.
			if(foodCD > 0) foodCD -= delta;
			lookForFood();
			updateFleeing();
			move();
			limits();
			
			spine.setFlipX(swimingLeft);
			spine.setPosition(pos.x, pos.y);
			// A flipped skeleton uses 180 − angle, so a heading of 200 gives a rotation of −20.
			spine.setRotation(swimingLeft ? -angle + 180 : angle);
			
			// This circle is the eating test that move() uses on the next frame.
			bounds.set(pos.x, pos.y, 10);
		}
	}
}
