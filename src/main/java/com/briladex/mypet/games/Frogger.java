/*
 * A scrolling lane-crossing arcade room in which a frog hops upward across generated strips of
 * grass, water, road and train track while the world slowly scrolls down. update() first polls the
 * AssetManager until loading finishes. After that, each frame it scrolls worldY, moves the frog
 * through moveFrog, and updates and culls terrain, lane objects and coins. Terrain strips are
 * built in sections: each Terrain constructor reads the shared nextPosY and lastTerrainType
 * cursors and calls createObjects, which places LaneObjects along the shared nextPosX cursor.
 * Gestures call jump, and a jump made mid-hop is queued. Drowning, being hit, or falling off the
 * bottom starts a transition, and its listener rebuilds the world through reset.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Iterator;
import java.util.Random;

public class Frogger extends RoomHandler{
	
	/**
	 * Terrain and lane type codes. createTerrainSection only draws GRASS, WATER and ROAD
	 * (MathUtils.random(2) gives 0 to 2); TRAIN appears only as a lane inside a grass strip. MUSIC
	 * is the number placed in the music file name.
	 */
	static final int GRASS = 0, WATER = 1, ROAD = 2, TRAIN = 3, MUSIC = 9;
	/**
	 * Virtual screen size used by the camera, the touch circles and the culling tests. Lanes are
	 * 60 units tall and frog columns are 60 units apart.
	 */
	static final int WIDTH = 480, HEIGHT = 800; 
	/**
	 * Jump directions. queueJump holds one of these, or -1 when no jump is waiting.
	 */
	static final int FORWARD = 0, LEFT = 1, RIGHT = 2, BACK = 3;
	static final String folder = "frogger";
	
	Random gen = new Random();
	
	TextureRegion backgroundR, instructionsR, waveR, stockR, stripesR;
	TextureRegion[] grassR = new TextureRegion[2], carR = new TextureRegion[6], mowerR = new TextureRegion[3],
				    leafR = new TextureRegion[3], trainR = new TextureRegion[2], frogR = new TextureRegion[3];
	TextureRegion trainTrackR, waterR, roadR, sidewalkR, roadWaterR, waterRoadR, grassWaterR, waterGrassR;
	
	Sound[] jumpS = new Sound[3];
	Sound carS, mowerS, splashS, runOverS;
	/**
	 * Id returned by mowerS.loop. -1 means no mower loop is playing, which stops update from
	 * starting a second one.
	 */
	long mowerSound = -1;
	
	/**
	 * Touch targets in virtual coordinates: play and close on the instructions panel, and the exit
	 * button.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	/**
	 * Frog hit circle in world coordinates, without worldY; drawing adds worldY. The constructor
	 * sets its radius to 20.
	 */
	Circle frogBounds = new Circle();
	
	Array<Terrain> terrain = new Array<Terrain>();
	Array<LaneObject> objects = new Array<LaneObject>();
	Array<FroggerCoin> coins = new Array<Frogger.FroggerCoin>();
	/**
	 * Water object the frog is riding, or null. update adds its per-frame movement to the frog's
	 * x, and drawFrog adds its bobbing offset.
	 */
	LaneObject frogFloater;
	
	/**
	 * dstToMove is the distance left in the current hop (60 at its start). moveAcc builds up the
	 * automatic scroll. xToLandOn is a column the frog slides to while hopping off water, where 0
	 * means none.
	 */
	float frogScale, checkNoiseyObjectsT, honkCD, moveAcc, dstToMove, delta, xToLandOn;
	float targetRotation, rotation, instrAlpha, nextPosY;
	
	/**
	 * worldY is the scroll offset and only decreases while playing. yToMove is scroll still owed
	 * from forward hops. nextPosX is the placement cursor for new lane objects.
	 */
	int nextPosX, worldY, lastTerrainType, yToMove, queueJump, frogFrame, direction;
	
	boolean started, moving, drowned, runOver, carOnScreen, mowerOnScreen, waterObjectDirection;
	boolean lastTextureSideWalk, instructions, gameOver;
	boolean isTouched, justTouched, performedGesture;
	
	float x, y, frogFrameT;
	/**
	 * Counts scroll already applied since the last forward hop; that hop then scrolls only 60
	 * minus this amount. Example: after 20 auto-scroll units, a forward hop adds 40 to yToMove. A
	 * back hop adds 60, so the next forward hop adds nothing, and yToMove can then drop below
	 * zero.
	 */
	int yToRecover;
	
	/**
	 * Invoked by the game-over transition so the world is rebuilt during the blackout.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) { reset(); }
	};
	
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean tap(float x, float y, int count, int button) {
			// && binds tighter than ||, so a tap hops when the frog's x is on screen or it is not
			// riding anything.
			if(started && (frogBounds.x >= 0 && frogBounds.x <= WIDTH || frogFloater == null)) jump(FORWARD);
			return false;
		}
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// performedGesture allows one hop per drag; update clears it on the next new touch.
			if(!started || performedGesture) return false;
			// Deltas are divided by Tools.Sx and Tools.Sy before the 20-unit threshold test.
			// Horizontal is tested first, so a diagonal drag goes sideways. The x limits keep the
			// frog within columns 60 to 420.
			if(deltaX/Tools.Sx < -20 && frogBounds.x > 60){//left
				performedGesture = true;
				jump(LEFT);
				return false;
			}
			if(deltaX/Tools.Sx > 20 && frogBounds.x < 420){//right
				performedGesture = true;
				jump(RIGHT);
				return false;
			}
			// deltaY is negated because touch y grows downward, so an upward drag is positive
			// here.
			if(-deltaY/Tools.Sy > 20){//forward
				performedGesture = true;
				jump(FORWARD);
				return false;
			}
			if(-deltaY/Tools.Sy < -20){//back
				performedGesture = true;
				jump(BACK);
				return false;
			}
			return false;
		}
	};
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	GestureDetector detector;
	Transition transition;
	ParticleEffectPool carSmokePool, trainSmokePool, grassPool;
	ParticleEffect smoke, trainSmoke, grass;

	
	/**
	 * Builds the camera, the gesture detector and the transition, and creates particle pools from
	 * loaded template effects. Textures and sounds come later, from loadAssets and updateAssets.
	 */
	public Frogger(Game game) {
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		
		frogBounds.radius = 20;
		
		detector = new GestureDetector(adapter);
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
		
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/carSmoke"), Gdx.files.internal("particles"));
		// Pool with 5 effects up front and at most 15 kept when freed.
		carSmokePool = new ParticleEffectPool(smoke, 5, 15);
		
		trainSmoke = new ParticleEffect();
		trainSmoke.load(Gdx.files.internal("particles/froggerTrainSmoke"), Gdx.files.internal("particles"));
		trainSmokePool = new ParticleEffectPool(trainSmoke, 1, 4);
		
		grass = new ParticleEffect();
		grass.load(Gdx.files.internal("particles/froggerGrass"), Gdx.files.internal("particles"));
		grassPool = new ParticleEffectPool(grass, 5, 15);
	}
	
	private void createInitialTerrain(){
		// Seven sections of 2 to 4 strips each, enough to fill the screen above the start.
		for(int i = 0; i < 7; i++) createTerrainSection();
	}
	
	/**
	 * The first section after reset is always grass, because the list is empty. Later sections
	 * redraw until the type differs from lastTerrainType. Example: segmentsToCreate 2 gives strips
	 * with segments 0, 1 and 2, and only segment 2 is flagged last. Culling that strip in update
	 * triggers the next section.
	 */
	private void createTerrainSection(){
		int terrainType = 0;
		if(terrain.size > 0) {
			do{
				terrainType = MathUtils.random(2);
			}while(terrainType == lastTerrainType);
		}
		
		int segmentsToCreate = MathUtils.random(1, 3);
		for(int i = 0; i < segmentsToCreate+1; i++) {
			terrain.add(new Terrain(terrainType, i, (i == segmentsToCreate)));
		}
	}
	
	/**
	 * Draws hit shapes half-transparent, in the same worldY-shifted space as the sprites.
	 */
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeType.Filled);
		debug.circle(frogBounds.x, frogBounds.y+worldY, frogBounds.radius);
		for(LaneObject w : objects) debug.rect(w.bounds.x, w.bounds.y+worldY+w.offset, w.bounds.width, w.bounds.height);
		for(FroggerCoin c : coins) debug.circle(c.bounds.x, c.bounds.y+worldY, c.bounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawFrog(){
		// The hop spans dstToMove 60 to 0, mapped to 180 to 0 degrees. At dstToMove 30, sin(90) is
		// 1, so the scale peaks at 0.9 + 0.2 = 1.1 mid-hop.
		float scaleWobble = MathUtils.sinDeg(dstToMove / 60f * 180f)*0.2f;
		float floaterOffset = 0;
		if(frogFloater != null) floaterOffset = frogFloater.offset;
		// The origin (w/2, 52) matches the y - 52 shift, so scale and rotation pivot on the
		// hit-circle centre. While drowning, an extra 360 times frogScale spin is added as the
		// frog shrinks.
		spriteBatch.draw(frogR[frogFrame], frogBounds.x - assets.w(frogR[0])/2, floaterOffset + (frogBounds.y+worldY - 52), 
				assets.w(frogR[0])/2, 52,
				assets.w(frogR[0]), assets.h(frogR[0]), (0.9f+scaleWobble)*frogScale, (0.9f+scaleWobble)*frogScale, rotation + (drowned ? 360f * frogScale : 0));
	}
	
	private void drawGameOver(){
		transition.draw();
		if(gameOver){
			spriteBatch.begin();
			assets.font.setColor(1,1,1,1);
			assets.font.getData().setScale(1f);
			assets.font.draw(spriteBatch, "Game Over", 0, 400	, WIDTH, Align.center, true);
			spriteBatch.end();
		}
	}
	
	/**
	 * Stops the mower loop as well, since the normal once-a-second check no longer runs after game
	 * over.
	 */
	private void gameOver(){
		gameOver = true;
		transition.start(0);
		mowerS.stop();
		mowerSound = -1;
	}
	
	/**
	 * Only queues files; updateAssets polls the manager each frame until they are loaded.
	 */
	private void loadAssets(){
		loadingAssets = true;
		
		Tools.setupMoyForLoadingScreen(game.moy);
		
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/terrain.png", Texture.class);
		manager.load("arcade/" + folder + "/frogger_car.mp3", Sound.class);
		manager.load("arcade/" + folder + "/frogger_mower.ogg", Sound.class);
		manager.load("arcade/" + folder + "/splash.mp3", Sound.class);
		manager.load("arcade/" + folder + "/runOver.mp3", Sound.class);
		for(int i = 0; i < 3; i++){
			manager.load("arcade/" + folder + "/jump"+i+".mp3", Sound.class);
		}
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update() returns true once every queued asset is loaded. Only then are regions
		// read and the world built.
		if(manager.update()){
			assets.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			waveR = atlas.findRegion("wave");
			stockR = atlas.findRegion("stock");
			stripesR = atlas.findRegion("stripes");
			Tools.loadArray(atlas, leafR, "leaf");
			Tools.loadArray(atlas, mowerR, "mower");
			Tools.loadArray(atlas, trainR, "train");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, frogR, "frog");
			
			// This local shadows the terrain list field inside this block. Full strips are cut 120
			// high, and sidewalk, track and transition strips 60 high.
			Texture terrain = manager.get("arcade/" + folder + "/terrain.png", Texture.class);
			grassR[0] = new TextureRegion(terrain, 0, 0, 480, 120);
			grassR[1] = new TextureRegion(terrain, 544, 0, 480, 120);
			waterR = new TextureRegion(terrain, 0, 137, 480, 120);
			roadR = new TextureRegion(terrain, 544, 137, 480, 120);
			sidewalkR = new TextureRegion(terrain, 544, 277, 480, 60);
			trainTrackR = new TextureRegion(terrain, 0, 277, 480, 60);
			roadWaterR = new TextureRegion(terrain, 0, 357, 480, 60);
			waterRoadR = new TextureRegion(terrain, 0, 427, 480, 60);
			grassWaterR = new TextureRegion(terrain, 544, 357, 480, 60);
			waterGrassR = new TextureRegion(terrain, 544, 427, 480, 60);
			
			carS = manager.get("arcade/" + folder + "/frogger_car.mp3", Sound.class);
			mowerS = manager.get("arcade/" + folder + "/frogger_mower.ogg", Sound.class);
			splashS = manager.get("arcade/" + folder + "/splash.mp3", Sound.class);
			runOverS = manager.get("arcade/" + folder + "/runOver.mp3", Sound.class);
			for(int i = 0; i < 3; i++){
				jumpS[i] = manager.get("arcade/" + folder + "/jump"+i+".mp3", Sound.class);
			}
			
			loadingAssets = false;
			// reset must run after the regions are assigned, because Terrain constructors read
			// texture heights and compare texture identities.
			reset();
			Gdx.input.setInputProcessor(detector);
		}
	}
	
	/**
	 * Fills one 60-unit lane at posY with moving objects and, for grass and road, a coin.
	 */
	void createObjects(int terrainType, float posY){
		
		// While fewer than four strips exist, only water lanes get objects, which keeps the start
		// area free of vehicles, mowers and coins.
		if(terrain.size < 4 && terrainType != WATER) return;
		
		boolean direction = MathUtils.randomBoolean();
		if(terrainType == WATER){
			direction = waterObjectDirection;
		}
		
		// The flag flips on every call, so the two water lanes of one strip always move in
		// opposite directions.
		waterObjectDirection = !waterObjectDirection;
		
		float objectSpeed = MathUtils.random(60f, 100f);
		int maxObjects = 3, minObjects = 0;
		if(terrainType == WATER){
			minObjects = 2;
			maxObjects = 5;
		}
		
		if(terrainType == ROAD) objectSpeed = MathUtils.random(70f, 130f);
		else if(terrainType == TRAIN) {
			objectSpeed = MathUtils.random(120f, 160f); 
			maxObjects = 1;
		}
		
		// Right-movers start left of or at the left edge; left-movers start at or past the right
		// edge.
		if(direction){
			nextPosX = MathUtils.random(-120, 20);
		}else{
			nextPosX = MathUtils.random(420, 490);
		}
		
		for(int i = 0; i < MathUtils.random(minObjects, maxObjects); i++){
			// Stop once the cursor has run past 320 (right-movers) or below 0 (left-movers), so a
			// lane holds no more than roughly one screen width of objects.
			if(direction && nextPosX > 320) break;
			if(!direction && nextPosX < 0) break;
			objects.add(new LaneObject(terrainType, posY, direction, objectSpeed));
		}

		// Coin at a random column from 60 to 420, at the lane centre. Train lanes pass TRAIN, so
		// they never get coins.
		if(terrainType == GRASS || terrainType == ROAD) coins.add(new FroggerCoin(MathUtils.random(1, 7)*60, posY + 30));
	}
	
	@Override
	public void dispose() {
		// Frees everything the room's manager loaded, plus the music handed to assets.
		manager.clear();
		assets.music.dispose();
	}
	
	@Override
	public void draw() {
		// Draw order sets the layering: strips, coins, waves and stripes, floating objects, the
		// frog, then mowers, cars and trains drawn over the frog, then the UI.
		spriteBatch.setProjectionMatrix(cam.combined);
		spriteBatch.begin();

		for(Terrain c : terrain) {
			// Non-grass strips draw with blending off, which is turned back on after each one.
			// Grass strips skip both steps and keep blending on.
			if(c.type != GRASS) spriteBatch.disableBlending();
			c.draw();
			if(c.type == GRASS) continue;
			spriteBatch.enableBlending();
		}
		
		for(FroggerCoin c : coins) c.draw();
		
		for(Terrain c : terrain) 
			c.drawObjects();
		for(LaneObject w : objects) w.drawBelow();
		drawFrog();
		for(LaneObject w : objects) w.drawOnTop();
		
		game.renderFlyingCoins(worldY);
		drawDefaultUI();
		drawInstructions();

		
		spriteBatch.end();
		drawGameOver();
	}
	
	void drawDefaultUI(){
		// The exit button fades out as the instructions fade in.
		spriteBatch.setColor(1, 1, 1, 1-instrAlpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		spriteBatch.setColor(1, 1, 1, 1);
		
		game.drawCoins(-2, 165, false);
	}
	
	void drawInstructions(){
		if(instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			// Scaled by instrAlpha as well, so the panel grows while it fades in.
			spriteBatch.draw(instructionsR, 245 - assets.w(instructionsR)/2, 200, assets.w(instructionsR)/2, assets.h(instructionsR)/2,
									assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0f);
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}
	
	/**
	 * Finds the nearest column among 60, 120 ... 420. Example: x 95 is 35 from 60 and 25 from 120,
	 * so 120 is chosen. Ties keep the lower column because the test is strict.
	 */
	void pickClosestLandX(){
		float dst = 999;
		float x = 999;
		for(int i = 60; i <= 420; i+=60){
			if(Math.abs(frogBounds.x - i) < dst) {
				dst = Math.abs(frogBounds.x - i);
				x = i;
			}
		}
		xToLandOn = x;
	}
	
	/**
	 * True when y lies strictly inside a full 120-unit water strip. Transition strips use other
	 * textures and never count as water.
	 */
	boolean inWater(float y){
		for(Terrain t : terrain){
			if(t.texture != waterR) continue;
			if(!(y <= t.posY || y >= t.posY + 120)) return true;
		}
		return false;
	}
	
	/**
	 * True if an object of that type has its bottom edge strictly between 0 and 800 on screen.
	 */
	boolean itemOnScreen(int type){
		for(LaneObject w : objects){
			if(w.type != type) continue;
			float y = w.bounds.y;
			if(y + worldY <= 0 || y + worldY >= 800) continue;
			return true;
		}
		return false;
	}
	
	void jump(int direction){
		// During a hop only the latest direction is kept; moveFrog fires it once the hop ends.
		if(moving) queueJump = direction;
		else{
			if(direction == RIGHT && frogBounds.x >= 420) return;
			if(direction == LEFT && frogBounds.x <= 60) return;
			this.direction = direction;
			setTargetRotation();
			frogFrame = 2;
			dstToMove = 60;
			frogFrameT = 0;
			moving = true;
			if(direction == FORWARD) {
				yToMove += 60-yToRecover;
				frogFloater = null;
				yToRecover = 0;
				// Leaving water for land snaps the frog to a column. Otherwise it could land at
				// whatever x the floater carried it to.
				if(inWater(frogBounds.y) && !inWater(frogBounds.y + 60)) pickClosestLandX();
			} else if(direction == BACK) {
				yToRecover += 60;
				frogFloater = null;
				if(inWater(frogBounds.y) && !inWater(frogBounds.y - 60)) pickClosestLandX();
			}
			
			game.playSound(jumpS[MathUtils.random(2)], 1f);
		}
	}
	
	/**
	 * Removing the input processor stops gestures from firing while the room transition runs.
	 */
	void leave(){
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
		Gdx.input.setInputProcessor(null);
		mowerS.stop();
		mowerSound = -1;
	}
	
	@Override
	public void load(){
		game.room = this;
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}
	
	/**
	 * Hops travel at 250 units per second. At delta 1/60 that is about 4.17 units per frame, or
	 * about 15 frames for 60 units.
	 */
	void moveFrog(){
		if(!moving && queueJump > -1) {
			jump(queueJump);
			queueJump = -1;
		}
		float addY = 0;
		frogFrameT += delta;
		// After a jump, the frame counts down from 2 to 0 in 0.1 second steps.
		if(frogFrame > 0 && frogFrameT > 0.1f){
			frogFrame--;
			frogFrameT = 0;
		}
		if(moving){
			float amount = 250*delta;
			// On the last frame, addY is the overshoot, so the frog moves exactly the remaining
			// distance. Example: dstToMove 2 and amount 4.17 give addY 2.17 and a 2-unit step.
			if(dstToMove - amount <= 0){
				moving = false;
				addY = amount - dstToMove;
				// Tested before the final step is applied, one frame's travel short of the lane
				// centre, which is still inside the same lane.
				boolean landedInWater = inWater(frogBounds.y);
				frogFloater = null;
				if(landedInWater) {
					for(LaneObject d : objects) {
						if(d.type != WATER) continue;
						// A floater is found only if its rectangle contains the frog's centre;
						// without one the frog drowns.
						if(d.bounds.contains(frogBounds.x, frogBounds.y)) {
							frogFloater = d;
							break;
						}
					}
					if(frogFloater == null) {
						drowned = true;
						game.playSound(splashS, 1f);
						gameOver();
					}
				}
			}

			// xToLandOn is 0 when unset, which cannot clash with a real column because columns
			// start at 60.
			if(xToLandOn > 0){
				if(frogBounds.x < xToLandOn){
					frogBounds.x += amount;
					if(frogBounds.x >= xToLandOn) {
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				} else if(frogBounds.x > xToLandOn){
					frogBounds.x -= amount;
					if(frogBounds.x <= xToLandOn) {
						frogBounds.x = xToLandOn;
						xToLandOn = 0;
					}
				}
			}
			
			dstToMove -= amount;
			switch(direction){
			case FORWARD: frogBounds.y += amount-addY; break;
			case BACK: frogBounds.y -= amount-addY; break;
			case LEFT: frogBounds.x -= amount-addY; break;
			case RIGHT: frogBounds.x += amount-addY; break;
			}
		}
	}
	
	/**
	 * The frog starts at (240, 150), the centre of the 60-unit lane from 120 to 180. instructions
	 * is left as it is, so a replay goes straight to waiting for a touch.
	 */
	void reset(){
		gameOver = false;
		terrain.clear();
		objects.clear();
		moving = false;
		started = false;
		drowned = false;
		frogScale = 1;
		mowerSound = -1;
		lastTextureSideWalk = false;
		lastTerrainType = GRASS;
		frogFloater = null;
		dstToMove = 0;
		runOver = false;
		direction = FORWARD;
		coins.clear();
		frogBounds.x = 240;
		performedGesture = false;
		queueJump = -1;
		frogBounds.y = 150;
		honkCD = MathUtils.random(3f, 7f);
		frogFrame = 0;
		xToLandOn = 0;
		yToMove = 0;
		targetRotation = 0;
		rotation = 0;
		nextPosY = 0;
		yToRecover = 0;
		worldY = 0;
		moveAcc = 0;
		createInitialTerrain();
	}

	/**
	 * Angles are degrees: 0 is up, 90 left, -90 right, 180 back. The target keeps the sign of the
	 * current angle so each turn is 90 or 180 degrees. Example: from -180, turning left targets
	 * -270, and a later forward hop targets -360, which updateRotation folds back to 0.
	 */
	void setTargetRotation(){
		switch(direction){
			case FORWARD:{ 
				if(rotation == -270) targetRotation = -360; 
				else if(rotation == 270) targetRotation = 360; 
				else targetRotation = 0;
				break;
			}
			case LEFT:{ 
				if(rotation == -270) return;
				if(rotation == 90) return;
				if(rotation == -180) targetRotation = -270;
				else targetRotation = 90;
				break;
			}
			case RIGHT:{ 
				if(rotation == 270) return; 
				if(rotation == -90) return; 
				if(rotation == 180) targetRotation = 270; 
				else targetRotation = -90; 
				break;
			}
			case BACK:{
				if(rotation == -90 || rotation == -180 || rotation == -270) targetRotation = -180; 
				else targetRotation = 180;
				break;	
			}
		}
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		if(loadingAssets){
			updateAssets();
		}else{
			if(!gameOver) updateRotation();
			transition.update(delta);
			update: {
				if(gameOver) break update;
				if(instructions) break update;
				if(!started) break update;
				// About 8 units of scroll per second. Leftover from the accumulator is discarded,
				// and each unit also counts toward yToRecover.
				moveAcc += delta * 8;
				if(moveAcc > 1) {
					moveAcc = 0;
					yToRecover++;
					worldY--;
				}
				
				// Owed scroll is paid 4 units per frame, then 1 at a time for the last few.
				if(yToMove > 0){
					if(yToMove >= 4) {
						worldY -= 4;
						yToMove -= 4;
					} else {
						worldY--;
						yToMove--;
					}
				}
				
				// The game ends once the frog's centre falls more than 20 units below the screen.
				if(frogBounds.y + worldY < -20) gameOver();
				
				checkNoiseyObjectsT -= delta;
				// Screen contents are checked once per second: the mower loop starts at volume 0.2
				// if not already playing and stops when no mower is visible.
				if(checkNoiseyObjectsT < 0) {
					checkNoiseyObjectsT = 1;
					carOnScreen = itemOnScreen(ROAD);
					mowerOnScreen = itemOnScreen(GRASS);
					if(mowerOnScreen && game.soundOn && mowerSound == -1) mowerSound = mowerS.loop(0.2f);
					if(!mowerOnScreen){
						mowerS.stop();
						mowerSound = -1;
					}
				}
				// A car horn sounds every 4 to 12 seconds while a car is visible.
				if(carOnScreen){
					honkCD -= delta;
					if(honkCD < 0){
						honkCD = MathUtils.random(4f, 12f);
						game.playSound(carS, 1f);
					}
				}
				
				if(frogFloater != null){
					// This uses the floater's displacement from its latest update, because objects
					// are updated after the frog.
					frogBounds.x += frogFloater.actualSpd;
				}
				
				moveFrog();
				
				// Walked backwards so removeIndex doesn't skip items. Strips 140 units below the
				// screen are dropped, and dropping a section's last strip adds a new section at
				// nextPosY.
				for(int i = terrain.size-1; i >= 0; i--){
					Terrain tp = terrain.get(i);
					tp.update();
					if(tp.posY + worldY < -140) {
						terrain.removeIndex(i);
						if(tp.lastSegment) createTerrainSection();
					}
				}
				
				for(int i = objects.size-1; i >= 0; i--){
					LaneObject o = objects.get(i);
					o.update();
					if(o.bounds.y + worldY < -140) {
						// The particle effect goes back to its pool before the object is dropped.
						o.freeParticle();
						objects.removeIndex(i);
					}
				}
				
				for(int i = coins.size-1; i >= 0; i--){
					FroggerCoin c = coins.get(i);
					c.update();
					if(c.collected) coins.removeIndex(i);
					else if(c.bounds.y + worldY < -140) coins.removeIndex(i);
				}
			}
			
			// These run outside the labelled block so they still animate after game over. Drowning
			// shrinks the frog to 0 in 0.5 seconds; being run over grows it to 1.4 in about 0.16
			// seconds.
			if(drowned){
				frogScale -= delta * 2;
				if(frogScale < 0) frogScale = 0;
			}
			
			if(runOver){
				frogScale += delta * 2.5f;
				if(frogScale > 1.4f) frogScale = 1.4f;
			}
			
			// The first touch after the panel closes starts play; the adapter also ignores
			// gestures until then.
			if(!gameOver && !instructions && !started && justTouched) started = true;
			if(performedGesture && justTouched) performedGesture = false;
			if(justTouched && exitCirc.contains(x, y) && !instructions) leave();
			
			updateInstructions();
		}
	}
	
	void updateInstructions(){
		// Fades run at 2 per second, about 0.5 seconds each. The buttons respond only when the
		// panel is nearly opaque.
		if(instructions) if(instrAlpha < 1) {instrAlpha += delta*2; if(instrAlpha > 1) instrAlpha = 1;}
		if(!instructions) if(instrAlpha > 0) {instrAlpha -= delta*2; if(instrAlpha < 0) instrAlpha = 0;}
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)) instructions = false;
			else if(closeCirc.contains(x, y)) leave();
		}
	}
	
	/**
	 * Turns at 900 degrees per second and clamps at the target. A finished turn to 360 or -360
	 * resets both angles to 0, so rotation stays within -270 to 270.
	 */
	void updateRotation(){
		if(rotation < targetRotation) {
			rotation += delta*900;
			if(rotation <= targetRotation) return;
			rotation = targetRotation;
			if(targetRotation != 360) return;
			targetRotation = 0;
			rotation = 0;
		} else if(rotation > targetRotation) {
			rotation -= delta*900;
			if(rotation >= targetRotation) return;
			rotation = targetRotation;
			if(targetRotation != -360) return;
			targetRotation = 0;
			rotation = 0;
		}
	}
	
	/**
	 * One horizontal strip: 120 tall for grass, water and road, 60 tall for sidewalk and
	 * transition strips. Segment 0 of a new type uses a transition or sidewalk texture.
	 */
	class Terrain{
		TextureRegion texture;
		float posY, waterDeg;
		int type, segment, flipX = 1, flipY = 1;
		boolean drawStripes, lastSegment;
		/**
		 * Two wave copies 480 apart drift left and each jumps 960 when fully off screen, so
		 * together they always span the width.
		 */
		float wave0X, wave1X = 480;
		/**
		 * -1 means this strip has no train track.
		 */
		float trainY = -1;
		
		Terrain(int type, int segment, boolean lastSegment){
			this.type = type;
			this.segment = segment;
			this.lastSegment = lastSegment;
			// posY must be set before the switch, because createObjects reads it. nextPosY only
			// advances at the end, by this strip's height.
			posY = nextPosY;
			
			switch(type){
				case GRASS:{
					// Segment 0 after water or road gets a transition strip. Otherwise, grass
					// segments past the first hold two lanes: a mower lane at posY and, above it,
					// a train lane with track (20% chance) or a second mower lane.
					if(segment == 0 && lastTerrainType != GRASS) {
						if(lastTerrainType == WATER) texture = waterGrassR;
						else if(lastTerrainType == ROAD) texture = sidewalkR;
					} else{
						texture = grassR[MathUtils.random(1)];
						flipX = MathUtils.randomBoolean() ? 1 : -1;
						if(segment > 0) {
							createObjects(GRASS, posY);
							if(MathUtils.randomBoolean(0.2f)) {
								trainY = posY+60;
								createObjects(TRAIN, posY+60);
							}
							else createObjects(GRASS, posY + 60);
						}
					}
					break;
				}
				case WATER:{
					// Water segments past the first hold two floater lanes.
					if(segment == 0 && lastTerrainType != WATER) {
						if(lastTerrainType == GRASS) texture = grassWaterR;
						else if(lastTerrainType == ROAD) texture = roadWaterR;
					}
					else {
						texture = waterR;
						if(segment > 0) {
							createObjects(WATER, posY);
							createObjects(WATER, posY + 60);
						}
					}
					break;
				}
				case ROAD:{
					// A road section always opens with a transition strip. The first road strip
					// above a sidewalk skips its bottom stripes, and the section's last strip gets
					// no cars in its upper lane.
					if(segment == 0) {
						if(lastTerrainType == WATER){ texture = waterRoadR; drawStripes = true; }
						else{ texture = sidewalkR; lastTextureSideWalk = true; }
					}
					else{ 
						if(!lastTextureSideWalk) drawStripes = true;
						lastTextureSideWalk = false;
						texture = roadR; 
						flipX = MathUtils.randomBoolean() ? 1 : -1;
						createObjects(ROAD, posY);
						if(!lastSegment) createObjects(ROAD, posY + 60);
					}
					break;
				}
			}
			
			nextPosY += texture.getRegionHeight();
			lastTerrainType = type;
		}
		
		void draw(){
			// The origin is at the strip's centre, so flipX -1 mirrors it in place.
			spriteBatch.draw(texture, 0, posY+worldY, 240, assets.h(texture)/2, 480, assets.h(texture), flipX, flipY, 0);
			if(trainY > -1) spriteBatch.draw(trainTrackR, 0, trainY+worldY);
		}
		
		/**
		 * Three rows of waves at heights 10, 50 and 100, each with its own sine phase. Each row
		 * bobs up to 5 units vertically and 2 horizontally.
		 */
		public void drawObjects() {
			if(texture == waterR){
				float y = MathUtils.sinDeg(waterDeg)*5;
				spriteBatch.draw(waveR, wave0X + y*.4f, posY + worldY + y + 10);
				spriteBatch.draw(waveR, wave1X + y*.4f, posY + worldY + y + 10);
				
				y = MathUtils.sinDeg(90+waterDeg*0.5f)*5;
				spriteBatch.draw(waveR, wave0X + y*.4f, posY + worldY + y + 50);
				spriteBatch.draw(waveR, wave1X + y*.4f, posY + worldY + y + 50);
				
				y = MathUtils.sinDeg(waterDeg-45)*5;
				spriteBatch.draw(waveR, wave0X + y*.4f, posY + worldY + y + 100);
				spriteBatch.draw(waveR, wave1X + y*.4f, posY + worldY + y + 100);
			}
			if(texture == roadR){
				if(drawStripes) spriteBatch.draw(stripesR, 30, posY + worldY);
				spriteBatch.draw(stripesR, 30, posY + worldY + 60);
			}
		}
		
		void update(){
			// The wave phase advances 100 degrees per second, and the waves drift left at 20 units
			// per second.
			waterDeg += delta * 100;
			wave0X -= delta*20; wave1X -= delta*20;
			if(wave0X < -480) wave0X += 960;
			if(wave1X < -480) wave1X += 960;
		}
	}
	
	/**
	 * A coin in world coordinates with a 25 radius. update removes it in the same frame it is
	 * collected.
	 */
	class FroggerCoin{
		Circle bounds;
		boolean collected;
		
		FroggerCoin(float x, float y){
			bounds = new Circle();
			bounds.set(x, y, 25);
		}
		
		void draw(){
			main.drawTexture(assets.coinR[0], bounds.x, bounds.y + worldY, false, false, 1f, 0);
		}
		
		void update(){
			// Collection gives 7 coins, a 0.05 fun boost and seven flying coin sprites.
			if(Intersector.overlaps(bounds, frogBounds)){
				collected = true;
				game.addCoins(7);
				game.playSound(assets.coinS, 0.5f);
				game.stats.modifyStat(Stats.FUN, 0.05f);
				for(int i = 0; i < 7; i++) game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
			}
		}
	}
	
	/**
	 * One moving item in a lane: a mower, a floater, a car or a train. bounds is in world
	 * coordinates; offset is the vertical bob, used only by floaters.
	 */
	class LaneObject {
		Rectangle bounds = new Rectangle();
		TextureRegion texture;
		int type, flipX, flipY = 1;
		float speed, actualSpd, deg, degSpd, offset;
		boolean moveRight;
		ParticleEffectPool.PooledEffect particle;
		
		LaneObject(int type, float posY, boolean moveRight, float speed){
			this.moveRight = moveRight;
			this.speed = speed;
			this.type = type;
			// Right-movers are mirrored with flipX -1.
			flipX = moveRight ? -1 : 1;
			if(type == GRASS){
				texture = mowerR[MathUtils.random(2)];
				particle = grassPool.obtain();
				// Pooled effects are reused, so each one is restarted, and a left-mover takes back
				// the template's angles from an effect a right-mover turned round.
				particle.reset();
				if(moveRight){
					// Emission angles of 150 to 210 degrees point left, behind a right-moving
					// mower.
					for(int i = 0; i < particle.getEmitters().size; i++){
						ParticleEmitter em = particle.getEmitters().get(i);
						em.getAngle().setHigh(150, 210);
					}
				} else for(int i = 0; i < particle.getEmitters().size; i++)
					particle.getEmitters().get(i).getAngle().load(grass.getEmitters().get(i).getAngle());
			} else if(type == WATER){
				texture = MathUtils.randomBoolean() ? stockR : leafR[MathUtils.random(2)];
				flipX = MathUtils.randomBoolean() ? 1 : -1;
				flipY = MathUtils.randomBoolean() ? 1 : -1;
			}
			else if(type == ROAD){
				texture = carR[MathUtils.random(5)];
				particle = carSmokePool.obtain();
				particle.reset();
				if(moveRight){
					for(int i = 0; i < particle.getEmitters().size; i++){
						ParticleEmitter em = particle.getEmitters().get(i);
						em.getAngle().setHigh(150, 210);
						em.getAngle().setLow(180);
					}
				} else for(int i = 0; i < particle.getEmitters().size; i++)
					particle.getEmitters().get(i).getAngle().load(smoke.getEmitters().get(i).getAngle());
			}
			else if(type == TRAIN){
				texture = trainR[MathUtils.random(1)];
				particle = trainSmokePool.obtain();
				particle.reset();
				if(moveRight){
					for(int i = 0; i < particle.getEmitters().size; i++){
						ParticleEmitter em = particle.getEmitters().get(i);
						em.getAngle().setHigh(180);
					}
				} else for(int i = 0; i < particle.getEmitters().size; i++)
					particle.getEmitters().get(i).getAngle().load(trainSmoke.getEmitters().get(i).getAngle());
			}
			
			// Right-movers put their left edge at the cursor and left-movers their right edge. The
			// object is vertically centred on the lane centre, posY + 30.
			bounds.width = texture.getRegionWidth();
			bounds.height = texture.getRegionHeight();
			bounds.x = nextPosX + (moveRight ? 0 : -bounds.width);
			bounds.y = posY + 30 - bounds.height/2;
			degSpd = MathUtils.random(50, 130);
			if(type == WATER) {
				// The cursor advances by the object's width plus a gap: 10 to 50 units for
				// floaters, 15 to 165 for other objects.
				nextPosX += (moveRight ? 1 : -1) * (bounds.width + 10 + MathUtils.random(40f));
			}else{
				nextPosX += (moveRight ? 1 : -1) * (bounds.width + 15 + MathUtils.random(150f));
			}
		}
		
		/**
		 * Floaters are drawn before the frog so the frog appears to sit on them.
		 */
		void drawBelow(){
			if(type == WATER) spriteBatch.draw(texture, bounds.x, bounds.y + offset + worldY, assets.w(texture)/2, assets.h(texture)/2, assets.w(texture), assets.h(texture), flipX, flipY, 0f);
		}

		/**
		 * Mower and car smoke is drawn under the sprite and train smoke over it. Emitter positions
		 * change with direction so the smoke stays at the back.
		 */
		public void drawOnTop() {	
			if(type != WATER){
				if(particle != null) {
					if(type == GRASS){
						if(moveRight) particle.setPosition(bounds.x + 20, bounds.y + worldY + 10);
						else particle.setPosition(bounds.x + 40, bounds.y + worldY + 10);
						particle.draw(spriteBatch);
					}
					else if(type == ROAD){
						if(moveRight) particle.setPosition(bounds.x + 5, bounds.y + worldY + 34);
						else particle.setPosition(bounds.x + 70, bounds.y + worldY + 13);
						particle.draw(spriteBatch);
					}
				}
				spriteBatch.draw(texture, bounds.x, bounds.y + worldY, assets.w(texture)/2, assets.h(texture)/2, assets.w(texture), assets.h(texture), flipX, flipY, 0);
				if(particle == null) return;
				if(type == TRAIN){
					if(moveRight) particle.setPosition(bounds.x + 75, bounds.y + worldY + 25);
					else particle.setPosition(bounds.x + 32, bounds.y + worldY + 25);
					particle.draw(spriteBatch);
				}
			}
		}
		
		void freeParticle(){
			if(particle != null) particle.free();
		}
		
		/**
		 * actualSpd is this frame's signed movement; the frog adds it while riding this object.
		 */
		void update(){
			if(particle != null) particle.update(delta);
			deg += delta * degSpd;
			if(type == WATER) offset = MathUtils.sinDeg(deg)*2.5f;
			actualSpd = (moveRight ? 1 : -1) * speed * delta;
			bounds.x += actualSpd;
			// Any contact with a non-floating object ends the game, and more than one can hit in
			// the same frame.
			if(type != WATER && Intersector.overlaps(frogBounds, bounds)){
				runOver = true;
				game.playSound(runOverS, 1f);
				gameOver();
			}
			// wrap around to the other side, carrying a frog riding on it
			if(moveRight && bounds.x > WIDTH + 10){
				bounds.x -= WIDTH + 190; 
				if(frogFloater == this) frogBounds.x -= WIDTH + 190;
			}
			if(!moveRight && bounds.x < -180){
				bounds.x += WIDTH + 190; 
				if(frogFloater == this) frogBounds.x += WIDTH + 190;
			}
		}
	}
}
