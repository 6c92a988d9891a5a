/*
 * Runs a stick-bridging arcade room. The player holds a touch to grow a stick at the right edge of
 * the current pillar. The stick then tips over and the pet walks across it, scoring when the tip
 * lands on the next pillar and falling to a game over otherwise. update drives a frame-by-frame
 * state machine through the grow, tip, walk, fall and reposition flags, while draw only renders
 * the resulting positions. Four Platform objects form a queue that shifts left after each success,
 * and gameplay waits behind the instructions overlay until its play button is tapped.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ScreenShaker;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Random;

public class Stick extends RoomHandler {

	// Global :
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final boolean PORTRAIT = true;
	/**
	 * Selects the music track, so the loaded path becomes music/music4.mp3.
	 */
	static final int MUSIC = 4;
	/**
	 * Sentinel passed to Platform.setSize to ask for a randomly chosen size instead of a fixed
	 * index.
	 */
	static final int RANDOM = -1;

	static final float MOY_START_X = 0f;
	static final float STICK_X = 0;

	// Assets :
	Sound stickhero_impactS;
	Sound stickhero_stickS;

	TextureRegion backgroundR;
	TextureRegion instructionsR;
	TextureRegion[] pillarR = new TextureRegion[4];
	TextureRegion stickR;
	TextureRegion stickTopR;
	
	// Objects :
	static final int STICK_LENGTH = 350;
	/**
	 * While falling, accY grows by this amount per second and accY is subtracted from moyY once
	 * per frame.
	 */
	static final float GRAVITY = 16;
	static final float WALK_SPEED = 200;
	static final float STICK_GROW_SPEED = 380;
	static final float FALL_ANGLE_SPEED = 450;
	static final float STICK_ANGLE_SPEED = 250;
	
	// Misc :
	boolean instructions;
	boolean gameOver;
	boolean reposition;
	boolean walking;
	boolean falling;
	boolean stickGrowing;
	boolean stickActive;
	/**
	 * Set only when the pet walks off a short stick; it keeps the stick rotating from -90 toward
	 * -180 degrees.
	 */
	boolean stickTooShort;
	float delta;
	float instrAlpha;
	float accY;
	float moyX, moyY;
	float stickAngle;
	float stickHeight;
	/**
	 * X where the pet stops after a successful crossing: 43 pixels left of the target pillar's
	 * right edge.
	 */
	float targetX;
	Random gen = new Random();
	

	/**
	 * Result of the landing test, computed once when the stick reaches -90 degrees and read by the
	 * walking step.
	 */
	boolean tooLong, tooShort;
	
	// Common :
	Circle exitCirc = new Circle(443, 632, 34);
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	/**
	 * When the game-over transition finishes, the round restarts with a fresh row of pillars.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) {
			reset();
		}
	};
	AssetManager manager = new AssetManager();
	OrthographicCamera cam;
	ShapeRenderer debug;
	ScreenShaker screenShaker;
	Transition transition;
	/**
	 * Queue of pillars: first holds the pet, second is the target, and third and fourth are the
	 * upcoming ones, shown dim.
	 */
	Platform firstPlatform, secondPlatform, thirdPlatform, fourthPlatform;
	
	// Input : 
	boolean isTouched;
	boolean justTouched;
	float x, y;
	
	// Class : 
	class Platform {
		
		/**
		 * endX is recomputed only in setPosition; the reposition slide moves startX directly and
		 * leaves endX unchanged.
		 */
		float endX, pixelWidth;
		float startX; // Left position of walkable area
		float alpha = 1;
		int id;
		int size; // 0 = narrow, 1 = large;
		
		/**
		 * Pixel widths by size index: 0 is the narrow pillar and 1 is the wide one.
		 */
		final int WIDTH[] = {84, 164};
		
		Platform(int id) {
			this.id = id;
			// Pillars 2 and 3 start at alpha 0.2 and stay dim, because draw fades in only ids 0
			// and 1.
			if (id > 1) alpha = 0.2f;
		}
		
		/**
		 * Used by the queue shift to take over another pillar's alpha, size and startX, with endX
		 * recomputed from the new width; a dim pillar moved into slot 1 therefore fades in from
		 * 0.2.
		 */
		void copyValuesFrom(Platform platform) {
			alpha = platform.alpha;
			setSize(platform.size);
			setPosition(platform.startX, false);
		}
		
		void draw() {
			// Fade in animation
			if (id < 2 && alpha < 1) alpha += delta * 3;
			// Alpha can pass 1 during the fade-in, so it is clamped when applied.
			spriteBatch.setColor(1, 1, 1, Math.min(alpha, 1));
			if (size == 0) spriteBatch.draw(pillarR[0], startX, 0);
			else {
				spriteBatch.draw(pillarR[1], startX, 0);
				// The wide pillar is two regions placed side by side that overlap by one pixel.
				spriteBatch.draw(pillarR[3], startX + assets.w(pillarR[1]) - 1, 0);
			}
			spriteBatch.setColor(Color.WHITE);
		}
		
		void setPosition(float x, boolean increment) {
			// With increment, a random gap of 80 to 240 is added after x; for example, from the
			// first pillar's endX of 94 the next pillar starts between 174 and 334.
			startX = x + (increment ? MathUtils.random(80f, 240f) : 0);
			endX = startX + pixelWidth;
		}

		void setSize(int size) {
			// RANDOM picks the narrow pillar with 85% probability and the wide one otherwise.
			if (size == RANDOM) this.size = MathUtils.randomBoolean(0.85f) ? 0 : 1;
			else this.size = size;
			pixelWidth = WIDTH[this.size];
		}
	}	

	public Stick(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		screenShaker = new ScreenShaker(cam);
		firstPlatform = new Platform(0);
		secondPlatform = new Platform(1);
		thirdPlatform = new Platform(2);
		fourthPlatform = new Platform(3);
		
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}

	@SuppressWarnings("unused")
	private void drawDebug() {
		// Enable transparency
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
	
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			spriteBatch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			// The main batch has already ended when this runs, so it is reopened just for the
			// label drawn over the transition.
			assets.font.draw(spriteBatch, "Game Over", 
					0, 400, WIDTH, Align.center, true);
			spriteBatch.end();
		}
	}

	private void gameOver() {
		gameOver = true;
		// Completion of this transition reaches listener.transitionDone, which calls reset and
		// clears gameOver.
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(game.moy);
		manager.load("arcade/stick/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/stick/stickhero_impact.mp3", Sound.class);
		manager.load("arcade/stick/stickhero_stick.mp3", Sound.class);
	}
	
	private void resetStick() {
		stickHeight = 0;
		stickAngle = 0;
		stickActive = false;
		stickGrowing = false;
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Each call loads a step and returns true once every queued asset is ready; until then
		// update keeps routing here.
		if (manager.update()) {
			TextureAtlas atlas = manager.get("arcade/stick/items.atlas", TextureAtlas.class);

			// Load region
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			stickR = atlas.findRegion("stick");
			stickTopR = atlas.findRegion("stickTop");
			Tools.loadArray(atlas, pillarR, "pillar");
			
			// Load Sounds :
			stickhero_impactS = manager.get("arcade/stick/stickhero_impact.mp3", Sound.class);
			stickhero_stickS = manager.get("arcade/stick/stickhero_stick.mp3", Sound.class);
			
			// Load Music :
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			loadingAssets = false;
			game.moy.setSize(0.28f);
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}

	@Override
	public void draw() {
		spriteBatch.setProjectionMatrix(cam.combined);
		spriteBatch.begin();
		// The background is opaque, so blending is switched off only for it.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();
		
		// Draw platforms
		firstPlatform.draw();
		secondPlatform.draw();
		thirdPlatform.draw();
		fourthPlatform.draw();
		

		game.moy.draw(moyX, moyY, delta);
		
		// Draw stick
		if (!reposition) {
		// Drawn from its base at x 86, y 295 with the origin at its bottom-right corner, so
		// stickAngle pivots it on the pillar edge and -90 lays it flat to the right.
		spriteBatch.draw(stickR, STICK_X + 86, 295,
				assets.w(stickR), 0, assets.w(stickR), assets.h(stickR) + stickHeight, 1, 1, stickAngle);
		// The cap is placed at the tip by rotating the height vector; at -90 degrees x becomes 86
		// + stickHeight and y stays 295.
		spriteBatch.draw(stickTopR, STICK_X + 86 + MathUtils.sinDeg(-stickAngle) * stickHeight,
				295 + MathUtils.cosDeg(stickAngle) * stickHeight,
				assets.w(stickTopR), 0, assets.w(stickTopR), assets.h(stickTopR),  1, 1, stickAngle);
		}
		
		game.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		spriteBatch.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions overlay fades out.
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);
		spriteBatch.draw(assets.button_exitR, 412, 600);
		spriteBatch.setColor(1, 1, 1, 1);

		game.drawCoins(-2, 165, false);
		
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		spriteBatch.setColor(1, 1, 1, instrAlpha);
		// Centered near x 245 and scaled by instrAlpha about its own middle, so the overlay grows
		// and shrinks as it fades.
		spriteBatch.draw(instructionsR, 245 - (assets.w(instructionsR) / 2),
				200, assets.w(instructionsR) / 2,
				assets.h(instructionsR) / 2,
				assets.w(instructionsR),
				assets.h(instructionsR), instrAlpha, instrAlpha, 0);
		spriteBatch.setColor(1, 1, 1, 1);
	}

	void leave() {
		// Hands control back to the arcade room through the shared room transition.
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	// Loads when game goes from invisible to visible
	@Override
	public void load() {
		// The overlay is shown and the round reset before asset loading is queued; update then
		// polls loading until it completes.
		game.room = this;
		game.main.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	/**
	 * Rebuilds the pillar row from a narrow pillar at x 10, puts the pet on its middle and clears
	 * every round flag except the instructions state.
	 */
	void reset() {
		// Setup platforms
		firstPlatform.setSize(0);
		firstPlatform.setPosition(10, false);
		secondPlatform.setSize(RANDOM);
		secondPlatform.setPosition(firstPlatform.endX, true);
		thirdPlatform.setSize(RANDOM);
		thirdPlatform.setPosition(secondPlatform.endX, true);
		fourthPlatform.setSize(RANDOM);
		fourthPlatform.setPosition(thirdPlatform.endX, true);
		resetStick();
		gameOver = false;
		walking = false;
		stickTooShort = false;
		reposition = false;
		accY = 0;
		falling = false;
		// 10 + 41 = 51, the same x the reposition slide returns the pet to.
		moyX = MOY_START_X + firstPlatform.startX + 41;
		moyY = 295 + 2;
		game.moy.setIdle();
	}

	// Main
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		
		if (loadingAssets) {
			updateAssets();
		} else {
			// Updates
			screenShaker.update(delta);
			transition.update(delta);
			
			// Update room
			if (instructions || gameOver) {
				// Gameplay is frozen while the overlay or game over is up; only the pet's eyes
				// move.
				game.moy.moveEyesRandomly(delta);
			} else {
				
				// Reposition
				if (reposition) {
					// Slides the pet and all pillars left at 500 px/s until the pet is back at x
					// 51.
					if (moyX > 51) {
						moyX -= delta * 500;
						firstPlatform.startX -= delta * 500;
						secondPlatform.startX -= delta * 500;
						thirdPlatform.startX -= delta * 500;
						fourthPlatform.startX -= delta * 500;
						if (moyX <= 51) {
							// End reposition
							reposition = false;
							// Tweak values
							float diff = 51 - moyX;
							// diff is the last frame's overshoot past 51; adding it back to
							// pillars 2 to 4 leaves the landed pillar's right edge at 94, since
							// targetX = endX - 43 and 51 + 43 = 94.
							moyX = 51;
							secondPlatform.startX += diff;
							thirdPlatform.startX += diff;
							fourthPlatform.startX += diff;
							
							// Shuffle down all platforms
							firstPlatform.copyValuesFrom(secondPlatform);
							// The copies run left to right, so each slot reads its neighbour
							// before that neighbour is overwritten; the fourth slot then gets a
							// new spot past the third.
							secondPlatform.copyValuesFrom(thirdPlatform);
							thirdPlatform.copyValuesFrom(fourthPlatform);
							fourthPlatform.setPosition(thirdPlatform.endX, true);
							fourthPlatform.setSize(RANDOM);
						}
					}
				}
				
				// Tap to grow stick
				if (justTouched && !stickGrowing && !stickActive && !walking
						&& !reposition && !exitCirc.contains(x, y)) {
					// A new stick starts only after the previous one has resolved; !walking also
					// blocks taps while falling, and taps on the exit button are excluded.
					game.playSound(stickhero_stickS, 1);
					stickGrowing = true;
					stickActive = true;
					stickAngle = 0;
					stickHeight = 0;
				}
				
				// Stick growing
				if (stickGrowing) {
					game.moy.eyesFollowPoint(86, stickHeight + 295);
					// Grows at 380 px/s while held; releasing or passing STICK_LENGTH ends growth
					// and stops the growing sound.
					stickHeight += delta * STICK_GROW_SPEED;
					if (!isTouched || stickHeight > STICK_LENGTH) {
						stickGrowing = false;
						stickhero_stickS.stop();
					}
				}
				
				// Walking on stick
				if (walking) {
					if (falling) {
						// walking stays true while falling, so this branch runs every frame until
						// game over.
						game.moy.spine.setAnimation("timber_fall", false);
						accY += delta * GRAVITY;
						moyY -= accY;
						// The !gameOver guard makes the game-over transition start only once.
						if (moyY < -55 && !gameOver) {
							gameOver();
						}
					} else { 
						moyX += delta * WALK_SPEED;
						game.moy.moveEyes(0, 12);
						game.moy.setAnimation("walk", true);
						// Check for falling when walking
						if (tooShort) if (moyX > 86 + 47) {
							// For a short stick, the pet drops just past the pillar edge at x 133
							// (86 + 47).
							stickTooShort = true;
							falling = true;
							game.playSound(assets.timberFallS, 1);
						}
						// For a long stick, the pet walks to the tip at stickHeight + 134 before
						// falling.
						if (tooLong) if (moyX > stickHeight + 7 + 12 + 86 + 29) {
							falling = true;
							game.playSound(assets.timberFallS, 1);
						}
						// On success, the pet stops at targetX and the reposition slide begins.
						if (!tooLong && !tooShort) if (moyX > targetX) {
							  walking = false;
							  game.moy.setIdle();
							  moyX = targetX;
							  reposition = true;
							  resetStick();
						}
					}
				}
					
				
				// Rotate the stick if it is TOO SHORT until it rotates 180 degrees
				if (stickTooShort) {
					// Only a short stick rotates past -90 here, at 450 deg/s down to -180;
					// stickActive is already false, so the tipping step below no longer runs.
					stickAngle -= delta * FALL_ANGLE_SPEED;
					if (stickAngle < -180) stickAngle = -180; 
				}
				
				// Stick falls automatically after stick is done growing
				if (stickActive && !stickGrowing) {
					// Stick fell
					stickAngle -= delta * STICK_ANGLE_SPEED;
					// Tipping runs at 250 deg/s from 0; once it passes -90 the angle is clamped
					// and the landing is judged a single time.
					if (stickAngle < -90) {
						stickAngle = -90;
						stickActive = false;
								
						// Check if stick fell successfully on the next platform
						float checkX = STICK_X + stickHeight + 105;
						// checkX estimates the tip's x position; for example, stickHeight 100
						// gives 205, which counts as a landing on a pillar spanning 174 to 258.
						tooShort = checkX < secondPlatform.startX;
						tooLong = checkX > secondPlatform.endX;
						targetX = secondPlatform.endX - 43;
						// Stick didn't fail
						if (!tooShort && !tooLong) {
							// Rewards are given at the moment of landing, before the pet starts
							// walking.
							screenShaker.rumbleScreen(1, 5);
							game.playSound(stickhero_impactS, 1);
							game.addCoins(5);
							game.playSound(assets.coinS, 1);
							for (int i = 0; i < 5; i++) game.coinArray.add(
									new Coin(game, checkX, 300));
							game.stats.modifyStat(Stats.FUN, 0.1f);
						}
						// Walking starts whatever the outcome; tooShort and tooLong decide where
						// the pet stops or falls.
						walking = true;
					}
				}

			}

			// Back button / Exit
			if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
			
			// Runs on every loaded frame, so the overlay keeps fading out after play is tapped.
			updateInstructions();
		}
	}

	/**
	 * Moves instrAlpha toward 1 or 0 at 2 per second, about half a second end to end. Buttons are
	 * accepted only when alpha is at least 0.95, so taps during the fade do nothing.
	 */
	void updateInstructions() {
		// Fade in/out instructions
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// Input of instructions
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			}
			else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
}
