package com.briladex.mypet.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.Game;
import com.briladex.mypet.Moy;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

public class Timber extends RoomHandler {

	Random gen = new Random();
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	TextureRegion timberCoinR;
	TextureRegion [] timberR = new TextureRegion[3];
	TextureRegion [] timberControlR = new TextureRegion[2];
	
	final static int MUSIC = 2;
	
	float instrAlpha, delta, timeWaited, x, y, moyY, moyAcc, timberOffset, totalToMove;
	boolean justTouched, isTouched, jumping, falling, instructions;	
	float cloudX = -350; //Starting cloud position
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34); //active part of the top-right exit button
	
	int timberSinceLastHole, timberToMove, timberUnderMoy;
	boolean [] timberHole = new boolean[7];
	boolean [] timberCoin = new boolean[7];
	int [] timberType = new int[7];
	float [] timberX = new float[7];
	float [] timberY = new float[7];
	
	Circle jumpOneCirc = new Circle(120, 81, 70);
	Circle jumpTwoCirc = new Circle(360, 81, 70);
	
	Sound timberJumpS, timberLandS;
	
	//Asset manager for this room's assets
	AssetManager manager = new AssetManager();
	
	OrthographicCamera cam;
	
	public Timber(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
	}
	
	@Override
	public void dispose() {
		manager.clear();
		a.music.dispose();
	}
	
	@Override
	public void draw () {
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
			// The background covers the whole screen, so it is drawn without blending.
			b.disableBlending();
				b.draw(backgroundR, 0, 0);
			b.enableBlending();
			
			b.draw(a.cloudR, cloudX, 480);
			
			for (int i=0; i<7; i++) {
				if (!timberHole[i]) {
					b.draw(timberR[timberType[i]], timberX[i], timberY[i]+436+timberOffset);
					if (timberCoin[i]) b.draw(timberCoinR, timberX[i]+16, timberY[i]+timberOffset+464);
				}
			}
		
			g.moy.draw(80, moyY-35+timberOffset, delta);
		
			g.renderFlyingCoins();
			
			b.setColor(1, 1, 1, 0.8f);
				b.draw(timberControlR[0], 240-a.w(timberControlR[0])/2-120, 30);
				b.draw(timberControlR[1], 240-a.w(timberControlR[1])/2+120, 30);
			b.setColor(1,1,1,1);
			
			drawDefaultUI();
			drawInstructions();
			
		b.end();
	}
	
	void drawDefaultUI() {
		b.setColor(1,1,1,1-instrAlpha);
			b.draw(a.button_exitR, 412, 600);
		b.setColor(1,1,1,1);
		
		g.drawCoins(-2, 165, false);
	}
	
	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha); //Set alpha transparency to match instructions reveal / fade
				b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2f, a.h(instructionsR)/2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1,1,1,1);
		}
	}
	
	void jump(int howMany) {
	
		if (howMany == 1) {
			g.moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
			timberToMove = 80;
			totalToMove = 80;
		} else {
			g.moy.setAnimation("jump", Moy.ANIMS_JUMP, false);
			timberToMove = 160;
			totalToMove = 160;
		}
		g.moy.queueIdle();
		
		timberUnderMoy = timberUnderMoy+howMany;
		// Log slots wrap within 0-6, e.g. slot 6 plus 1 is slot 0.
		if (timberUnderMoy > 6) timberUnderMoy -= 7;
		
		// Gravity removes 1080 per second, so Moy is back at 308 after about 0.56 s, by which time
		// the logs (0.4 s) have finished moving.
		moyAcc = 300; //Starting velocity/acceleration of Moy's jump
		timeWaited = 0; //Reset waiting timer for AI
		jumping = true;
		g.playSound(timberJumpS, 0.7f);
	}
	
	void leave() {
		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}
	
	@Override
	public void load() {
		g.room = this;
		instrAlpha = 1; //Instructions start fully visible
		instructions = true;
		reset();
		loadAssets();
	}
	
	void reset() {
		g.moy.setSize(0.35f);
		g.moy.setIdle();
		moyY = 308; //Draw height of Moy
		timeWaited = 0; //Time waited since last jump; used to trigger jump
		jumping = false; //Whether Moy is currently jumping
		falling = false; //Whether Moy is currently falling
		timberOffset = -600; //Y offset of all timber logs
		timberToMove = 0; //How much the logs still need to move
		timberUnderMoy = 1; //Which log position is under Moy; 0-6
		for (int i=0; i<7; i++) {
			timberX[i] = (i*80)-40; //X positions of all logs
			timberY[i] = (i*50)-240; //Y positions of all logs
			timberType[i] = gen.nextInt(3); //Select which log texture to use
			timberCoin[i] = false;
			timberHole[i] = false; //Whether or not log is empty
		}
		// Moy starts on slot 1, so the first hole is four logs ahead.
		timberHole[5] = true; //Log at index 5 starts empty
	}
	
	private void loadAssets() {
	
		//Toggle booleans + setup Moy + queue assets!
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("arcade/timber/items.atlas", TextureAtlas.class);
		manager.load("music/music2.mp3", Music.class);
		manager.load("arcade/timber/timberJump.mp3", Sound.class);
		manager.load("arcade/timber/timberLand.mp3", Sound.class);
	}
	
	@Override
	public void update(float delta) {
		
		this.delta = delta;
		
		//Unpack input coordinates
		x = g.main.x; y = g.main.y;
		justTouched = g.main.justTouched; isTouched = g.main.isTouched;
		
		//Assets loading branch:
		if (loadingAssets) {
			updateAssets();
		
		//Normal code branch:
		} else {
		
			updateTimber();
			// Input is read before updateInstructions, so the tap that closes the instructions is
			// not also taken as a jump.
			updateInput();
			updateMoy();
			
			//Room-specific code
			cloudX = cloudX + (delta*5);
			if (cloudX > 500) cloudX = -350;
			updateInstructions();
		}
	}
	
	private void updateAssets() {
		
		//Get loading progress
		loadingProgress = manager.getProgress();
		
		//Once assets have finished loading...
		if (manager.update()) {
		
			//Assign defined music
			a.setMusic(manager.get("music/music2.mp3", Music.class));
			
			//Get/assign all textures
			TextureAtlas atlas = manager.get("arcade/timber/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			timberCoinR = atlas.findRegion("timberCoin");
			Tools.loadArray(atlas, timberR, "timber");
			Tools.loadArray(atlas, timberControlR, "timberControl");

			//Load all the sounds we need
			timberJumpS = manager.get("arcade/timber/timberJump.mp3", Sound.class);
			timberLandS = manager.get("arcade/timber/timberLand.mp3", Sound.class);
			
			//Set loading screen booleans to false - now loading finished
			loadingAssets = false;
			
			g.moy.setSize(0.35f);
		}
	}
	
	void updateInput() {
	
		if (justTouched && !instructions) {
			
			if (exitCirc.contains(x,y)) {
				leave();
			} else if (timberToMove > 0 || falling || timberOffset != 0 || jumping) {
				
			} else if (jumpOneCirc.contains(x,y)) {
				jump(1);
			} else if (jumpTwoCirc.contains(x,y)) {
				jump(2);
			}
		}
	}
	
	void updateInstructions() {

		if (instructions && instrAlpha < 1) {
			instrAlpha = instrAlpha + (2*delta); //Add blending to the instructions image
			if (instrAlpha > 1) instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0) {
			instrAlpha = instrAlpha - (2*delta); //Remove blending to the instructions image
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// Taps only count once the instructions are almost fully shown; the fade takes 0.5 s at 2
		// per second.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x,y)) {
				instructions = false;
			} else if (closeCirc.contains(x,y)) {
				leave();
			}
		}

	}
	
	void updateMoy() {
	
		g.moy.eyesFollowPoint(139, 332); //Make Moy's eyes follow a fixed point
		
		// Moy jumps on his own by one or two logs after 5 s without a jump.
		if (!instructions && timberToMove <= 0 && !falling && timberOffset == 0 && !jumping) {
			
			timeWaited = timeWaited + delta;
			
			if (timeWaited > 5) {
				jump(gen.nextInt(2)+1);
			}
		}
			
		if (jumping) {
			moyAcc = moyAcc - ((18*delta)*60);
			moyY += (moyAcc*delta);
			
			if (moyY <= 308) { //If Moy has landed
				jumping = false; //Set boolean
				moyY = 308; //Cap Moy's position
				if (timberCoin[timberUnderMoy]) {
					g.stats.modifyStat(Stats.FUN, 0.05f);
					g.addCoins(5);
					g.playSound(a.coinS, 1);
					for (int i=0; i<5; i++) g.coinArray.add(new Coin(g, 80, moyY));
					timberCoin[timberUnderMoy] = false;
				}
				if (timberHole[timberUnderMoy]) {
					falling = true;
					g.playSound(a.timberFallS, 1);
					g.moy.spine.setAnimation("timber_fall", false);
				} else {
					g.playSound(timberLandS, 0.7f);
				}
			}
		}
		
		if (falling) {
			moyAcc = moyAcc - ((18*delta)*60);
			moyY += (moyAcc*delta);
			
			// Once Moy is below the screen the row slides down at 560/s; reaching -600 resets the
			// round, and updateTimber slides the new row back up.
			if (moyY < -50) {
				if (timberOffset > -600) {
					timberOffset -= (560*delta);
					if (timberOffset <= -600) reset();
				}
			}
		}
	}
	
	/**
	 * Logs sit on a diagonal 80 px apart in x and 50 px in y. A jump scrolls every log left by 80
	 * or 160 so the next log or the one after lands under Moy at x 80.
	 */
	void updateTimber() {
	
		if (timberToMove > 0) {
			// At 60 fps this is round(3.33) = 3 px per frame, doubled to 6 for a two-log jump.
			// Both jumps therefore take about 0.4 s.
			int toMove = MathUtils.round(200*delta);
			if (totalToMove > 80) toMove = toMove * 2;
			timberToMove = timberToMove - toMove;
			// On the last frame only the remainder is applied. For example, a leftover of 2 with a
			// step of 3 drives timberToMove to -1, so toMove becomes 2 and the total stays exactly
			// 80 or 160.
			if (timberToMove < 0) toMove = toMove + timberToMove;
			
			for (int i=0; i<7; i++) {
			
				timberX[i] = timberX[i] - toMove;
				// Y moves 50/80 of the x step so logs keep the diagonal slope.
				timberY[i] = timberY[i] - ((toMove * 50)/80f);
				
				if (timberX[i] <= -80) {
					// A log leaving the left edge is recycled to the far end of the row: 7 slots
					// of 80 by 50 give 560 and 350.
					timberX[i] += 560;
					timberY[i] += 350;
					timberType[i] = gen.nextInt(3);
					timberHole[i] = false;
					
					timberSinceLastHole++;
					
					// The counter is reset on every hole, so the log right after a hole is never a
					// hole. From the second log on there is a 50% chance, and the sixth is forced,
					// so a gap is never more than five logs.
					if (timberSinceLastHole > 1 && gen.nextFloat() < 0.5f) timberHole[i] = true;
					if (timberSinceLastHole > 5) timberHole[i] = true;
					if (timberHole[i]) timberSinceLastHole = 0;
					
					// Coins are only placed on logs that are not holes, with a 20% chance; a coin
					// the log still carried is gone.
					timberCoin[i] = !timberHole[i] && MathUtils.randomBoolean(0.2f);
				}
			}
		}
		
		if (timberOffset < 0 && !falling && !instructions) {
			timberOffset = timberOffset + (560*delta);
			if (timberOffset > 0) timberOffset = 0;
		}
	}

}
