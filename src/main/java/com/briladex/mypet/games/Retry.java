/*
 * A side-scrolling flying minigame room in which a touch-held plane climbs and falls between
 * scrolling ceiling and floor tiles, collecting coins and crashing on contact. load() queues
 * assets, and update() then polls them through updateAssets each frame until they finish, which
 * calls reset(); after that, update() drives flight physics, tile recycling, coins, background
 * scrolling and the instruction overlay, while draw() renders the world through a camera that can
 * shake. The inner Terrain and RetryCoin classes read and change the room's fields directly,
 * notably lastChangedTop/lastChangedBottom, the coin counters, planeBounds and collisionPoint. A
 * crash starts the transition, whose listener calls reset() when it completes.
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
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

public class Retry extends RoomHandler {
	static final int WIDTH = 800, HEIGHT = 480;
	static final int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6;
	static final int MUSIC = 5;
	static final boolean PORTRAIT = false;
	Random gen = new Random();
	TextureRegion backgroundR, instructionsR, planeR, propellerR;
	TextureRegion[] bottomR = new TextureRegion[5], topR = new TextureRegion[5];
	/**
	 * Touch targets in the 800x480 landscape space: playCirc and closeCirc are the instruction
	 * overlay's buttons, and exitCirc is the exit button.
	 */
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(760, 370, 34);
	Sound propellerS, crashS;
	boolean justTouched, waitingToStart, isTouched, gameOver, instructions;
	/**
	 * Two copies of the 800-wide background sit side by side and leapfrog each other as they
	 * scroll.
	 */
	int bk0, bk1 = 800;
	float x,y,delta, propRot, createCoinsCD,rotation, propThrottle, instrAlpha;
	Array<Terrain> terrain = new Array<Terrain>();
	/**
	 * Rightmost tile placed so far in each row; each new tile is placed at its right edge and
	 * inherits its height level.
	 */
	Terrain lastChangedBottom, lastChangedTop;
	long propSound;
	/**
	 * Four points on the plane's outline are tested against the terrain, while planeBounds is used
	 * for coin pickup and as the drawing anchor.
	 */
	Circle[] collisionPoint = new Circle[4];
	Circle planeBounds = new Circle();
	float velY;
	Array<RetryCoin> coins = new Array<RetryCoin>();
	/**
	 * Number of coins still to be placed as tiles recycle; createCoinsTop chooses which row
	 * receives them.
	 */
	int coinsToCreate;
	boolean createCoinsTop;
	OrthographicCamera cam;
	ShapeRenderer debug;
	ObjectShaker shaker;
	AssetManager manager;
	ParticleEffect smoke;
	Transition transition;
	/**
	 * gameOver() starts the transition, and once it finishes the run is rebuilt.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};

	public Retry(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(PORTRAIT, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		shaker = new ObjectShaker();
		manager = new AssetManager();
		landscape = true;

		smoke = new ParticleEffect();
		smoke.load(Gdx.files.internal("particles/planeSmoke"), Gdx.files.internal("particles"));

		// The plane's x stays fixed at 150; only y moves, and the world scrolls past it.
		planeBounds.x = 150;
		planeBounds.radius = 25;

		for (int i = 0; i < collisionPoint.length; i++) {
			collisionPoint[i] = new Circle();
		}

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < collisionPoint.length; i++) {
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		}

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

		for (Terrain t : terrain) {
			if (flat(t.type)) {
				continue;
			}
			debug.set(ShapeType.Line);
			debug.polygon(t.polyBounds.getTransformedVertices());
		}
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * The transition is drawn every frame so the blackout can play; the text appears only while
	 * gameOver is set.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			spriteBatch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			assets.font.draw(spriteBatch, "Game Over", 0, 240, 800, Align.center, true);
			spriteBatch.end();
		}
	}

	private void gameOver() {
		// Several points or tiles can hit in the same frame, and this guard keeps the crash
		// effects to a single trigger.
		if (!gameOver) {
			gameOver=true;
			shaker.shake(1, 15);
			game.playSound(crashS, 0.7f);
			transition.start(0);
			propellerS.stop();
		}
	}

	/**
	 * Only queues the loads; the AssetManager does the loading step by step in updateAssets.
	 */
	private void loadAssets() {
		loadingAssets = true;
		
		Tools.setupMoyForLoadingScreen(game.moy);
		
		manager.load("music/music5.mp3", Music.class);

		manager.load("arcade/retry/background.png", Texture.class);
		manager.load("arcade/retry/bottom.png", Texture.class);
		manager.load("arcade/retry/top.png", Texture.class);
		manager.load("arcade/retry/items.atlas", TextureAtlas.class);

		manager.load("arcade/retry/propeller.ogg", Sound.class);
		manager.load("arcade/retry/crash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true once every queued asset is loaded, and only then are the regions
		// sliced and the run reset.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music5.mp3", Music.class));

			TextureAtlas a = manager.get("arcade/retry/items.atlas", TextureAtlas.class);
			instructionsR = a.findRegion("instructions");
			planeR = a.findRegion("plane");
			propellerR = a.findRegion("propeller");

			backgroundR = new TextureRegion(manager.get("arcade/retry/background.png", Texture.class), 0, 0, 800, 480);

			Texture t = manager.get("arcade/retry/bottom.png", Texture.class);
			t.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			// Indices 0 to 2 are the 100-wide flat tiles of heights 70, 140 and 180, and indices 3
			// and 4 are the 200-wide slopes; Terrain.draw maps tile types onto these.
			bottomR[0] = new TextureRegion(t, 0, 0, 100, 70);
			bottomR[1] = new TextureRegion(t, 110, 0, 100, 140);
			bottomR[2] = new TextureRegion(t, 220, 0, 100, 180);
			bottomR[3] = new TextureRegion(t, 330, 0, 200, 140);
			bottomR[4] = new TextureRegion(t, 540, 0, 200, 180);

			t = manager.get("arcade/retry/top.png", Texture.class);
			t.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			topR[0] = new TextureRegion(t, 0, 0, 100, 70);
			topR[1] = new TextureRegion(t, 110, 0, 100, 140);
			topR[2] = new TextureRegion(t, 220, 0, 100, 180);
			topR[3] = new TextureRegion(t, 330, 0, 200, 140);
			topR[4] = new TextureRegion(t, 540, 0, 200, 180);

			propellerS = manager.get("arcade/retry/propeller.ogg", Sound.class);
			crashS = manager.get("arcade/retry/crash.mp3", Sound.class);

			loadingAssets = false;
			game.moy.setSize(0.2f);
			reset();
		}
	}

	/**
	 * Each point sits at a fixed distance and angle from the plane centre, rotated with the plane;
	 * at rotation 0, point 0 is 42 units straight ahead, at (192, y).
	 */
	private void updateCollisionPoints() {
		collisionPoint[0].setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
		collisionPoint[1].setPosition(planeBounds.x + MathUtils.cosDeg(rotation + 85) * 34, planeBounds.y + MathUtils.sinDeg(rotation + 85) * 34);
		collisionPoint[2].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 30) * 30, planeBounds.y + MathUtils.sinDeg(rotation - 30) * 30);
		collisionPoint[3].setPosition(planeBounds.x + MathUtils.cosDeg(rotation - 90) * 17, planeBounds.y + MathUtils.sinDeg(rotation - 90) * 17);
	}

	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}

	@Override
	public void draw() {
		// The camera is moved only while shaking and is recentred at the end of drawing, so once
		// the shake ends the view is centred again.
		if (shaker.active) {
			cam.position.set(shaker.x + 400f, shaker.y + 240f, 0);
			cam.update();
		}
		spriteBatch.setProjectionMatrix(cam.combined);

		spriteBatch.begin();

		// Blending is off for the background and switched back on before the translucent sprites.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, bk0, 0);
		spriteBatch.draw(backgroundR, bk1, 0);
		spriteBatch.enableBlending();

		for (RetryCoin c : coins) {
			c.draw();
		}

		for (Terrain t : terrain) {
			t.draw();
		}

		game.moy.eyesFollowPoint(x, y);
		// The pet is anchored 20 units from the plane centre at rotation+79 degrees and lowered by
		// 19.9, so it turns with the plane; passing 0 for delta freezes its animation before
		// take-off.
		game.moy.draw(planeBounds.x + MathUtils.cosDeg(rotation + 79) * 20 , planeBounds.y + MathUtils.sinDeg(rotation + 79) * 20 -19.9f, (waitingToStart) ? 0 : delta);
		game.moy.spine.setRotation(rotation, "rotation");

		main.drawTexture(planeR, planeBounds.x, planeBounds.y, false, false, 1, rotation);

		// The propeller sits 43 units ahead of the centre. Its x scale is sinDeg(propRot), which
		// swings between -1 and 1 to fake spinning; reset sets propRot to 90, giving a scale of 1.
		spriteBatch.draw(propellerR, planeBounds.x + MathUtils.cosDeg(rotation-2) * 43 - assets.w(propellerR)/2, planeBounds.y + MathUtils.sinDeg(rotation-2) * 43 - assets.h(propellerR)/2, assets.w(propellerR)/2, assets.h(propellerR)/2, assets.w(propellerR), assets.h(propellerR), 1, MathUtils.sinDeg(propRot), rotation);

		smoke.draw(spriteBatch);

		game.renderFlyingCoins();

		cam.position.set(400f, 240f, 0);
		cam.update();

		drawDefaultUI();
		drawInstructions();
		spriteBatch.end();

		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		spriteBatch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, -124, false);
	}

	void drawInstructions() {
		if (instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			// The sheet is scaled by instrAlpha as well, so it grows while it fades in.
			spriteBatch.draw(instructionsR, 405 - assets.w(instructionsR) / 2, 25, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Types 0, 2 and 5 are 100-wide rectangles; all others are 200-wide sloped polygons.
	 */
	boolean flat(int i) {
		return i == 0 || i == 2 || i == 5;
	}

	void leave() {
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
		propellerS.stop();
	}

	// ask for a moment to fill out any data needed whenever the room is first
	// set to be active
	@Override
	public void load() {
		game.room = this;
		game.main.setOrientation(PORTRAIT);

		instrAlpha = 1;
		instructions = true;

		loadAssets();

		communicator.loadInterstitial();
	}

	/**
	 * lastChanged is cleared first so the first tile of each row starts at posX 0. Twenty tiles
	 * are created, ten on top and ten on the bottom, all forced to type 0. Each row therefore
	 * spans 0 to 1000, which covers the 800-wide view.
	 */
	void reset() {
		lastChangedTop = lastChangedBottom = null;

		gameOver = false;
		waitingToStart = true;
		smoke.reset();
		propRot = 90;

		coins.clear();
		coinsToCreate=0;
		createCoinsCD=0;
		
		terrain.clear();
		for (int i = 0; i < 20; i++) {
			terrain.add(new Terrain(this, i < 10, true));
		}
		rotation = 0;
		propThrottle = 1.4f;
		planeBounds.y = 240;
		velY = 1;

		updateCollisionPoints();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.xLand;
		y = game.main.yLand;
		if (loadingAssets) {
			updateAssets();
		} else {
			shaker.update(delta);
			transition.update(delta);
			// The take-off check runs before updateInstructions, so the tap on the play button
			// only closes the overlay and a second tap starts the flight. propSound keeps the loop
			// id for later setPitch calls.
			if (waitingToStart && justTouched && !instructions && !gameOver) {
				waitingToStart = false;
				if (game.soundOn) {
					propSound = propellerS.loop(0.4f);
				}
			}
			if (!gameOver && !instructions && !waitingToStart) {
				// velY is added to y once per frame. Holding raises it by 15 per second, checked
				// before adding, so it can pass 4 slightly. Releasing lowers it by 7 per second
				// while it is above -5.
				if (isTouched) {
					propThrottle += delta * 1.4f;
					propellerS.setPitch(propSound, 1.2f);
					propRot += 2800 * delta;
					if (velY < 4) {
						velY += 15 * delta;
					}
				} else {
					if (velY>-5) {
						propThrottle -= delta;
						velY -= 7 * delta;
						propRot += delta * 1400;
					}
				}

				planeBounds.y += velY;

				// A new batch is scheduled only after the last one has been fully placed: 3 to 5
				// coins after a 1.5 to 3 second wait, in a random row. Terrain.changeType places
				// them as tiles recycle.
				if (coinsToCreate <= 0) {
					createCoinsCD -= delta;
					if (createCoinsCD < 0) {
						coinsToCreate = MathUtils.random(3,5);
						createCoinsCD = MathUtils.random(1.5f,3);
						createCoinsTop = MathUtils.randomBoolean();
					}
				}
			}
			if (!gameOver && !waitingToStart) {
				// The throttle is also the propeller pitch, kept within 1.4 to 2.4.
				propThrottle = MathUtils.clamp(propThrottle, 1.4f, 2.4f);
				propellerS.setPitch(propSound, propThrottle);

				// Rounded to whole units; at delta 1/60, 300/60 gives 5 units per frame.
				int velocity = MathUtils.round(300 * delta);

				for (Terrain t : terrain)
					t.update(velocity);

				// The nose tilts with vertical speed, for example velY -5 gives -10 degrees.
				rotation = velY * 2;

				// The loop runs backwards so removeIndex doesn't skip the next coin.
				for (int i = coins.size - 1; i >= 0; i--) {
					RetryCoin c = coins.get(i);
					c.update(velocity);
					if (c.collected || c.bounds.x < -100) {
						coins.removeIndex(i);
					}
				}

				if (instructions) {
					propRot += 1400 * delta;
				}
				smoke.setPosition(planeBounds.x + MathUtils.cosDeg(rotation) * 42, planeBounds.y + MathUtils.sinDeg(rotation) * 42);
				smoke.update(delta);

				// The background scrolls slower, at 155 per second; at delta 1/60 that is about
				// 2.58, which rounds to 3.
				velocity = MathUtils.round(155 * delta);
				bk0 -= velocity;
				bk1 -= velocity;
				// A copy that is fully off screen at -800 jumps 1600 ahead, landing just behind
				// the other copy.
				if (bk0 <= -800) {
					bk0 += 1600;
				}
				if (bk1 <= -800) {
					bk1 += 1600;
				}

				updateCollisionPoints();
			}

			// Exit is ignored while the instructions are showing; their own close button handles
			// leaving then.
			if (justTouched && exitCirc.contains(x, y)) {
				if (!instructions) {
					leave();
				}
			}

			updateInstructions();
		}
	}

	/**
	 * The overlay fades in or out at 2 per second, half a second in total, and its buttons respond
	 * only when it is nearly opaque, at 0.95 or more.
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

		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	class RetryCoin {
		Circle bounds;
		float coinTime;
		int coinFrame;
		boolean collected;

		/**
		 * Radius 30, tested against planeBounds for pickup.
		 */
		RetryCoin(float x, float y) {
			bounds = new Circle();
			bounds.set(x, y, 30);
		}

		void draw() {
			main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}

		void update(float velocity) {
			bounds.x -= velocity;
			// The caller removes a collected coin in the same frame, so the reward is given only
			// once.
			if (Intersector.overlaps(bounds, planeBounds)) {
				collected = true;
				game.addCoins(3);
				game.playSound(assets.coinS, 0.7f);
				game.stats.modifyStat(Stats.FUN, 0.05f);
				for(int i=0;i<5;i++)game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
			}
			// The animation runs 20 frames at 25 frames per second, timed by the room's delta
			// field.
			coinTime += delta;
			if (coinTime >= 1f / 25) {
				coinTime = 0;
				coinFrame++;
				if (coinFrame > 19) {
					coinFrame = 0;
				}
			}
		}

	}

	/**
	 * Height level 0 to 2 is the tile's edge at its right end. Types: 0, 2 and 5 are flat at
	 * heights 70, 140 and 180; 1 rises from 70 to 140; 3 rises from 140 to 180; 4 falls from 140
	 * to 70; 6 falls from 180 to 140.
	 */
	class Terrain {
		int height, type;
		float width, posX, posY;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		Vector2 coinOffset = new Vector2();
		boolean top;
		TextureRegion[] texture;

		Terrain(Retry parent, boolean top, boolean noFlat) {
			this.top = top;
			texture = (top) ? parent.topR : parent.bottomR;

			changeType(noFlat);
		}

		void changeType(boolean noFlat) {
			Terrain previous = (top) ? lastChangedTop : lastChangedBottom;
			height = (previous != null) ? previous.height : 0;

			// 30% of the time the level changes. For example, from level 1 a second coin flip
			// chooses type 3, going up to 2, or type 4, going down to 0; otherwise flat type 2
			// keeps level 1.
			boolean rand = MathUtils.randomBoolean(0.3f);
			switch (height) {
			case 0:
				if (rand) {
					type = 1;
					height = 1;
				} else {
					type = 0;
				}
				break;
			case 1:
				if (rand) {
					rand = MathUtils.randomBoolean();
					type = (rand) ? 3 : 4;
					height = (rand) ? 2 : 0;
				} else {
					type = 2;
				}
				break;
			case 2:
				if (rand) {
					type = 6;
					height = 1;
				} else {
					type = 5;
				}
				break;
			}

			// While noFlat is set or the instructions are showing, the tile is forced to type 0 at
			// level 0.
			if (instructions || noFlat) {
				type = 0;
				height = 0;
			}

			// w and h are built up inside the vertex arrays; h ends as the tile's full height,
			// which sets posY for the top row and the coin placement.
			float w = 0, h = 0;
			switch (type) {
			case 0:
				rectBounds.set(w, h, 100, h = 70);
				coinOffset.set(50, 120);
				break;
			case 1:
				if (top)
					polyBounds.setVertices(new float[] { w, 70, w += 200, h = 0, w, h = 140, 0, h });
				else
					polyBounds.setVertices(new float[] { 0, 0, w += 200, h = 0, w, h = 140, 0, 70 });
				coinOffset.set(100, 155);
				break;
			case 2:
				rectBounds.set(w, h, w = 100, h = 140);
				coinOffset.set(50, 190);
				break;
			case 3:
				if (top)
					polyBounds.setVertices(new float[] { w, 40, w += 200, h = 0, w, h = 180, 0, h });
				else
					polyBounds.setVertices(new float[] { 0, 0, w += 200, h = 0, w, h = 180, 0, 140 });
				coinOffset.set(100, 210);
				break;
			case 4:
				if (top)
					polyBounds.setVertices(new float[] { w, h = 0, w += 200, h = 70, w, h = 140, 0, h });
				else
					polyBounds.setVertices(new float[] { 0, h = 0, w += 200, h = 0, w, h = 70, 0, h = 140 });
				coinOffset.set(100, 155);
				break;
			case 5:
				rectBounds.set(w, h, w = 100, h = 180);
				coinOffset.set(50, 230);
				break;
			case 6:
				if (top)
					polyBounds.setVertices(new float[] { 0, h = 0, w += 200, h = 40, w, h = 180, 0, h });
				else
					polyBounds.setVertices(new float[] { w, h = 0, w += 200, h = 0, w, 140, 0, h = 180 });
				coinOffset.set(100, 210);
				break;
			}

			// posX chains after the previous tile, for example previous posX 900 plus width 200
			// gives 1100.
			width = (flat(type)) ? 100 : 200;
			posX = (previous == null) ? 0 : previous.posX + previous.width;
			// Top tiles hang from the top edge of the 480-high view, so their local polygon runs
			// from 0 up to h.
			posY = (top) ? 480 - h : 0;
			
			if(coinsToCreate>0){
				if(createCoinsTop && top){
					// Coins sit 40 units clear of the surface. A top type 0 tile has posY 410, so
					// 410 + 70 - 120 + 10 = 370, below its underside at 410; a bottom type 0 tile
					// gives 120 - 10 = 110, above its top at 70.
					coins.add(new RetryCoin(posX + coinOffset.x, posY + h - coinOffset.y + 10));
					coinsToCreate--;
				}else if(!createCoinsTop && !top){
					coins.add(new RetryCoin(posX + coinOffset.x, posY + coinOffset.y - 10));
					coinsToCreate--;
				}
			}
			if (top)
				lastChangedTop = this;
			else
				lastChangedBottom = this;
		}

		/**
		 * Types 4 and 6 reuse the rising slope textures, mirrored about their centre with an x
		 * scale of -1.
		 */
		void draw() {
			switch (type) {
			case 0:
				spriteBatch.draw(texture[0], posX, posY);
				break;
			case 2:
				spriteBatch.draw(texture[1], posX, posY);
				break;
			case 5:
				spriteBatch.draw(texture[2], posX, posY);
				break;
			case 1:
				spriteBatch.draw(texture[3], posX, posY);
				break;
			case 3:
				spriteBatch.draw(texture[4], posX, posY);
				break;
			case 4:
				spriteBatch.draw(texture[3], posX, posY, assets.w(texture[3]) / 2, assets.h(texture[3]) / 2, assets.w(texture[3]), assets.h(texture[3]), -1, 1, 0);
				break;
			case 6:
				spriteBatch.draw(texture[4], posX, posY, assets.w(texture[4]) / 2, assets.h(texture[4]) / 2, assets.w(texture[4]), assets.h(texture[4]), -1, 1, 0);
				break;
			}
		}

		void update(int velocity) {
			// A tile fully off the left edge is recycled to the right end of its row. A row
			// neighbour earlier in the array has already scrolled this frame, so the tile placed
			// after it is not scrolled again.
			if (posX <= -width) {
				Terrain previous = (top) ? lastChangedTop : lastChangedBottom;
				changeType(false);
				if (terrain.indexOf(previous, true) < terrain.indexOf(this, true))
					posX += velocity;
			}
			posX -= velocity;

			// Both bounds are kept in step, but the collision test below uses only the one that
			// matches flat(type).
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);

			// am I touching the plane?
			for (int i = 0; i < collisionPoint.length; i++) {
				if (flat(type)) {
					if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
						gameOver();
					}
				} else if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
					gameOver();
				}
			}
		}
	}
}
