/*
 * Runs a falling-crate minigame in which the pet walks and climbs on crates stacking up in six
 * 80-pixel lanes of a 480x800 view, picking up the coins that fall with them. Each frame, update()
 * first polls the AssetManager until the atlas, impact sound and music are in. After that it ticks
 * the spawn timer, scrolls the shared height offset, moves the pet through its foot rectangle and
 * then advances every Box and BoxCoin. The inner classes read the room's delta, fallMultiplier,
 * groundY and height directly, so they must only be updated from inside update(). load() must run
 * before update() and draw(). A game over starts the transition, and its listener calls reset()
 * for a new round.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.PooledParticle;
import com.briladex.mypet.utils.ScreenShaker;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Random;

public class Boxes extends RoomHandler {

	/**
	 * height is the vertical scroll added to every world y when drawing; heightTarget is where it
	 * is easing to, and moyAcc is the pet's fall speed.
	 */
	float moyAcc, gameTime, groundY, height, heightTarget, fallMultiplier, spawnCD;
	int crates, record;
	Sound crate_impactS;
	boolean isTouched, justTouched, climbing, started, gameOver;
	boolean instructions;
	/**
	 * Two crate looks; each Box picks one at random through its type field.
	 */
	TextureRegion[] crateR = new TextureRegion[2];
	Array<Box> boxes;
	Array<BoxCoin> coins;
	Array<PooledParticle> particles;
	/**
	 * Pool of lane indices still to be filled in the current layer. It holds each lane 0..5 twice,
	 * so every lane gets two crates (two rows of 80) before a refill.
	 */
	Array<Integer> possibleCrateLoc;

	Random gen;
	ParticleEffectPool fxPool;
	ScreenShaker shaker;
	Circle playCirc, closeCirc, exitCirc;
	Rectangle leftBound, rightBound, groundBound, hurtBound;
	float instrAlpha;
	ShapeRenderer debug;
	Transition transition;
	AssetManager manager;
	TextureRegion backgroundR, groundR, instructionsR;
	
	static final int MUSIC = 3;
	float x, y, delta;
	OrthographicCamera cam;
	/**
	 * Runs reset() whatever status the transition reports, so the round restarts once the
	 * game-over transition finishes.
	 */
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int status) {
			reset();
		}
	};
	
	public Boxes(Game g) {
		super(g);
		gen = new Random();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		shaker = new ScreenShaker(cam);
		leftBound = new Rectangle();
		rightBound = new Rectangle();
		groundBound = new Rectangle();
		hurtBound = new Rectangle();
		debug = new ShapeRenderer();
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(443, 632, 34);
		boxes = new Array<Box>();
		coins = new Array<BoxCoin>();
		particles = new Array<PooledParticle>();
		possibleCrateLoc = new Array<Integer>();
		manager = new AssetManager();
		ParticleEffect fx = new ParticleEffect();
		fx.load(Gdx.files.internal("particles/crateSmoke"), Gdx.files.internal("particles"));
		fxPool = new ParticleEffectPool(fx, 5, 30);
		record = g.prefs.getInteger("crateRecord");
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}

	/**
	 * Runs after the main batch has ended; the "Game Over" text opens its own batch pass and is
	 * shown only while gameOver is set.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game Over", 0, 400, 480, Align.center, true);

			b.end();
		}
	}

	/**
	 * Also stops movement and crate updates, because update() only runs them while gameOver is
	 * false.
	 */
	private void gameOver() {
		if (crates > record) {
			record = crates;
			g.prefs.putInteger("crateRecord", crates);
		}
		g.playSound(a.ouchS, 1);
		g.moy.setIdle();
		gameOver = true;
		transition.start(0);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		manager.load("arcade/boxes/items.atlas", TextureAtlas.class);
		manager.load("arcade/boxes/crateImpact.mp3", Sound.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
	}

	/**
	 * getProgress is read before update() so the loading screen shows the fraction already done;
	 * regions are fetched only once update() reports that every queued asset is loaded.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("arcade/boxes/items.atlas", TextureAtlas.class);
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");
			Tools.loadArray(atlas, crateR, "crate");
			crate_impactS = manager.get("arcade/boxes/crateImpact.mp3", Sound.class);
			loadingAssets = false;
			g.moy.setSize(0.35f);
		}
	}

	/**
	 * Only crates in the same lane count, and a box never matches itself.
	 */
	Box checkBoxCollision(Box box) {
		for (Box t : boxes) {
			if (t != box && box.tileX == t.tileX && Intersector.overlaps(t.bounds, box.bounds)) return t;
		}
		return null;
	}

	Box checkCoinCollision(BoxCoin c) {
		for (Box t : boxes) {
			if (c.tileX == t.tileX && Intersector.overlaps(t.bounds, c.bounds)) return t;
		}
		return null;
	}

	@Override
	public void dispose() {
		manager.clear();
		a.music.dispose();
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(128 / 255f, 229 / 255f, 255 / 255f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.draw(backgroundR, 0, 0);
		b.draw(groundR, -3, height);

		for (BoxCoin bc : coins)
			bc.draw();
		for (Box t : boxes)
			t.draw();

		// Walks backwards so removeIndex does not skip the next entry; finished effects go back to
		// the pool.
		for (int i = particles.size - 1; i >= 0; i--) {
			PooledParticle pp = particles.get(i);
			pp.draw(b, delta, height);
			if (pp.fx.isComplete()) {
				pp.fx.free();
				particles.removeIndex(i);
			}
		}

		// The pet is drawn centred on its foot rectangle and shifted by the scroll offset like the
		// world.
		g.moy.draw(groundBound.x + groundBound.width / 2, groundBound.y - 2 + height, delta);

		g.renderFlyingCoins();

		b.draw(crateR[0], 6, 596, a.w(crateR[0]) * 0.45f,
				a.h(crateR[0]) * 0.45f);
		b.draw(a.gameRecordR, 5, 532, a.w(a.gameRecordR) * 0.9f,
				a.h(a.gameRecordR) * 0.9f);
		a.font.getData().setScale(0.5f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, Integer.toString(crates), 54, 628, 200, Align.left, true);
		a.font.draw(b, Integer.toString(record), 54, 572, 200, Align.left, true);
		drawDefaultUI();

		drawInstructions();
		b.end();
		drawGameOver();
	}

	void drawDebug() {
		debug.setColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(groundBound.x, groundBound.y, groundBound.width, groundBound.height);

		debug.setColor(Color.YELLOW);
		debug.rect(leftBound.x, leftBound.y, leftBound.width, leftBound.height);
		debug.rect(rightBound.x, rightBound.y, rightBound.width, rightBound.height);

		debug.setColor(Color.BLUE);
		debug.rect(hurtBound.x, hurtBound.y, hurtBound.width, hurtBound.height);
		debug.end();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		b.setColor(1, 1, 1, 1 - instrAlpha);

		b.draw(a.button_exitR, 412, 600);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165, false);
	}

	void drawInstructions() {

		if (instrAlpha != 0) {
			b.setColor(1, 1, 1, instrAlpha);
			// Scaled by instrAlpha around its own centre, so the panel grows while fading in and
			// shrinks while fading out.
			b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200,
					a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
					a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
			b.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Only crates still falling hurt; landed crates overlapping the head probe are ignored.
	 */
	boolean hurtCollision() {
		boolean collision = false;
		for (Box t : boxes) {
			if (Intersector.overlaps(hurtBound, t.bounds) && !t.collided) collision = true;
		}

		return collision;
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
		reset();
		loadAssets();
	}

	void moveMoy() {
		// Skips the whole step on the frame a tap lands on the exit button.
		if (!justTouched || !exitCirc.contains(x, y)) {
			int leftPointer = -1, rightPointer = -1;

			// Touches are sorted by side using up to five pointers, with x scaled to the 480-wide
			// view; a touch at x > 240 counts as right.
			for (int i = 0; i < 5; i++) {
				float screenX = Gdx.input.getX(i) * 480f / Gdx.graphics.getWidth();
				if (Gdx.input.isTouched(i)) {
					if (screenX > 240) {
						rightPointer = i;
					} else {
						leftPointer = i;
					}
				}
			}

			// Touching both halves, or neither, stops the pet and ends any climb.
			if ((leftPointer > -1 && rightPointer > -1) || (leftPointer == -1 && rightPointer == -1)) {
				g.moy.setIdle();
				g.moy.setRotation(0);
				climbing = false;
			}

			if (leftPointer == -1 && rightPointer > -1) {
				g.moy.setAnimation("walk", 0, true);
				// If the right probe hits a crate, sideCollision sets climbing, so the else branch
				// climbs straight away. Once the pet is above the crate the probe is clear, and
				// because climbing is still true it steps right onto the top.
				if (!sideCollision(true) && (climbing || onGround())) {
					groundBound.x += delta * 300;
					g.moy.setRotation(0);
					climbing = false;
				} else {
					if (climbing) {
						groundBound.y += delta * 300;
						g.moy.setRotation(90);
					}

				}
			} else if (leftPointer > -1 && rightPointer == -1) {
				g.moy.setAnimation("walk", 0, true);
				if (!sideCollision(false) && (climbing || onGround())) {
					groundBound.x -= delta * 300;
					climbing = false;
					g.moy.setRotation(0);
				} else {
					if (climbing) {
						groundBound.y += delta * 300;
						g.moy.setRotation(270);
					}

				}
			}

			if (hurtCollision()) gameOver();
			// Gravity only applies when the pet is upright, so a sideways (climbing) pet never
			// falls. Fall speed grows by 60*9*5 = 2700 px/s each second.
			if (!onGround() && !climbing && g.moy.getRotation() == 0) {
				moyAcc += 60 * delta * 9 * 5;
				groundBound.y -= delta * moyAcc;
				g.moy.setIdle();
			} else {
				moyAcc = 0;

			}

			if (groundBound.x > 420) groundBound.x = 420;
			if (groundBound.x < 10) groundBound.x = 10;
			// Called for its side effect of snapping the feet onto the floor or a crate top before
			// the probes are rebuilt.
			onGround();

			// The side probes are 10x10 squares about 30 px either side of the foot centre; the
			// hurt probe is a 50x10 strip 45 px above the feet.
			leftBound.set(groundBound.x - 30 + groundBound.width / 2 - leftBound.width / 2, groundBound.y + 5, 10, 10);
			rightBound.set(groundBound.x + 30 + groundBound.width / 2 - leftBound.width / 2, groundBound.y + 5, 10, 10);
			hurtBound.set(groundBound.x + groundBound.width / 2 - hurtBound.width / 2, groundBound.y + 45, 50, 10);

		}
	}

	/**
	 * Feet at or below the floor are snapped to it first; otherwise any overlapped crate counts.
	 */
	boolean onGround() {
		if (groundBound.y <= height + groundY) {
			groundBound.y = height + groundY;
			return true;
		}
		for (Box t : boxes) {
			if (Intersector.overlaps(groundBound, t.bounds)) {
				// One pixel under the crate top keeps the feet overlapping the crate, because
				// Intersector.overlaps uses strict comparisons; at +80 the next check would fail
				// and the pet would fall.
				groundBound.y = t.bounds.y + 79;
				return true;
			}
		}
		return false;
	}

	void reset() {
		for (PooledParticle pp : particles) {
			pp.fx.free();
		}
		gameOver = false;
		particles.clear();
		started = false;
		crates = 0;
		groundY = 75;
		gameTime = 0;
		g.moy.setRotation(0);
		fallMultiplier = 0.7f;
		coins.clear();
		possibleCrateLoc.clear();
		// Starting 200 below the target makes the view scroll up for 200/250 = 0.8 s once
		// instructions are closed; update() sets started only when it arrives.
		height = -200;
		heightTarget = 0;
		boxes.clear();
		groundBound.set(240, groundY, 55, 10);
		// Temporary values; moveMoy rebuilds both probes on each frame it runs.
		leftBound.set(groundBound.x - 20 + groundBound.width / 2, groundBound.y + 40, 10, 10);
		rightBound.set(groundBound.x + 20 + groundBound.width / 2, groundBound.y + 40, 10, 10);

		if (possibleCrateLoc.size == 0) {
			for (int i = 0; i < 12; i++) {
				int loc = 0;
				if (i >= 6) {
					loc = i - 6;
				}else {
					loc = i;
				}
				possibleCrateLoc.add(loc);
			}
		}
	}

	/**
	 * On a hit the pet is pushed back so the probe sits at the crate's edge, and climbing is
	 * switched on.
	 */
	boolean sideCollision(boolean right) {
		for (Box t : boxes) {
			if (right) {
				if (Intersector.overlaps(rightBound, t.bounds)) {
					groundBound.x = t.bounds.x - 30 - groundBound.width / 2;
					climbing = true;
					return true;
				}
			} else {
				if (Intersector.overlaps(leftBound, t.bounds)) {
					groundBound.x = t.bounds.x + t.bounds.width + 30 - groundBound.width / 2;
					climbing = true;
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Lanes already used in the current wave, so that one wave never drops two crates into the
	 * same lane.
	 */
	Array<Integer> spawnLocations = new Array<Integer>();

	void spawnBoxes() {
		spawnLocations.clear();
		// One or two crates per wave, or two or three after 60 s.
		int spawns = gen.nextInt(2) + 1;
		if (gameTime > 60) spawns = gen.nextInt(2) + 2;
		for (int i = 0; i < spawns; i++) {
			if (possibleCrateLoc.size == 0) {
				// An empty pool means the current layer is done: the view lowers by two crate rows
				// and the pool refills. fallMultiplier goes from 0.7 to 1.5 on the first refill,
				// which is already above 1.12, so later refills leave it unchanged.
				heightTarget -= 160;
				if (fallMultiplier < 1.12f) {
					fallMultiplier += 0.8f;
				}
				for (int j = 0; j < 12; j++) {
					int loc = 0;
					if (j >= 6) {
						loc = j - 6;
					}else {
						loc = j;
					}
					
					possibleCrateLoc.add(loc);
				}

			}

			int lane = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));

			if (possibleCrateLoc.size == 1 && spawnLocations.contains(lane, true)) return;
			// stop when every remaining location was already used in this wave
			boolean freeLoc = false;
			for (int j = 0; j < possibleCrateLoc.size; j++) {
				if (!spawnLocations.contains(possibleCrateLoc.get(j), true)) freeLoc = true;
			}
			if (!freeLoc) return;
			// Rerolls are bounded because the check above proved that at least one pooled lane is
			// still unused in this wave.
			while (spawnLocations.contains(lane, true)) {
				lane = possibleCrateLoc.get(gen.nextInt(possibleCrateLoc.size));
			}
			// removeValue drops only one of the lane's two copies.
			possibleCrateLoc.removeValue(lane, true);
			spawnLocations.add(lane);
			boxes.add(new Box(this, lane));
			coins.add(new BoxCoin(this, lane));
		}
	}

	@Override
	public void update(float d) {
		delta = d;
		x = g.main.x;
		y = g.main.y;
		justTouched = g.main.justTouched;
		isTouched = g.main.isTouched;

		if (loadingAssets) {
			updateAssets();
		} else {
			transition.update(d);
			shaker.update(d);
			
			g.moy.eyesFollowPoint(x, y);

			if (!instructions && started) {
				gameTime += d;
			}

			// The cooldown keeps counting down before the start. Once running, waves come every
			// 2.2 s, then 1.5 s after 20 s, 1.2 s after 35 s and 0.95 s after 50 s of play.
			spawnCD -= delta;
			if (spawnCD < 0 && !instructions && started) {
				if (gameTime < 20) {
					spawnCD = 2.2f;
				} else if (gameTime < 35) {
					spawnCD = 1.5f;
				} else if (gameTime < 50) {
					spawnCD = 1.2f;
				} else {
					spawnCD = 0.95f;
				}
				spawnBoxes();
			}

			// Lowering moves at 360 px/s (160 px takes about 0.44 s). Raising happens only in the
			// intro scroll, waits for the instructions to close, and marks the round started on
			// arrival.
			if (height > heightTarget) {
				height -= delta * 360;
				if (height < heightTarget) height = heightTarget;
			} else if (height < heightTarget) {
				if (!instructions) {
					height += delta * 250;
					if (height >= heightTarget) {
						height = heightTarget;
						started = true;
					}
				}

			}
			if (started && !gameOver) {
				moveMoy();
				for (int i = boxes.size - 1; i >= 0; i--) {
					Box t = boxes.get(i);
					t.update();
				}

				// Iterates backwards because collected coins are removed in place. A coin is
				// caught when it overlaps the pet's foot rectangle and pays 2 coins, shown as five
				// flying coins at its scrolled screen position.
				for (int i = coins.size - 1; i >= 0; i--) {
					BoxCoin bc = coins.get(i);
					bc.update();
					if (Intersector.overlaps(bc.bounds, groundBound)) {
						coins.removeIndex(i);
						g.addCoins(2);
						for (int j = 0; j < 5; j++) {
							g.coinArray.add(new Coin(g, bc.bounds.x + bc.bounds.width / 2, bc.bounds.y
									+ bc.bounds.height / 2 + height, 0.8f, true));
						}
						g.stats.modifyStat(Stats.FUN, 0.001f);
						g.playSound(a.coinS, 0.7f);
					}
				}
			}

			if (justTouched && exitCirc.contains(x, y) && !instructions) {
				leave();
			}
			updateInstructions();
		}
	}

	void updateInstructions() {

		// Fades at 2 per second, so a full fade takes 0.5 s.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}

		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}

		// Buttons respond only when the panel is nearly opaque, which also ignores taps during the
		// fade.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}

	}

	class Box {

		Rectangle bounds;
		float yAcc;
		boolean collided;
		int tileX, type;

		Box(Boxes room, int tileX) {
			bounds = new Rectangle();
			this.tileX = tileX;
			type = room.gen.nextInt(2);
			// Spawns at world y 805 - height, which is always drawn at screen y 805, just above
			// the top edge; for example, at height -160 it starts at 965.
			bounds.set(tileX * 80 + 1, 805 - room.height, 78, 80);
		}

		void draw() {
			b.draw(crateR[type], bounds.x - 1, bounds.y + height);
		}

		void update() {
			if (!collided) {
				// Falls with speed growing by 540 px/s each second, scaled by the room's
				// fallMultiplier.
				yAcc += 9 * delta * 60;
				bounds.y -= yAcc * delta * fallMultiplier;
				// A crate landing on the floor or on another crate counts once towards the score,
				// with smoke, a screen rumble and the impact sound.
				if (bounds.y <= groundY) {
					collided = true;
					bounds.y = groundY;
					particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
					shaker.rumbleScreen(0.2f, 4);
					g.playSound(crate_impactS, 1);
					crates++;
				}
				Box t = checkBoxCollision(this);
				if (t == null) return;
				// Sits exactly on top of the crate below, whose height is 80.
				bounds.y = t.bounds.y + 80;
				collided = true;
				particles.add(new PooledParticle(fxPool.obtain(), bounds.x, bounds.y));
				shaker.rumbleScreen(0.2f, 4);
				g.playSound(crate_impactS, 1);
				crates++;
			}
		}

	}

	class BoxCoin {

		Rectangle bounds;
		float yAcc, coinTime;
		int tileX, coinFrame;
		boolean collided;

		BoxCoin(Boxes room, int tileX) {
			bounds = new Rectangle();
			this.tileX = tileX;
			// Starts 120 px above its crate's spawn point and falls by the same law, so it lands
			// on the floor or on a crate top in its lane.
			bounds.set(tileX * 80 + 25, 925 - room.height, 50, 50);

		}

		void draw() {
			// Offset so the current frame's width stays centred on the coin's bounds.
			b.draw(a.coinR[coinFrame], bounds.x + 15 - a.w(a.coinR[coinFrame]) / 2f,
					bounds.y + height);
		}

		void update() {
			updateCoin();
			if (!collided) {
				yAcc += 9 * delta * 60;
				bounds.y -= yAcc * delta * fallMultiplier;

				if (bounds.y <= groundY) {
					collided = true;
					bounds.y = groundY;
				}
				Box t = checkCoinCollision(this);
				if (t == null) return;
				bounds.y = t.bounds.y + 80;
				collided = true;
			}
		}

		void updateCoin() {
			coinTime += delta;
			// Steps 20 frames at 25 per second, looping every 0.8 s.
			if (coinTime >= 1f / 25f) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) coinFrame = 0;
			}
		}

	}
}
