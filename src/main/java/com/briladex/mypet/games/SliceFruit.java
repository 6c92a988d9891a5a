/*
 * Runs a fruit-slicing minigame room in a 480x800 y-up camera space. load resets state, queues
 * assets and sends input to the swipe handler. update then polls the loader until it finishes;
 * after that, each frame it spawns fruit on a timer, moves fruits and splash pieces, and checks
 * whether a fast touch crosses a live fruit's circle. Slicing a normal fruit scores, pays a coin
 * and throws juice plus two halves. Slicing type 4 saves any new record and restarts with a
 * countdown. draw reads the delta that update stored, so update must run first each frame.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

import mdesl.swipe.SwipeHandler;
import mdesl.swipe.mesh.SwipeTriStrip;

public class SliceFruit extends RoomHandler
{
	protected static final float	GRAVITY			= .0f;
	static final int				MUSIC			= 4;

	Random					gen				= new Random();

	/**
	 * Touch targets in camera space; playCirc and closeCirc only respond while the instruction
	 * panel is nearly opaque, exitCirc only after it is dismissed.
	 */
	Circle				playCirc		= new Circle(312, 245, 60);
	Circle				closeCirc		= new Circle(168, 245, 60);
	Circle				exitCirc		= new Circle(443, 632, 34);

	Sound[]				sliceS			= new Sound[4];
	Sound					sliceStoneS;

	TextureRegion[]		fruitR			= new TextureRegion[5];
	TextureRegion[]		fruit0SplashR	= new TextureRegion[3];
	TextureRegion[]		fruit1SplashR	= new TextureRegion[3];
	TextureRegion[]		fruit2SplashR	= new TextureRegion[3];
	TextureRegion[]		fruit3SplashR	= new TextureRegion[3];
	TextureRegion[]		fruit4SplashR	= new TextureRegion[3];
	/**
	 * Filled from the five per-type arrays once loading completes; indexed as [fruit type][one of
	 * three splash images].
	 */
	TextureRegion[][]		fruitSplashR	= new TextureRegion[5][3];
	TextureRegion[]		fruitTopR		= new TextureRegion[4];
	TextureRegion[]		fruitBottomR	= new TextureRegion[4];
	TextureRegion			backgroundR;

	Array<Fruit>		fruits			= new Array<Fruit>();
	Array<Splash>		splash			= new Array<Splash>();

	/**
	 * Touch position this frame and last frame; their distance becomes swipeDelta, the speed test
	 * used for slicing, combos and the trail.
	 */
	Vector2				loc			= new Vector2();
	Vector2				prevLoc		= new Vector2();

	AssetManager		manager		= new AssetManager();

	OrthographicCamera	cam;

	SwipeTriStrip tris;
	SwipeHandler swipe;
	float swipeDelta;
	float swipeAlpha;

	int						score;
	int						record;
	/**
	 * Number of live fruits; spawning pauses while it is 7 or more.
	 */
	int						fruit;
	String				comboString;
	/**
	 * Seconds the combo banner remains; it fades out over its final second.
	 */
	float					comboT;
	int						combo;
	boolean				recordingCombo;

	/**
	 * Seconds of red flash; only drawn while positive and decremented every update without
	 * clamping.
	 */
	float					redOverlayT;

	boolean				justTouched;
	boolean				isTouched;
	float					delta;
	float					x, y;

	boolean				displayCountDown;
	/**
	 * Seconds until the next spawn; the spawn check only runs while it is non-negative.
	 */
	float					spawnFruitCD;

	Texture				tex;

	boolean				instructions;
	float					instrAlpha;
	TextureRegion			instructionsR;

	/**
	 * Fixes the camera at 480x800 and reads the saved record, which libGDX preferences return as 0
	 * when the key is absent.
	 */
	public SliceFruit(final Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		this.tris = new SwipeTriStrip();
		this.swipe = new SwipeHandler(10);
		swipe.minDistance = 10;
		swipe.initialDistance = 10;

		tex = new Texture("data/gradient.png");
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		this.record = game.prefs.getInteger("fruitRecord");
	}

	/**
	 * Only queues files; setting loadingAssets makes update call updateAssets each frame instead
	 * of running the game.
	 */
	private void loadAssets() {
		loadingAssets = true;

		Tools.setupMoyForLoadingScreen(game.moy);
		manager.load("arcade/sliceFruit/items.atlas", TextureAtlas.class);
		manager.load("music/music4.mp3", Music.class);
		manager.load("arcade/sliceFruit/sliceStone.mp3", Sound.class);
		for (int i = 0; i < 4; i++) {
			manager.load("arcade/sliceFruit/slice" + i + ".mp3", Sound.class);
		}
	}

	/**
	 * Each call advances the loader one step; regions, music and sounds are fetched only when
	 * manager.update reports everything loaded, and then loadingAssets is cleared.
	 */
	private void updateAssets() {
		this.loadingProgress = this.manager.getProgress();
		if (this.manager.update()) {
			final TextureAtlas a = this.manager.get("arcade/sliceFruit/items.atlas", TextureAtlas.class);
			backgroundR = a.findRegion("background");
			instructionsR = a.findRegion("instructions");
			Tools.loadArray(a, fruitR, "fruit");
			Tools.loadArray(a, fruit0SplashR, "fruit0_splash");
			Tools.loadArray(a, fruit1SplashR, "fruit1_splash");
			Tools.loadArray(a, fruit2SplashR, "fruit2_splash");
			Tools.loadArray(a, fruit3SplashR, "fruit3_splash");
			Tools.loadArray(a, fruit4SplashR, "fruit4_splash");
			Tools.loadArray(a, fruitTopR, "fruitTop");
			Tools.loadArray(a, fruitBottomR, "fruitBottom");
			fruitSplashR[0] = fruit0SplashR;
			fruitSplashR[1] = fruit1SplashR;
			fruitSplashR[2] = fruit2SplashR;
			fruitSplashR[3] = fruit3SplashR;
			fruitSplashR[4] = fruit4SplashR;

			assets.setMusic(manager.get("music/music4.mp3", Music.class));
			sliceStoneS = manager.get("arcade/sliceFruit/sliceStone.mp3", Sound.class);
			for (int i = 0; i < 4; i++) {
				sliceS[i] = manager.get("arcade/sliceFruit/slice" + i + ".mp3", Sound.class);
			}

			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}

	@Override
	public void draw() {
		cam.update();

		spriteBatch.setProjectionMatrix(cam.combined);

		spriteBatch.begin();
		// The background is drawn opaque with blending off, then blending is restored for
		// everything on top.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();

		assets.font.getData().setScale(.5f);

		assets.font.setColor(1, 1, 1, 1);
		assets.font.draw(spriteBatch, Integer.toString(record), 73, 562);
		assets.font.draw(spriteBatch, Integer.toString(score), 73, 612);

		if (displayCountDown) {
			assets.font.getData().setScale(.8f);
			// Shows the ceiling of the remaining time, so 2.3 s reads "3"; alpha drops below 1
			// only in the last second.
			final float alpha = spawnFruitCD > 1 ? 1 : spawnFruitCD;
			assets.font.setColor(1, 1, 1, alpha);
			assets.font.draw(spriteBatch, Integer.toString(MathUtils.ceil(spawnFruitCD)), 0, 400, 480, Align.center, true);

		}

		if (comboT > 0) {
			// The banner timer is advanced here in draw, using the delta saved by the last update.
			comboT -= delta;
			final float comboAlpha = MathUtils.clamp(comboT, 0, 1);
			assets.font.getData().setScale(.8f);
			assets.font.setColor(1, 1, 1, comboAlpha);
			assets.font.draw(spriteBatch, comboString, 0, 400, 480, Align.center, true);

		}

		for (final Fruit f : fruits) {
			f.draw();
		}

		for (final Splash s : splash) {
			s.draw();
		}

		// The batch is ended before the trail because renderSwipe issues its own GL draw and blend
		// state; it is reopened so the red flash and UI land above the trail.
		spriteBatch.end();

		if (!instructions) {
			renderSwipe();
		}

		spriteBatch.begin();

		if (redOverlayT > 0) {
			spriteBatch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT);
			spriteBatch.draw(assets.whiteR, 0, 0, 480, 800);
			spriteBatch.setColor(1, 1, 1, 1);

		}

		drawDefaultUI();
		drawInstructions();

		spriteBatch.end();
	}

	void drawDefaultUI() {
		// The exit button fades inversely to the instruction panel.
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);
		spriteBatch.draw(assets.button_exitR, 412, 600);
		spriteBatch.setColor(1, 1, 1, 1);

		this.game.drawCoins(-2, 165, false);
	}

	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		spriteBatch.setColor(1, 1, 1, instrAlpha);
		// Scale equals instrAlpha, so the panel grows from its centre as it fades in.
		spriteBatch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2,
						assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha,
						instrAlpha, 0);
		spriteBatch.setColor(1, 1, 1, 1);
	}

	void leave() {
		this.game.roomToLoad = this.game.arcade;
		this.game.roomTransition.start(Game.ROOM_TO_ROOM);
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void load() {
		game.room = this;
		this.instrAlpha = 1;
		this.instructions = true;
		reset(1);
		loadAssets();
		Gdx.input.setInputProcessor(swipe);
	}

	void renderSwipe() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		tex.bind();
		tris.thickness = 30;
		tris.update(swipe.path());

		// The trail becomes fully opaque while the finger moves more than 15 px per frame,
		// otherwise it fades out over one second.
		if (swipeDelta > 15 && Gdx.input.isTouched()) {
			swipeAlpha = 1;
		} else if (swipeAlpha > 0) {
			swipeAlpha -= delta;
			if (swipeAlpha < 0) {
				swipeAlpha = 0;
			}
		}
		tris.color.a = swipeAlpha;

		tris.draw(cam);
		Gdx.gl.glDisable(GL20.GL_BLEND);

	}

	/**
	 * reset(3) after a stone shows a countdown of 3, 2, 1 before fruit resumes.
	 */
	void reset(int delay) {
		this.fruit = 0;
		fruits.clear();
		splash.clear();
		this.score = 0;
		this.comboT = 0;
		this.combo = 0;
		this.loc.set(0, 0);
		this.prevLoc.set(0, 0);
		this.spawnFruitCD = delay;
		this.displayCountDown = delay > 1;
	}

	void spawnFruit() {
		// The next fruit follows after a random 0 to 0.8 seconds.
		spawnFruitCD = gen.nextFloat() * .8f;
		fruits.add(new Fruit());
		this.fruit++;
	}

	void spawnHalves(final Fruit f) {
		// Halves start 25 px either side of the centre along the fruit's angle; at rotation 0 and
		// centre (200,300) the top goes to (225,300) and the bottom to (175,300).
		splash.add(new Splash(MathUtils.cosDeg(f.rotation) * 25 + f.pos.x, MathUtils.sinDeg(f.rotation) * 25 + f.pos.y,
						f.type, f.rotation, true));
		splash.add(new Splash(MathUtils.cosDeg(f.rotation + 180) * 25 + f.pos.x, MathUtils.sinDeg(f.rotation + 180) * 25
						+ f.pos.y, f.type, f.rotation, false));
	}

	void spawnSplash(final float x, final float y, final int type) {
		for (int i = 0; i < 10; i++) {
			// Ten juice pieces; rot -1 selects a random splash image instead of a half.
			splash.add(new Splash(x, y, type, -1, false));
		}
	}

	@Override
	public void update(final float delta) {
		this.delta = delta;
		x = this.game.main.x;
		y = this.game.main.y;
		justTouched = this.game.main.justTouched;
		isTouched = this.game.main.isTouched;

		if (!loadingAssets) {
			loc.set(x, y);
			swipeDelta = loc.dst(prevLoc);
			prevLoc.set(x, y);
			this.game.moy.eyesFollowPoint(x, y);

			// Spawns only while the timer is running, fewer than 7 fruits exist and instructions
			// are dismissed; spawnFruit resets the timer to a non-negative value.
			if (spawnFruitCD >= 0 && fruit < 7 && !instructions) {
				if ((spawnFruitCD -= delta) < 0) {
					displayCountDown = false;
					spawnFruit();
				}
			}
			if (swipeDelta > 15 && !recordingCombo) {
				recordingCombo = true;
				combo = 0;
			}

			redOverlayT -= delta;

			// When the swipe slows, a combo of 2 or more adds its size as a bonus; slicing 3
			// fruits in one swipe scores 3 + 3 = 6.
			if (recordingCombo && swipeDelta < 15) {
				recordingCombo = false;
				if (combo > 1) {
					score += combo;
					comboT = 1.5f;
					comboString = combo + "x Combo!";
				}
			}
			// Walks backwards so removeIndex does not skip the element that shifts down.
			for (int i = fruits.size - 1; i >= 0; i--) {
				final Fruit f = fruits.get(i);
				f.update();
				// A slice needs a live fruit under a held touch moving faster than 15 px this
				// frame.
				if (f.active && f.bounds.contains(x, y) && isTouched && swipeDelta > 15) {
					// type 4 is the stone: slicing it ends the round
					if (f.type == 4) {
						if (score > record) {
							record = score;
							this.game.prefs.putInteger("fruitRecord", score);
						}
						reset(3);
						redOverlayT = .8f;
						this.game.playSound(sliceStoneS, 1);
						spawnSplash(f.pos.x, f.pos.y, f.type);
						// reset has just emptied fruits, so the loop must stop instead of indexing
						// the cleared array.
						break;
					}
					combo++;
					score++;
					this.game.addCoins(1);
					this.game.stats.modifyStat(Stats.FUN, .003f);
					spawnSplash(f.pos.x, f.pos.y, f.type);
					spawnHalves(f);
					f.active = false;
					this.game.playSound(sliceS[gen.nextInt(sliceS.length)], 1);
				}
				// Also removes fruits that fell off the bottom.
				if (!f.active) {
					fruits.removeIndex(i);
					fruit--;
				}
			}
			for (int i = splash.size - 1; i >= 0; i--) {
				final Splash s = splash.get(i);
				s.update();
				if (!s.active) {
					splash.removeIndex(i);
				}
			}
			if (justTouched) {
				if (exitCirc.contains(x, y) && !instructions) {
					leave();
				}
			}
			updateInstructions();
		} else {
			updateAssets();
		}
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// Fades at 2 per second, so a full fade takes half a second; the buttons respond only
			// once alpha reaches 0.95.
			if ((instrAlpha += delta * 2) > 1) {
				instrAlpha = 1;
			}
		}

		if (!instructions && instrAlpha > 0) {
			if ((instrAlpha -= delta * 2) < 0) {
				instrAlpha = 0;
			}
		}

		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	class Fruit
	{
		Circle			bounds	= new Circle();
		int				type;
		Vector2			pos		= new Vector2();
		Vector2			vel		= new Vector2();
		TextureRegion	texture;

		private float	rotation;
		private float	rotationVel;

		boolean			active;
		boolean			clockwise;

		Fruit() {
			// Picks type 0 to 3 evenly, then 10% of the time replaces it with the stone, leaving
			// each normal type at 22.5%.
			this.type = gen.nextInt(4);
			if (gen.nextFloat() < .1f) {
				type = 4;
			}
			this.texture = fruitR[type];
			this.active = true;
			// Starts below the screen at x 90 to 390 and y -130, sent upward at 580 to 920 px/s
			// and sideways at 20 to 90 px/s either way.
			pos.set(gen.nextFloat() * 300 + 90, -130);
			bounds.set(pos.x, pos.y, assets.w(texture) / 2);

			vel.x = gen.nextFloat() * 70 + 20;
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}
			vel.y = gen.nextFloat() * 340 + 580;

			if (gen.nextInt(2) == 0) {
				clockwise = true;
			}
			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void draw() {
			spriteBatch.draw(texture, pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2, assets.w(texture)
							/ 2, assets.h(texture) / 2, assets.w(texture), assets.h(texture), 1, 1, rotation);
		}

		public void update() {
			// Gravity is 540 px/s²; launched at 580 px/s a fruit rises about 311 px, peaking near
			// y 182, while 920 px/s peaks near y 654.
			this.vel.y -= 9 * delta * 60;
			// The cull check runs before moving, and the spawn height of -130 keeps a new fruit
			// from being culled at once.
			if (pos.y < -140) {
				active = false;
			}

			if (clockwise) {
				this.rotation += delta * this.rotationVel;
			} else {
				rotation -= delta * rotationVel;
			}

			pos.x += this.vel.x * delta;
			pos.y += this.vel.y * delta;
			// The hit circle follows the centre with a radius of half the texture width.
			bounds.set(pos.x, pos.y, assets.w(texture) / 2);
		}
	}

	class Splash
	{
		Vector2			pos		= new Vector2();
		Vector2			vel		= new Vector2();
		TextureRegion	texture;

		private float	rotation;
		private float	rotationVel;

		boolean			active;
		boolean			clockwise;

		// rot == -1 makes a juice splash, otherwise a top or bottom fruit half
		Splash(final float x, final float y, final int type, final float rot, boolean top) {
			if (rot == -1) {
				this.texture = fruitSplashR[type][gen.nextInt(3)];
			} else {
				this.texture = top ? fruitTopR[type] : fruitBottomR[type];
				this.rotation = rot;
			}
			this.active = true;
			pos.set(x, y);

			// Pieces fly sideways at 60 to 230 px/s either way and upward at 120 to 300 px/s, then
			// fall under the same gravity as fruit.
			vel.x = gen.nextFloat() * 170 + 60;
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}
			vel.y = gen.nextFloat() * 180 + 120;

			if (gen.nextInt(2) == 0) {
				clockwise = true;
			}
			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void draw() {
			spriteBatch.draw(texture, pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2, assets.w(texture)
							/ 2, assets.h(texture) / 2, assets.w(texture), assets.h(texture), 1, 1, rotation);
		}

		public void update() {
			this.vel.y -= 9 * delta * 60;
			if (pos.y < -140) {
				active = false;
			}

			if (clockwise) {
				this.rotation += delta * this.rotationVel;
			} else {
				rotation -= delta * rotationVel;
			}

			pos.x += this.vel.x * delta;
			pos.y += this.vel.y * delta;
		}
	}
}
