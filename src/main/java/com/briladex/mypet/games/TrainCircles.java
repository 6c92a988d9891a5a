/*
 * Runs a touch-controlled train mini-game in an 800x480 landscape view. The player's train circles
 * a left track centred on ORIG_X/ORIG_Y, and its speed rises or falls with touches on the right or
 * left of the screen. Rival trains enter from the right and circle a second loop, and any overlap
 * with them ends the round. load() resets state and queues assets, and update() polls the
 * AssetManager until they are ready, then runs the game logic that draw() renders each frame.
 * After a crash, the transition's listener calls reset() once the blackout finishes, which starts
 * a fresh round.
 */
package com.briladex.mypet.games;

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
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ObjectShaker;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Random;

public class TrainCircles extends RoomHandler {
	OrthographicCamera cam = new OrthographicCamera();
	Circle closeCirc = new Circle(332, 65, 60);
	float delta;
	int laps;
	float trainCD;
	float instrAlpha;
	boolean playedHorn;
	AssetManager manager;
	boolean justTouched, isTouched;
	/**
	 * deg is the player's angle on its loop in degrees; it only decreases and is kept roughly
	 * within [-360, 0), so the train moves clockwise.
	 */
	float x, y, deg;
	ObjectShaker shaker;
	Array<TrainCoin> coins = new Array<TrainCoin>();
	Circle exitCirc = new Circle(760, 370, 34);
	Random gen = new Random();
	boolean instructions, gameOver, braking, playedBrake;
	boolean completedLap;
	final static int MUSIC = 10;
	float speed;
	static final String folder = "train";
	static final float ORIG_X = 243, ORIG_Y = 173, RAD = 177;
	/**
	 * Lap counts at which a rival train is added; laps is checked before it is incremented, so 0
	 * adds the first train at the very first crossing.
	 */
	static final int[] SPAWN_TRAIN_LAPS = {0, 4, 8, 13, 15, 20, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80};
	/**
	 * Id of the looping chug sound, or -1 when no loop is playing; update() starts a new loop
	 * whenever it is -1.
	 */
	long chugSound;
	TextureRegion backgroundR, goalR, instructionsR, moyTrainR, speedFastR, speedSlowR, trainR[] = new
			TextureRegion[3];
	Sound brakeS, chugS, crashS, hornS, lapS;
	Array<Train> trains = new Array<Train>();
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int ID) {
			reset();
		}
	};
	Transition transition;
	static final int HEIGHT = 480, WIDTH = 800;
	ShapeRenderer debug;
	Circle moyBound0 = new Circle(), moyBound1 = new Circle();
	Circle playCirc = new Circle(478, 65, 60);
	ParticleEffect smoke, brake0, brake1;

	public TrainCircles(Game game) {
		super(game);
		cam.setToOrtho(false, 800, 480);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		shaker = new ObjectShaker();
		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
		brake0 = new ParticleEffect();
		brake0.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));
		brake1 = new ParticleEffect();
		brake1.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}

	/**
	 * Fills every train's and the player's collision circles in translucent red; blending must be
	 * on for the 0.6 alpha to show.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (Train t: trains) {
			debug.circle(t.bound0.x, t.bound0.y, t.bound0.radius);
			debug.circle(t.bound1.x, t.bound1.y, t.bound1.radius);
		}
		debug.circle(moyBound0.x, moyBound0.y, moyBound0.radius);
		debug.circle(moyBound1.x, moyBound1.y, moyBound1.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * The transition is drawn outside the batch's begin/end pair, and the text goes on top of it.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1.0f);
			a.font.draw(b, "Game Over", 0, 240, 800, Align.center, true);
			b.end();
		}
	}

	/**
	 * Clearing chugSound lets update() start a fresh chug loop in the next round.
	 */
	private void gameOver() {
		gameOver = true;
		shaker.shake(1, 8);
		transition.start(0);
		chugS.stop();
		g.playSound(crashS, 1);
		chugSound = -1;
	}

	/**
	 * Setting loadingAssets makes update() call updateAssets() every frame instead of running the
	 * game.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder + "/brake.mp3", Sound.class);
		manager.load("arcade/" + folder + "/chug.ogg", Sound.class);
		manager.load("arcade/" + folder + "/crash.mp3", Sound.class);
		manager.load("arcade/" + folder + "/horn.mp3", Sound.class);
		manager.load("arcade/" + folder + "/lap.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset is loaded, and only then are
		// regions and sounds looked up.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas t = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = t.findRegion("background");
			instructionsR = t.findRegion("instructions");
			moyTrainR = t.findRegion("moyTrain");
			speedFastR = t.findRegion("speedFast");
			speedSlowR = t.findRegion("speedSlow");
			goalR = t.findRegion("goal");
			Tools.loadArray(t, trainR, "train");
			brakeS = manager.get("arcade/" + folder + "/brake.mp3", Sound.class);
			chugS = manager.get("arcade/" + folder + "/chug.ogg", Sound.class);
			crashS = manager.get("arcade/" + folder + "/crash.mp3", Sound.class);
			hornS = manager.get("arcade/" + folder + "/horn.mp3", Sound.class);
			lapS = manager.get("arcade/" + folder + "/lap.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Clearing the manager unloads everything loadAssets() queued.
		manager.clear();
		a.music.dispose();
	}

	@Override
	public void draw() {
		// While shaking, the camera centre is offset from (400, 240) by the shaker's current
		// offset.
		if (shaker.active) {
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
		}
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn with blending off, as an opaque copy; blending is turned back on
		// for the sprites that follow.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		if (braking) {
			brake0.draw(b);
			brake1.draw(b);
		}
		for (TrainCoin c: coins) {
			c.draw();
		}
		for (Train t: trains) {
			t.draw();
		}
		// The position is the sprite's bottom-left corner on the RAD circle; the origin is its
		// centre, and scaleY -1 flips it.
		b.draw(moyTrainR, ORIG_X + (RAD * MathUtils.cosDeg(deg)), ORIG_Y + (RAD * MathUtils.sinDeg(deg)),
				a.w(moyTrainR) / 2, a.h(moyTrainR) / 2, a.w(moyTrainR), a.h
						(moyTrainR), 1, -1, deg);
		smoke.draw(b);
		g.renderFlyingCoins();
		b.draw(goalR, 19, 200);
		b.draw(speedFastR, 714, 20);
		b.draw(speedSlowR, 21, 20);
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, -64 - 60, false);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) /
					2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
					instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	void leave() {
		chugS.stop();
		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	@Override
	public void load() {
		g.room = this;
		g.main.setOrientation(false);
		reset();
		loadAssets();
	}

	/**
	 * deg -180 is the lap line, so the first frame of play counts lap 0 at once.
	 */
	void reset() {
		instrAlpha = 1;
		instructions = true;
		gameOver = false;
		completedLap = false;
		// Each train's smoke loaded textures of its own, released as the train is dropped.
		for (Train t: trains) {
			t.trainSmoke.dispose();
		}
		trains.clear();
		coins.clear();
		chugSound = -1;
		laps = 0;
		deg = -180;
		smoke.reset();
		brake0.reset();
		brake1.reset();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.xLand;
		y = g.main.yLand;
		if (loadingAssets) {
			updateAssets();
		} else {
			shaker.update(delta);
			if (!instructions && !gameOver) {
				// a touch on the right side speeds up, a touch on the left side brakes
				int upPointer = -1, downPointer = -1;
				// Pointer x is scaled to the 800-wide view; only x > 550 (speed up) and x < 250
				// (brake) count, and the middle strip is ignored.
				for (int i = 0; i < 5; i++) {
					float x = Gdx.input.getX(i) * 800f / Gdx.graphics.getWidth();
					if (Gdx.input.isTouched(i)) {
						if (x > 800 / 2 + 150) {
							upPointer = i;
						} else if (x < 800 / 2 - 150) {
							downPointer = i;
						}
					}
				}
				braking = false;
				// Accelerating needs a right touch and no left touch; speed climbs 160 per second
				// up to 120.
				if (upPointer > -1 && downPointer == -1 && speed < 120) {
					if (!playedHorn) {
						playedHorn = true;
						playedBrake = false;
						g.playSound(hornS, 1);
					}
					speed += delta * 160;
					if (speed > 120) {
						speed = 120;
					}
				} else if (downPointer > -1 && upPointer == -1) {
					braking = true;
					if (speed > 15) {
						if (!playedBrake) {
							playedBrake = true;
							playedHorn = false;
							g.playSound(brakeS, 1);
						}
						speed -= delta * 160;
						if (speed < 15) {
							speed = 15;
						}
					}
				}
				// With no touch, speed drifts back to 40, falling at 240 per second and rising at
				// 160 per second.
				if (downPointer == -1 && upPointer == -1) {
					playedHorn = false;
					playedBrake = false;
					if (speed > 40) {
						speed -= 1.5f * delta * 160;
						if (speed < 40) {
							speed = 40;
						}
					} else if (speed < 40) {
						speed += delta * 160;
						if (speed > 40) {
							speed = 40;
						}
					}
				}
				if (g.soundOn && chugSound == -1) {
					chugSound = chugS.loop(0.4f);
				}
				if (chugSound > -1) {
					// Pitch is 1 at speed 40; at 120 it is (80/180)+1 ≈ 1.44, and at 15 it is
					// about 0.86.
					chugS.setPitch(chugSound, ((speed - 40) / 180) + 1);
				}
				// Speed is in degrees per second, so at 40 one lap of 360° takes 9 seconds.
				deg -= speed * delta;
				if (deg < -360) {
					deg += 360;
				}
				// The two player hit circles sit 7° ahead and 5° behind the current angle; half
				// the sprite size is added to move from its corner to its centre.
				moyBound0.set(ORIG_X + (RAD * MathUtils.cosDeg(deg + 7)) + a.w(moyTrainR) / 2,
						ORIG_Y + (RAD * MathUtils.sinDeg(deg + 7)) + a.h(moyTrainR) / 2, 20);
				moyBound1.set(ORIG_X + (RAD * MathUtils.cosDeg(deg - 5)) + a.w(moyTrainR) / 2,
						ORIG_Y + (RAD * MathUtils.sinDeg(deg - 5)) + a.h(moyTrainR) / 2, 20);
				smoke.setPosition(ORIG_X + (RAD * MathUtils.cosDeg(deg - 6)) + a.w(moyTrainR) / 2,
						ORIG_Y + (RAD * MathUtils.sinDeg(deg - 6)) + a.h(moyTrainR) / 2);
				smoke.update(delta);
				// brake0 sits just inside the track (radius 160) and brake1 just outside it (RAD +
				// 18), both 10° behind the player.
				brake0.setPosition(ORIG_X + (160 * MathUtils.cosDeg(deg - 10)) + a.w(moyTrainR) / 2,
						ORIG_Y + (160 * MathUtils.sinDeg(deg - 10)) + a.h(moyTrainR) / 2);
				brake1.setPosition(ORIG_X + ((RAD + 18) * MathUtils.cosDeg(deg - 10)) + a.w(moyTrainR) / 2,
						ORIG_Y + ((RAD + 18) * MathUtils.sinDeg(deg - 10)) + a.h(moyTrainR) / 2);
				brake0.update(delta);
				brake1.update(delta);
				// A lap counts once deg drops below -180; completedLap blocks repeats until deg
				// passes -90 after wrapping, e.g. -180 → -360 → 0 → -90 → -180.
				if (deg < -180 && !completedLap) {
					completedLap = true;
					if (Tools.arrayContainsValue(SPAWN_TRAIN_LAPS, laps)) {
						trains.add(new Train());
					}
					// The lap sound is skipped for lap 0, the crossing at the start of the round.
					if (laps > 0) {
						g.playSound(lapS, 0.5f);
					}
					laps++;
					// Coins are placed along the track from 210°, each one 30–60° further on.
					float l = 180 + 30;
					for (int i = 0; i < MathUtils.random(1, 5); i++) {
						coins.add(new TrainCoin(l));
						l += MathUtils.random(30f, 60f);
					}
				}
				// Iterating backwards keeps removeIndex from skipping the next coin.
				for (int i = coins.size - 1; i >= 0; i--) {
					TrainCoin c = coins.get(i);
					c.update();
					if (c.collected) {
						coins.removeIndex(i);
					}
				}
				if (deg > -90 && completedLap) {
					completedLap = false;
				}
				for (Train t: trains) {
					t.update();
				}
			}
			transition.update(delta);
			// The exit button only works once the instructions have been dismissed.
			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			updateInstructions();
		}
	}

	/**
	 * Alpha fades at 2 per second, and touches count only once it is at least 0.95, so taps during
	 * the fade are ignored.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1) {
					instrAlpha = 1;
				}
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0) {
					instrAlpha = 0;
				}
			}
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	/**
	 * A coin on the player's track; it is collected when it touches the player's rear hit circle.
	 */
	class TrainCoin {
		Circle bounds;
		float alpha;
		boolean collected;

		TrainCoin(float angle) {
			bounds = new Circle();
			// The circle is centred on the given angle at radius RAD around (264, 216.5), with
			// radius 30 for overlap tests.
			bounds.set(264 + (RAD * MathUtils.cosDeg(angle)), 216.5f +
					(RAD * MathUtils.sinDeg(angle)), 30);
		}

		void draw() {
			// alpha may go past 1 in update(), so it is clamped here.
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(a.coinR[0], bounds.x, bounds.y, false, false, 1, 0);
			b.setColor(Color.WHITE);
		}

		void update() {
			if (alpha < 1) {
				alpha += delta * 3;
			}
			// Each coin is collected at most once, because update() removes it from coins in the
			// same frame collected is set.
			if (Intersector.overlaps(bounds, moyBound1)) {
				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS, 0.7f);
				g.stats.modifyStat(Stats.FUN, 0.05f);
				for (int i = 0; i < 5; i++) {
					// Five flying coins are added for the animation drawn by renderFlyingCoins().
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
				}
			}
		}
	}

	/**
	 * A rival train that slides in from the right edge and then circles the right-hand loop
	 * centred at (531, 175).
	 */
	class Train {
		boolean inLoop, clockWise;
		int type;
		float posX, posY, deg, speed, origX = 531, origY = 175, rad = 177;
		ParticleEffect trainSmoke;
		Circle bound0 = new Circle();
		Circle bound1 = new Circle();

		Train() {
			trainSmoke = new ParticleEffect();
			trainSmoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
			clockWise = MathUtils.randomBoolean();
			// The train starts at x 850, past the 800-wide view; posY matches where its loop angle
			// lands. For clockwise, deg -90 gives 175 − 177 = -2. For counterclockwise, deg -270
			// gives 175 + 177 = 352.
			posX = 850;
			posY = clockWise ? -2 : 352;
			type = MathUtils.random(2);
			deg = clockWise ? -90 : -270;
			// speed is in degrees per second on the loop and doubled as pixels per second while
			// entering; the first train of a round gets a slower 15–35.
			speed = MathUtils.random(15f, 110f);
			if (trains.size == 0) {
				speed = MathUtils.random(15f, 35f);
			}
		}

		void draw() {
			b.draw(trainR[type], posX, posY, a.w(trainR[type]) / 2, a.h(trainR[type]) / 2,
					a.w(trainR[type]), a.h(trainR[type]), 1, clockWise ? -1 : 1, deg);
			trainSmoke.draw(b, delta);
		}

		/**
		 * Collisions are only tested inside the loop, because bound0 and bound1 are set only
		 * there.
		 */
		void update() {
			if (!inLoop) {
				posX -= delta * 2 * speed;
				trainSmoke.setPosition(posX + a.w(trainR[type]) / 2 - 8, posY + a.h(trainR[type]) /
						2);
				// The train snaps to x 531, which equals origX + rad·cos(deg) at its starting
				// angle, so the switch to circling has no jump.
				if (posX < origX) {
					posX = origX;
					inLoop = true;
				}
			} else {
				// Clockwise trains lower deg and counterclockwise ones raise it, matching the
				// y-flip used in draw().
				deg += delta * speed * (clockWise ? -1 : 1);
				posX = origX + (rad * MathUtils.cosDeg(deg));
				posY = origY + (rad * MathUtils.sinDeg(deg));
				bound0.set(origX + (rad * MathUtils.cosDeg(deg - 6)) + a.w(trainR[type]) / 2,
						origY + (rad * MathUtils.sinDeg(deg - 6)) + a.h(trainR[type]) / 2, 19);
				bound1.set(origX + (rad * MathUtils.cosDeg(deg + 5)) + a.w(trainR[type]) / 2,
						origY + (rad * MathUtils.sinDeg(deg + 5)) + a.h(trainR[type]) / 2, 19);
				trainSmoke.setPosition(origX + ((rad) * MathUtils.cosDeg(deg + (clockWise ? -3 : 4))) +
						a.w(trainR[type]) / 2, origY + ((rad) * MathUtils.sinDeg(deg + (clockWise ? -3 : 4)))
						+ a.h(trainR[type]) / 2);
				// Any overlap between one of the train's circles and one of the player's ends the
				// round.
				if (Intersector.overlaps(bound0, moyBound0)
						|| Intersector.overlaps(bound0, moyBound1)
						|| Intersector.overlaps(bound1, moyBound0)
						|| Intersector.overlaps(bound1, moyBound1)) {
					gameOver();
				}
			}
		}
	}
}
