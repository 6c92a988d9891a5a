/*
 * A car-dodging arcade room in which the pet's car steers across a scrolling road while other cars
 * enter from the bottom edge in three lanes and rise at a fraction of road speed. load() queues
 * assets and resets state, then update() polls the asset manager each frame until loading
 * finishes, after which it runs the road, steering, traffic, wind and collision steps in a fixed
 * order while no crash timer is active. draw() renders from the same shared fields. A collision
 * starts a two-second shake-and-freeze, then reset(); each car rising past the player pays coins
 * once. The instructions overlay gates steering, spawning and the engine loop until play is
 * touched.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ScreenShaker;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

public class Cars extends RoomHandler {


	TextureRegion backgroundR, moyCarR, moyCarWheelR, moyWindshieldR;
	TextureRegion[] carR, windR, carWindR;
	TextureRegion instructionsR;
	Rectangle carBound;
	static int LEFT = 1, RIGHT, MAX_WIND = 8;
	Random gen;
	float delta;
	/**
	 * street0 and street1 are the y offsets of two stacked copies of the 800-tall background;
	 * street1 starts at -800 so together they cover the screen.
	 */
	float carX, carY, crashT, instrAlpha, roadAcc, roadSpeed, spawnCarT, street0, street1, wheelAng, wheelRotSpd;
	float[] windDeg, windAlpha, windAlphaSpd, carWindX, carWindY;
	float x, y;
	int[] carWindType;
	long engineSound;
	boolean instructions;
	boolean justTouched, isTouched;
	Array<Car> cars;
	OrthographicCamera cam;
	AssetManager manager;
	ParticleEffect tireSmoke, tireSmoke2;
	Sound carCrashS, engineS;
	Circle closeCirc, playCirc, exitCirc;
	ScreenShaker screenShaker;


	static int MUSIC = 1;


	public Cars(Game game) {
		super(game);
		gen = new Random();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		// Seven wind sprites around the pet's car, and eight roadside streak slots, four per edge.
		windDeg = new float[7];
		windAlpha = new float[7];
		windAlphaSpd = new float[7];
		carWindY = new float[8];
		carWindX = new float[8];
		carWindType = new int[8];
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 632, 34);
		street1 = -800;
		wheelRotSpd = 35;
		// -1 means no engine loop is playing; stopEngineSound and updateEngineSound both test it.
		engineSound = -1;
		carR = new TextureRegion[3];
		windR = new TextureRegion[7];
		carWindR = new TextureRegion[3];
		cars = new Array<Car>();
		carBound = new Rectangle();
		manager = new AssetManager();
		tireSmoke = new ParticleEffect();
		tireSmoke2 = new ParticleEffect();
		// Two separate effects, so each rear wheel gets its own emitter position.
		tireSmoke.load(Gdx.files.internal("particles/tireSmoke"), Gdx.files.internal("particles"));
		tireSmoke2.load(Gdx.files.internal("particles/tireSmoke"), Gdx.files.internal("particles"));
		screenShaker = new ScreenShaker(cam);

	}


	private void loadAssets() {

		// While this flag is set, update() calls only updateAssets.
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("arcade/cars/items.atlas", TextureAtlas.class);
		manager.load("arcade/cars/background.png", Texture.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/cars/carCrash.mp3", Sound.class);
		manager.load("arcade/cars/engine.wav", Sound.class);

	}


	private void updateAssets() {

		loadingProgress = manager.getProgress();

		// Regions and sounds can be fetched only once update() reports every queued asset loaded;
		// clearing the flag makes this run once per load.
		if(manager.update()) {

			TextureAtlas atlas = manager.get("arcade/cars/items.atlas", TextureAtlas.class);
			backgroundR = new TextureRegion(manager.get("arcade/cars/background.png", Texture.class), 0, 0, 480, 800);
			instructionsR=atlas.findRegion("instructions");
			moyCarWheelR = atlas.findRegion("moyCarWheel");
			moyWindshieldR = atlas.findRegion("moyWindshield");
			moyCarR = atlas.findRegion("moyCar");
			Tools.loadArray(atlas, carR, "car");
			Tools.loadArray(atlas, windR, "wind");
			Tools.loadArray(atlas, carWindR, "carWind");
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			carCrashS = manager.get("arcade/cars/carCrash.mp3", Sound.class);
			engineS = manager.get("arcade/cars/engine.wav", Sound.class);

			loadingAssets = false;
			g.moy.setSize(0.35f);

		}

	}


	/**
	 * Stops the engine loop so it stays silent during the freeze; the 2 s crashT is counted down
	 * by updateCrash, and update skips gameplay while it is positive.
	 */
	void crash() {

		stopEngineSound();
		screenShaker.rumbleScreen(1.7f, 14);
		crashT = 2.0f;
		g.playSound(carCrashS, 1.0f);

	}


	@Override
	public void dispose() {

		stopEngineSound();
		manager.clear();
		a.music.dispose();

	}


	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		//Background
		b.disableBlending();
		b.draw(backgroundR, 0, street0);
		b.draw(backgroundR, 0, street1);
		b.enableBlending();
		tireSmoke.draw(b);
		tireSmoke2.draw(b);


		//Car Wheels
		b.draw(moyCarWheelR, carX-a.w(moyCarWheelR)/2+49, carY+30, a.w(moyCarWheelR)/2, a.h(moyCarWheelR)/2, a.w(moyCarWheelR), a.h(moyCarWheelR), 1, 1, wheelAng);
		// Same wheel mirrored by a -1 x scale, 49 px left of centre instead of right.
		b.draw(moyCarWheelR, carX-a.w(moyCarWheelR)/2-49, carY+30, a.w(moyCarWheelR)/2, a.h(moyCarWheelR)/2, a.w(moyCarWheelR), a.h(moyCarWheelR), -1, 1, wheelAng);


		//Car
		b.draw(moyCarR, carX-a.w(moyCarR)/2, carY);
		// Wind goes over the car body but under the pet and windshield.
		drawWind();
		g.moy.draw(carX, carY+70, delta);		
		b.draw(moyWindshieldR, carX-a.w(moyWindshieldR)/2, carY+58);


		//OtherCars
		for(Car car : cars) car.draw();


		//Car Crash Wind
		if(crashT<=0) drawCarWind();


		g.renderFlyingCoins();

		//UI
		drawDefaultUI();
		drawInstructions();

		b.end();
	}


	void drawCarWind() {

		for(int i=0; i<8; i++) b.draw(carWindR[carWindType[i]], carWindX[i], carWindY[i]);

	}


	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		b.setColor(1,1,1,1-instrAlpha);
		b.draw(a.button_exitR, 412, 600);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, 165, false);
	}


	void drawInstructions() {
		if(instrAlpha!=0){
			b.setColor(1,1,1,instrAlpha);
			// instrAlpha is also the scale, so the panel grows and shrinks while fading.
			b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1,1,1,1);
		}
	}


	void drawWind() {

		// Fixed offsets from the car position, matched by index to windR.
		float[] windX = {-58, -52, -42, 15, 25, 42, 48}, windY = {125, 50, 145, 137, 143, 45, 52};

		//Draw Wind
		for(int i=0; i<7; i++){
			b.setColor(1,1,1,windAlpha[i]);
			b.draw(windR[i], carX+windX[i], carY+windY[i]);
		}
		b.setColor(1,1,1,1);

	}


	void leave() {

		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);

	}


	@Override
	public void load() {
		g.room = this;
		instrAlpha = 1;
		instructions = true;

		loadAssets();
		// Runs after queueing assets, so state is ready when loading finishes.
		reset();
	}


	void reset() {

		//Wind
		for(int i=0; i<7; i++){
			windDeg[i] = gen.nextInt(360);
			windAlphaSpd[i] = 0.8f+(gen.nextFloat()*0.4f);
		}

		//Variables
		roadAcc = 0;
		crashT = 0;
		spawnCarT = 3+gen.nextFloat()*5;
		cars.clear();
		tireSmoke.reset();
		tireSmoke2.reset();
		// Starts the car above the 800-high view; updateCar eases it down toward y 480.
		carY = 810;
		carX = 240;

	}


	/**
	 * Returns wheelAng toward zero at three times the turn rate, clamping so it cannot overshoot
	 * past zero.
	 */
	void steadyWheels() {

		if(wheelAng>0) {
			wheelAng-=delta*wheelRotSpd*3;
			if(wheelAng<0) wheelAng=0;
		}
		else if(wheelAng<0) {
			wheelAng+=delta*wheelRotSpd*3;
			if(wheelAng>0) wheelAng=0;
		}

	}


	void stopEngineSound() {

		if(engineSound>-1){ 
			engineS.stop(engineSound);
			engineSound = -1;
		}

	}


	@Override
	public void update(float delta) {

		this.delta = delta;
		Main main = g.main;
		x=main.x;
		y=main.y;
		justTouched=main.justTouched;
		isTouched=main.isTouched;

		if(loadingAssets) updateAssets();
		else {
			// During a crash only the shake, crash timer, exit button and instructions keep
			// updating.
			if(crashT<=0){
				g.moy.eyesFollowPoint(x, y); //Set Moy's Eyes
				updateEngineSound();
				updateRoads();
				updateCar();
				updateOtherCars();
				updateWind();
				updateCollisions();
				updateCarWind();
			}

			screenShaker.update(delta);
			updateCrash();

			if(justTouched && exitCirc.contains(x, y) && !instructions) leave();
			updateInstructions();
		}

	}


	void updateCar() {

		if(!instructions){

			wheelRotSpd = 45;

			// Ease-in: at carY 645 the factor is (645-480)/330 = 0.5, giving 100 px/s, slowing
			// further as 480 nears.
			if(carY>480) carY-=200*delta*((carY-480)/330);
			if(isTouched){

				//Steer right
				if(x>carX){
					// Speed comes from the current wheel angle, not the touch side: 10 degrees
					// gives 550 px/s, and a reversed steer drifts the old way until the angle
					// crosses zero.
					carX+=550*delta*wheelAng/10;
					// The wheel turns only while the touch is over 15 px away, up to about 10
					// degrees.
					if(wheelAng<10 && x>carX+15) wheelAng += delta*wheelRotSpd;
					else steadyWheels();
				}

				//Steer left
				else if(x<carX){
					carX-=550*delta*-wheelAng/10;
					if(wheelAng>-10){
						if(x<carX-15) wheelAng -= delta*wheelRotSpd;
						else steadyWheels();
					}
					else steadyWheels();
				}

				//Screen Bounraries
				if(carX>398){
					carX = 398;
					wheelAng = 0;
				}
				else if(carX<82){
					carX = 82;
					wheelAng = 0;
				}
			}
			else steadyWheels();



			//Set Car Boundry
			carBound.set(carX-a.w(moyCarR)/2+8, carY+34, 95, 118);

			//Particle Effects
			tireSmoke.setPosition(carX-22, carY+160);tireSmoke.update(delta);
			tireSmoke2.setPosition(carX+22, carY+160);tireSmoke2.update(delta);

		}

	}


	void updateCarWind() {

		for(int i=0; i<8; i++){

			//Generate new wind if completed previous
			if(carWindX[i]==0 || carWindY[i]>810){

				// Slots 0-3 sit at x 2-62, slots 4-7 at x 400-460; start y of -500 to -1400
				// staggers their entry.
				carWindX[i] =  (i<4 ? 2+gen.nextFloat()*60 : 400+gen.nextFloat()*60);
				carWindType[i] = gen.nextInt(3);
				carWindY[i] = -500-gen.nextFloat()*900;

			}

			carWindY[i]+=roadSpeed*2.5f;

		}

	}


	void updateCollisions() { 

		//Cars
		for(Car car : cars){
			// Any overlap with the player's car triggers the crash.
			if(Intersector.overlaps(carBound, car.bounds)) crash();		

			for(int i=0; i<cars.size; i++){

				Car c = cars.get(i);

				//Don't compare itself
				if(c!=car){
					// Overlapping traffic cars adopt each other's speed, so a pair ends up moving
					// together.
					if(Intersector.overlaps(car.bounds, c.bounds)) 
						car.carSpeed = c.carSpeed;
				}

			}

		}

	}


	void updateCrash() {

		if(crashT>0){
			crashT-=delta;
			// reset() leaves instructions hidden, so driving resumes at once.
			if(crashT<=0) reset();
		}
	}


	void updateEngineSound() {

		if(g.soundOn && engineSound==-1 && !instructions) 
			engineSound = engineS.loop(0.6f);

		if(engineSound>-1) {

			// Pitch 1 at roadAcc 10; the cap of 2 is reached at roadAcc 20, about 50 s later at
			// 0.2 per second.
			float pitch = roadAcc/10;
			if(pitch>2) pitch = 2;	
			engineS.setPitch(engineSound, pitch);

		}	

	}


	void updateInstructions() {
		// Fades at 2 per second, so a full fade takes 0.5 s.
		if (instructions && instrAlpha<1) if((instrAlpha+=delta*2)>1) instrAlpha=1;
		if (!instructions && instrAlpha>0) if((instrAlpha-=delta*2)<0) instrAlpha=0;

		//Close instructions
		if(justTouched && instrAlpha>=0.95f){
			if(playCirc.contains(x,y)) instructions=false;
			else if(closeCirc.contains(x, y)) leave();
		}

	}


	void updateOtherCars() {

		if(!instructions) spawnCarT-=delta;

		if(spawnCarT<=0){
			// Later spawns come every 1-2 s; the first waits 3-8 s from reset.
			spawnCarT = 1+gen.nextFloat()*1;
			cars.add(new Car());
		}

		// Iterating backward keeps removeIndex from skipping the next car.
		for(int i = cars.size-1 ; i>=0 ;i--){

			Car c = cars.get(i);
			c.update();
			if(c.carY>810)
				cars.removeIndex(i);

		}

	}


	void updateRoads() {

		// Fast start, 20 per second until 10, then a slow climb of 0.2 per second.
		if (roadAcc<10) roadAcc += delta*20;
		else roadAcc += delta*0.2f;

		// Whole pixels per frame: delta 1/60 at roadAcc 10 gives 85*10/60 = 14.17, rounded to 14.
		roadSpeed = MathUtils.round(delta*85*roadAcc);
		street0+=roadSpeed;
		street1+=roadSpeed;
		// A copy reaching 800 jumps 1600 down to sit under the other copy.
		if(street0>=800) street0-=1600;
		if(street1>=800) street1-=1600;

	}


	void updateWind() {

		for(int i=0; i<7; i++){
			float deg = windDeg[i]+=delta*400*windAlphaSpd[i];
			// Alpha swings between 0.3 and 0.9, each sprite at its own rate of 320-480 degrees per
			// second.
			windAlpha[i] = 0.6f+MathUtils.sinDeg(deg)*0.3f;
		}

	}


	class Car{	

		int type;
		int lane;
		float carSpeed; 
		float carX = 240, carY;
		Rectangle bounds;
		boolean collected;

		Car(){

			// Lane 0 is x 86, lane 2 is x 394; lane 1 keeps the default 240.
			lane = gen.nextInt(3);

			//Left Cars
			if(lane==0) carX = 86;
			//Right Cars
			else if(lane==2) carX = 394;


			type = gen.nextInt(3);
			// Rises at 25-45% of road speed.
			carSpeed = 0.25f+gen.nextFloat()*0.2f;
			// Starts fully below the screen, 10 px past its own height.
			carY = -a.h(carR[type])-10;

			//Set Bounds
			bounds = new Rectangle();
			bounds.width = a.w(carR[type]);
			bounds.height = a.h(carR[type]);
			bounds.x = carX-a.w(carR[type])/2;

		}

		void draw(){

			b.draw(carR[type], carX-a.w(carR[type])/2, carY);

		}

		void update(){

			carY+=roadSpeed*carSpeed;
			bounds.y = carY;

			// The collected flag makes the two-coin reward, sound, fun gain and flying coins
			// happen once per car.
			if(carY>432+56 && !collected){

				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS, 1.0f);
				g.stats.modifyStat(Stats.FUN, 0.04f);

				for(int i = 0; i<2; i++) g.coinArray.add(new Coin(g, carX, carY+30));

			}	
		}
	}
}
