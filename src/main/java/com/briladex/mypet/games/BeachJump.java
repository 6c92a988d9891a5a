/*
 * A portrait arcade mini-game in which the pet rides a spinning ball and, on a touch, jumps off
 * along its facing direction to land on another ball. load shows the instructions, builds the
 * first balls and queues assets. update polls loading until done, then runs ball spin, jump
 * flight, landing and downward scrolling. Leaving the screen ends the run: gameOver starts the
 * transition, and its listener calls reset when it finishes. moyBall, moyBounds, moyRotation,
 * nextBallY and yToMoveDown are shared state between update, reset and the inner Ball and
 * BeachCoin classes.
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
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

import java.util.Random;

public class BeachJump extends RoomHandler {
	
	static final boolean PORTRAIT = true;
	/**
	 * MUSIC is the number placed into the music file path, giving "music/music5.mp3".
	 */
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 5;
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	boolean justTouched, isTouched, gameOver, flipMoy, moyFlying, instructions;
	TextureRegion backgroundR, instructionsR ;
	TextureRegion[] ballR = new TextureRegion[3];
	/**
	 * nextBallY is the y the next Ball will take, and each Ball constructor pushes it further up.
	 * yToMoveDown is how much scrolling is still owed after a landing.
	 */
	float x, y, delta, instrAlpha, timePlayed, yToMoveDown, nextBallY, 
		moyRotation, flyDeg;
	/**
	 * Touch areas in camera units: play and close on the instructions panel, and the exit button.
	 */
	Circle playCirc = new Circle(312, 245, 60),
			closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(443, 632, 34);
	Array<Ball> balls = new Array<Ball>();
	Ball moyBall;
	Circle moyBounds = new Circle();
	Transition transition;
	/**
	 * Counts balls built since the last reset; its parity decides which balls carry coins.
	 */
	static int ballsMade;
	Random gen = new Random();
	Sound beach_impactS, beach_jumpS;
	
	public BeachJump(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
		
		moyBounds.radius = 10;
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			spriteBatch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1f);
			assets.font.draw(spriteBatch, "Game Over", 0, 400, WIDTH, Align.center, true);
			spriteBatch.end();
		}
	}
	
	/**
	 * Only flags the end and starts the transition; the restart itself happens in the listener's
	 * reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	/**
	 * Only queues files; updateAssets then polls the manager each frame while loadingAssets is
	 * true.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(game.moy);

		manager.load("arcade/beachJump/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/beachJump/beach_impact.mp3", Sound.class);
		manager.load("arcade/beachJump/beach_jump.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset is loaded, so the atlas
		// regions and sounds are fetched only then.
		if(manager.update()) {
			TextureAtlas atlas = manager.get("arcade/beachJump/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			Tools.loadArray(atlas, ballR, "ball");
			
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			beach_impactS = manager.get("arcade/beachJump/beach_impact.mp3", Sound.class);
			beach_jumpS = manager.get("arcade/beachJump/beach_jump.mp3", Sound.class);
			loadingAssets = false;
			game.moy.setSize(0.3f);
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
		// Blending is off just for the background, then back on for balls, pet and UI.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();
		for(Ball ball : balls) {
			ball.draw();
		}
		// The spine root takes the same angle used to place the pet, so it stands on the ball with
		// its feet toward the centre.
		game.moy.spine.setRotation(moyRotation, "root");
		game.moy.draw(moyBounds.x, moyBounds.y, delta);
		game.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		
		spriteBatch.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		spriteBatch.setColor(1, 1, 1, 1f - instrAlpha);
		spriteBatch.draw(assets.button_exitR, 412, 600);
		spriteBatch.setColor(1, 1, 1, 1);
		
		game.drawCoins(-2, 165, false);
	}
	
	void drawInstructions() {
		if(instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			// Scaled by instrAlpha about its centre, so the panel grows while it fades in.
			spriteBatch.draw(instructionsR, 245f - assets.w(instructionsR) / 2f, 200f, 
					assets.w(instructionsR) / 2f, assets.h(instructionsR) / 2f,
					assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}

	void leave() {
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
	}
	
	@Override
	public void load() {
		game.room = this;
		game.main.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}
	
	/**
	 * Builds three balls from y 120, each raising nextBallY by 330–420, e.g. 120, 495, 870.
	 * moyRotation is kept from the last run.
	 */
	void reset() {
		ballsMade = 0;
		timePlayed = 0;
		nextBallY = 120f;
		gameOver = false;
		balls.clear();
		for(int i = 0; i < 3; i++) {
			balls.add(new Ball(this, nextBallY));
		}
		moyBall = balls.get(0);
		// The offset 90·size plus moyBounds' radius of 10 equals the ball radius 100·size, so the
		// pet circle touches the ball's rim.
		moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation + 90) * moyBall.size * 90;
		moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation + 90) * moyBall.size * 90;
		moyFlying = false;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		Main main = game.main;
		isTouched = main.isTouched;
		justTouched = main.justTouched;
		x = main.x;
		y = main.y;
		
		if(loadingAssets) {
			updateAssets();
		} else {
			transition.update(delta);
			game.moy.moveEyesRandomly(delta);
			if(!moyFlying) {
				// While riding, the pet turns by the ball's per-frame rotation, so it stays on the
				// same point of the surface.
				moyRotation += moyBall.actualRotationSpd;
				moyBounds.x = moyBall.bounds.x + MathUtils.cosDeg(moyRotation + 90) * moyBall.size * 90;
				moyBounds.y = moyBall.bounds.y + MathUtils.sinDeg(moyRotation + 90) * moyBall.size * 90;
			}
			
			for(Ball ball : balls) {
				ball.update();
			}
			
			if(!gameOver && !instructions) {
				timePlayed += delta;
				// A jump needs a touch away from exit, no pending scroll and no flight in
				// progress. flyDeg fixes the launch direction.
				if(justTouched && yToMoveDown <= 0 && !moyFlying && !exitCirc.contains(x, y)) {
					moyFlying = true;
					game.playSound(beach_jumpS, 1);
					flipMoy = true;
					flyDeg = moyRotation;
				}
				
				// scroll the balls down after a landing, recycling those that leave the screen
				if(yToMoveDown > 0) {
					// Scrolls 650 units per second. nextBallY moves too, so new balls keep their
					// spacing. The loop runs backwards because removeIndex shifts later entries,
					// and the appended ball sits past the current index.
					float dist = 650 * delta;
					yToMoveDown -= dist;
					nextBallY -= dist;
					for(int i = balls.size - 1; i >= 0; i--) {
						balls.get(i).bounds.y -= dist;
						if(balls.get(i).bounds.y < -120f) {
							balls.removeIndex(i);
							balls.add(new Ball(this, nextBallY));
						}
					}
				}
				
				if(moyFlying) {
					if(flipMoy) {
						// Flips the pet 180° past the launch angle at 550°/s, clamped there; at 60
						// fps that is about 9° per frame, roughly 20 frames.
						if(moyRotation < flyDeg + 180) {
							moyRotation += delta * 550;
							if(moyRotation > flyDeg + 180) {
								moyRotation = flyDeg + 180;
								flipMoy = false;
							}
						}
					}
					// Flight is a straight line at 420 units/s along the outward direction at
					// launch.
					moyBounds.x += MathUtils.cosDeg(flyDeg + 90) * delta * 420;
					moyBounds.y += MathUtils.sinDeg(flyDeg + 90) * delta * 420;
					
					if(!gameOver) {
						// The margin of 62 (42 + 20) lets the pet leave the visible area fully
						// before the run ends.
						if(moyBounds.x > WIDTH + 42 + 20 || moyBounds.x < -42 - 20) {
							gameOver();
						} else {
							if(moyBounds.y < -42 - 20 || moyBounds.y > HEIGHT + 42 + 20) {
								gameOver();
							}
						}
					}
					for(Ball ball : balls) {
						// Lands on any ball but the one left. The scroll owed is the height gap,
						// e.g. 495 − 120 = 375, which brings the new ball to the old one's height.
						// The angle is reset from the ball centre to the pet, minus 90, to match
						// the rotation + 90 placement.
						if(ball != moyBall && Intersector.overlaps(moyBounds, ball.bounds)) {
							moyFlying = false;
							game.playSound(beach_impactS, 1);
							yToMoveDown += ball.bounds.y - moyBall.bounds.y;
							moyRotation = Tools.getAngle(ball.bounds.x, ball.bounds.y, moyBounds.x, moyBounds.y) - 90;
							moyBall = ball;
							break;
						}
					}
				}
			}
			
			// Exit works during game over too; only the instructions block it.
			if(justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			
			updateInstructions();
		}
	}
	
	/**
	 * instrAlpha moves at 2 per second, a full fade in 0.5 s. The buttons answer only at 0.95 or
	 * above, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if(instructions) {
			if(instrAlpha < 1) {
				instrAlpha += delta * 2;
				if(instrAlpha > 1) {
					instrAlpha = 1;
				}
			}
		}
		if(!instructions) {
			if(instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if(instrAlpha < 0) {
					instrAlpha = 0;
				}
			}
		}
		
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x, y)) {
				instructions = false;
			} else if(closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	/**
	 * x is random in 130–350. Spin speed is 0.7–1.3 with a random sign, multiplied by 1 +
	 * timePlayed/80, capped at 3×: double at 80 s, triple from 160 s.
	 */
	class Ball {
		int texture;
		float rotation, size, rotationSpd, actualRotationSpd;
		Circle bounds = new Circle();
		Array<BeachCoin> coins = new Array<BeachCoin>();
		Ball(BeachJump beachJump, float y) {
			ballsMade++;
			bounds.x = MathUtils.random(130, 350);
			bounds.y = y;
			beachJump.nextBallY += MathUtils.random(330f, 420f);
			size = MathUtils.random(0.85f, 1.1f);
			bounds.radius = 100f * size;
			
			texture = MathUtils.random(0, 2);
			// every second ball gets a ring of coins
			if(ballsMade % 2 == 0) {
				// Seven coins spaced 51.42857°, about 360/7, ring the ball.
				for(int i = 0; i < 7; i++) {
					coins.add(new BeachCoin(beachJump, bounds.x, bounds.y, i * 51.42857f, bounds.radius)); 
				}
			}
			rotationSpd = MathUtils.random(0.7f, 1.3f) * (MathUtils.randomBoolean() ? 1 : -1);
			rotationSpd *= 1 + Math.min(beachJump.timePlayed / 80f, 2);
		}
		
		void draw() {
			main.drawTexture(ballR[texture], bounds.x, bounds.y, false, false, size, rotation);
			for(BeachCoin coin : coins) {
				coin.draw();
			}
		}
		
		void update() {
			// actualRotationSpd is degrees for this frame (80 °/s per unit of rotationSpd). The
			// pet and coins reuse it, so update must run before they read it. rotation is then
			// wrapped into 0–360.
			actualRotationSpd = rotationSpd * delta * 80;
			rotation += actualRotationSpd;
			if(rotation > 360) rotation -= 360;
			if(rotation < 0) rotation += 360;
			for(int i = coins.size - 1; i >= 0; i--) {
				BeachCoin coin = coins.get(i);
				coin.update(bounds.y, actualRotationSpd);
				if(coin.collected) {
					coins.removeIndex(i);
				}
			}
		}
		
	}
	
	/**
	 * Each coin orbits at the ball radius plus 25. origX is fixed because balls move only
	 * vertically, and origY is refreshed from the ball on each update.
	 */
	class BeachCoin {
		boolean collected;
		int coinFrame;
		float origX, origY, rotation, ballRadius, coinTime;
		Circle bounds;
		BeachCoin(BeachJump beachJump, float x, float y, float rotation, float radius) {
			bounds = new Circle();
			this.rotation = rotation;
			ballRadius = radius + 25;
			bounds.radius = 35;
			this.origX = x;
			origY = y;
			bounds.x = origX + MathUtils.cosDeg(rotation) * ballRadius;
			bounds.y = origY + MathUtils.sinDeg(rotation) * ballRadius;
		}
		void draw() {
			main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 0.8f, rotation - 90);
		}
		void update(float y, float rotationSpd) {
			origY = y;
			// Coins turn at −0.3 times the ball's spin: opposite direction and slower.
			rotation += rotationSpd * -0.3f;
			// The overlap is checked whether the pet is riding or flying. A hit gives one coin,
			// five flying Coin effects, a sound and 0.05 FUN. The parent Ball then removes the
			// coin.
			if(Intersector.overlaps(bounds, moyBounds)) {
				game.addCoins(1);
				for(int index = 0; index < 5; index++) {
					game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
				}
				game.playSound(assets.coinS, 1);
				game.stats.modifyStat(Stats.FUN, 0.05f);
				collected = true;
			}
			bounds.x = origX + MathUtils.cosDeg(rotation) * ballRadius;
			bounds.y = origY + MathUtils.sinDeg(rotation) * ballRadius;
			coinTime += delta;
			// Steps one of 20 frames (0–19) every 0.04 s, one full cycle per 0.8 s.
			if(coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if(coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}
	}
	
	/**
	 * Resets the run when the transition reports done; the value passed in is not used.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) {
			reset();
		}
	};
}
