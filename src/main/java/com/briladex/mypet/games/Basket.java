package com.briladex.mypet.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ObjectShaker;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

/**
 * Basketball throws. The player drags back from anywhere and lets go, like pulling a slingshot;
 * the dots show the path the ball will take. Moy's "basket" animation throws it (Moy.onEvent
 * calls throwBall). A basket counts one and pays one coin, then Moy moves to a new spot; a ball
 * that lands without going in ends the round. The hoop and ball behave as in Outdoor.
 */
public class Basket extends RoomHandler {

	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 3;
	static final String folder = "basket";
	static final float GROUND = 170;
	/** A drag of 100 gives a throw of 500 per second. */
	static final float THROW_SCALE = 5, MAX_THROW = 1200, MIN_THROW = 150;
	/** Outdoor's gravity, 25 per frame at 60 fps. */
	static final float GRAVITY = 25 * 60;
	static final int DOTS = 12;

	TextureRegion backgroundR;
	TextureRegion instructionsR;

	boolean gameOver;
	boolean instructions;
	float delta;
	float instrAlpha;
	int score, record;

	/** While aiming, the ball waits in Moy's hands; throwing waits for the animation's event. */
	boolean aiming, throwing, thrown;
	float aimX, aimY, moyX;
	Vector2 throwVel = new Vector2();

	float basketGoalX = 60, basketGoalY = 392;
	Circle basketGoalLeft = new Circle(basketGoalX, basketGoalY, 5);
	Circle basketGoalRight = new Circle(basketGoalX + 70, basketGoalY, 5);
	Rectangle basketGoalBottom = new Rectangle(basketGoalX + 8, basketGoalY - 15, 47, 10);
	ObjectShaker hoopShaker = new ObjectShaker();
	Ball ball = new Ball();

	Circle exitCirc = new Circle(443, 660, 34);
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	/**
	 * When the transition finishes, the room resets so a new round can start.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) {
			reset();
		}
	};
	OrthographicCamera cam;
	AssetManager manager;
	Transition transition;

	boolean isTouched;
	boolean justTouched;
	float x, y;

	public Basket(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = new AssetManager();

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);

		record = game.prefs.getInteger("basketRecord");
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game Over", 0, 400, WIDTH, Align.center, true);
			b.end();
		}
	}

	/**
	 * gameOver stays true until the transition's listener calls reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("basketRecord", score);
		}
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			loadingAssets = false;
			g.moy.setSize(0.36f);
			g.moy.setIdle();
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		a.music.dispose();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Pole, board, net and hoop sit as in Outdoor; the ball passes between board and net.
		b.draw(a.basketPoleR, basketGoalX - 38, basketGoalY - 180);
		b.draw(a.basketBoardR, basketGoalX - 34, basketGoalY - 9);
		g.moy.draw(moyX, GROUND, delta);
		ball.draw();
		b.draw(a.basketNetR, basketGoalX - 2 + hoopShaker.x, basketGoalY - 44 + hoopShaker.y);
		b.draw(a.basketHoopR, basketGoalX - 9 + hoopShaker.x, basketGoalY - 6 + hoopShaker.y);

		if (aiming) drawDots();

		g.renderFlyingCoins();

		b.draw(a.basketBallFriendR, 5, 7);
		b.draw(a.gameRecordR, 440, 7);
		a.font.getData().setScale(0.65f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, Integer.toString(score), -18, 52, 200, Align.center, true);
		a.font.draw(b, Integer.toString(record), 225, 52, 200, Align.right, true);

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(-2, 165, false);
	}

	/**
	 * The ball's place every 0.06 s of its flight, fading along the path.
	 */
	void drawDots() {
		for (int i = 1; i <= DOTS; i++) {
			float t = i * 0.06f;
			b.setColor(1, 1, 1, 1 - (i - 1) / (float)DOTS);
			m.drawTexture(a.basketDotR, ball.bounds.x + throwVel.x * t,
					ball.bounds.y + throwVel.y * t - GRAVITY / 2 * t * t, false, false, 1, 0);
		}
		b.setColor(1, 1, 1, 1);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	void leave() {
		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	@Override
	public void load() {
		g.room = this;
		g.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	/**
	 * Moy takes a new spot on the right with the ball in his hands.
	 */
	void newSpot() {
		moyX = MathUtils.random(250, 420);
		ball.hold();
		aiming = false;
		throwing = false;
		thrown = false;
	}

	void reset() {
		gameOver = false;
		score = 0;
		g.moy.setIdle();
		newSpot();
	}

	/**
	 * Called by Moy.onEvent on the "basket" event of his throw animation: the ball leaves his
	 * hands with the aimed speed.
	 */
	public void throwBall() {
		if (!throwing) return;
		throwing = false;
		thrown = true;
		ball.held = false;
		ball.velX = throwVel.x;
		ball.velY = throwVel.y;
		ball.rotSpd = -ball.velX * 0.2f;
		g.playSound(a.basketS[MathUtils.random(2)], 1);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.x;
		y = g.main.y;

		if (loadingAssets) {
			updateAssets();
		} else {
			transition.update(delta);
			hoopShaker.update(delta);
			// Input is read before updateInstructions, so the tap that closes the instructions
			// does not also start aiming.
			updateInput();
			if (!ball.held) ball.update();
			g.moy.eyesFollowPoint(ball.bounds.x, ball.bounds.y);
			updateInstructions();
		}
	}

	void updateInput() {
		if (instructions) return;
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (ball.held && !throwing && !gameOver) {
				aiming = true;
				aimX = x;
				aimY = y;
				throwVel.set(0, 0);
			}
		}
		if (!aiming) return;
		// Pulling back throws forward, limited to MAX_THROW.
		throwVel.set((aimX - x) * THROW_SCALE, (aimY - y) * THROW_SCALE).limit(MAX_THROW);
		if (isTouched) return;
		aiming = false;
		// A tap or a short drag throws nothing.
		if (throwVel.len() < MIN_THROW) return;
		throwing = true;
		g.moy.spine.setAnimation("basket", false);
		g.moy.queueIdle();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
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
	 * Outdoor's ball: gravity, walls at the screen edges, bounces on the ground, the two rim
	 * circles and the scoring strip between them.
	 */
	class Ball {
		Circle bounds = new Circle(0, 0, 21);
		float rot, rotSpd, velY, velX, bouncedLeftT, bouncedRightT;
		boolean held, scored, ableToScore;

		void draw() {
			TextureRegion r = a.basketBallR[g.outdoor.ball];
			b.draw(r, bounds.x - a.w(r) / 2, bounds.y - a.h(r) / 2, a.w(r) / 2, a.h(r) / 2, a.w(r), a.h(r), 1, 1, rot);
		}

		/** In Moy's hands, above his head. */
		void hold() {
			held = true;
			scored = false;
			ableToScore = false;
			velX = velY = rotSpd = 0;
			bounds.setPosition(moyX, GROUND + 80);
		}

		void update() {
			rot += rotSpd * delta * 10;
			bounds.x += velX * delta;
			bounds.y += velY * delta;
			velY -= delta * GRAVITY;

			if (bounds.x > WIDTH - bounds.radius) {
				velX *= -0.8f;
				rotSpd *= -0.5f;
				bounds.x = WIDTH - bounds.radius;
			}
			if (bounds.x < bounds.radius) {
				velX *= -0.8f;
				rotSpd *= -0.5f;
				bounds.x = bounds.radius;
			}

			if (bounds.y < GROUND + bounds.radius) {
				// The first landing of a throw decides it: in, Moy moves on; out, the round ends.
				if (thrown) {
					thrown = false;
					if (scored) {
						g.playSound(a.boingS[MathUtils.random(3)], 0.3f);
						newSpot();
						return;
					}
					g.playSound(a.ouchS, 1);
					gameOver();
				}
				if (velY < -80) g.playSound(a.boingS[MathUtils.random(3)], 0.3f);
				velY *= velY < -400 ? -0.7f : -0.5f;
				velX *= 0.7f;
				bounds.y = GROUND + bounds.radius;
				rotSpd = -velX * 0.2f;
				if (velY < 80) {
					velY = 0;
				}
			}

			bouncedLeftT -= delta;
			if (Intersector.overlaps(bounds, basketGoalLeft) && bouncedLeftT < 0) {
				bouncedLeftT = 0.15f;
				hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
				if (Math.abs(velX) < 120 && velY < 0)
					velX += velX > 0 ? 120 : -120;
				if (velX > 0) {
					velX *= bounds.x > basketGoalLeft.x ? 0.3f : -0.6f;
				} else {
					velX *= bounds.x > basketGoalLeft.x ? -0.3f : 0.6f;
				}
				velY *= -0.3f;
			}

			bouncedRightT -= delta;
			if (Intersector.overlaps(bounds, basketGoalRight) && bouncedRightT < 0) {
				bouncedRightT = 0.15f;
				hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
				if (Math.abs(velX) < 120 && velY < 0)
					velX += velX > 0 ? 120 : -120;
				if (velX < 0) {
					velX *= bounds.x > basketGoalRight.x ? -0.6f : 0.3f;
				} else {
					velX *= bounds.x > basketGoalRight.x ? 0.6f : -0.3f;
				}
				velY *= -0.3f;
			}

			// Only a ball that has been above the rim can go in, so one thrown up through the net
			// does not count.
			if (bounds.y > basketGoalY + 6) ableToScore = true;
			if (Intersector.overlaps(bounds, basketGoalBottom) && ableToScore && !scored && thrown) {
				scored = true;
				score++;
				g.addCoins(1);
				g.coinArray.add(new Coin(g, bounds.x, bounds.y));
				g.stats.modifyStat(Stats.FUN, 0.02f);
				g.playSound(a.coinS, 0.5f);
				g.playSound(a.basketball_netS, 1);
			}
		}
	}
}
