/*
 * Runs the app as a libGDX application. create builds one shared SpriteBatch fixed to a 480x800
 * virtual screen, along with the assets, the tween manager and the Game. Each render call clamps
 * the frame time and maps touch input into virtual coordinates. It advances tweens, fades the
 * music in, and then dispatches on screen. That field starts at LOADING, the int default, and
 * asset loading is polled until done; postConstruct then runs once and the Game is updated and
 * drawn every frame. pause saves only once initialization is done, and resume re-enters the paint
 * room if it is the active one.
 */
package com.briladex.mypet;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.briladex.mypet.interfaces.Communicator;
import com.briladex.mypet.misc.Language;
import com.briladex.mypet.utils.Assets;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;
import com.briladex.mypet.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
	static final int LOADING = 0;
	static final int MENU = 1;
	static final int GAME = 2;
	static final int SHOP = 3;

	protected static final float ADS_CD = 0.0f;
	protected static final float ADS_INITIAL_CD = 0.0f;

	public final static boolean TEST_ADS = false;
	public final static boolean REDIRECTS_ACTIVE = false;
	public final static boolean SKIP_TUTORIAL = false;
	public final static boolean MAX_LVL = false;
	public final static boolean INFINITE_WEALTH = false;
	public final static boolean PRINT_COORDS = false;
	public final static boolean BOTTOM_STATS = false;
	public Assets a, assets;
	ShapeRenderer adRenderer;
	public Game game;
	public boolean initializationDone;
	float inputDelay;

	int diamonds;
	public SpriteBatch b, spriteBatch;
	public TweenManager tweenManager;
	Texture img;
	int screen;
	public float x, y, xLand, yLand;
	public boolean isTouched, justTouched;
	public Preferences prefs;
	static final String screenCapturePath = "mypet/screenCapture.png";
	public boolean shareScreen;

	public final static float DEFAULT_MUSIC_VOLUME = 0.3f;
	public float musicVolume = DEFAULT_MUSIC_VOLUME;

	public boolean portrait = true;

	public Communicator communicator;

	float timeSinceResume;

	public Main(Communicator com) {
		this.communicator = com;
	}

	/**
	 * Runs after the game has drawn, so the capture holds the current frame. The flag is cleared
	 * whether or not the capture succeeded, so a failed capture is not retried.
	 */
	private void shareScreen() {
		if (shareScreen) {
			if (Tools.captureScreen(screenCapturePath, 0, 0, 480, 700, true)) {
				communicator.share(Language.shareScreen_title, Language.shareScreen_subject,
						Language.shareScreen_text, screenCapturePath);
			}
			shareScreen = false;
		}
	}

	@Override
	public void create() {
		prefs = Gdx.app.getPreferences("mypet");

		spriteBatch = b = new SpriteBatch();
		// Everything is drawn in 480x800 units whatever the window size; render scales touch input
		// into the same units.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		assets = a = new Assets(b);

		Language.setCom(communicator);

		// Must be registered before any tween targets a Tweenable, such as the menu's page-slide
		// tween.
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
		tweenManager = new TweenManager();

		adRenderer = new ShapeRenderer();

		game = new Game(this);

		Gdx.input.setCatchMenuKey(true);

		Gdx.app.setLogLevel(Application.LOG_DEBUG);

	}

	@Override
	public void dispose() {
		a.dispose();
		b.dispose();
		adRenderer.dispose();
		MyFreeType.nameOld = null;
	}

	void drawDebug() {
	}

	/**
	 * Draws the region centred on (x, y) with its origin at the centre, so scale and rotation
	 * pivot around the middle. A negative scale mirrors it: a 100-wide region at x = 240 starts at
	 * 190 and flips in place.
	 */
	public void drawTexture(TextureRegion tex, float x, float y, boolean flipX, boolean flipY, float scale, float angle) {
		b.draw(tex, x - a.w(tex) / 2f, y - a.h(tex) / 2f,
				a.w(tex) / 2f, a.h(tex) / 2f, a.w(tex),
				a.h(tex), (flipX ? -1 : 1) * scale, scale * (flipY ? -1 : 1), angle);
	}

	@Override
	public void pause() {
		// Before loading finishes, game state has not been built up, so nothing is saved or
		// reported.
		if (initializationDone) {
			timeSinceResume = 0;
			communicator.sendAnalyticsData("mypet Level", "Level: " + game.stats.level);
			if (game.room == game.paint)
				game.paint.onPause();
			game.save();
			prefs.flush();
		}
	}

	void postConstruct() {
		setOrientation(true);
		initializationDone = true;

		communicator.postConstruct(game.removedAds);

		game.postConstruct();

	}

	@Override
	public void render() {
		// Caps the step at 0.04 s so a long stall, such as after resuming, advances tweens, music
		// fades and timers by at most one 25 fps frame.
		float delta = Math.min(.04f, Gdx.graphics.getDeltaTime());
		// Screen pixels become virtual units with y flipped, since input has its origin at the
		// top; on a 1080-wide screen, a touch at 540 gives x = 240.
		x = 480f * Gdx.input.getX() / Gdx.graphics.getWidth();
		y = 800f * (Gdx.graphics.getHeight() - Gdx.input.getY()) / Gdx.graphics.getHeight();
		xLand = 800f * Gdx.input.getX() / Gdx.graphics.getWidth();
		yLand = 480f * (Gdx.graphics.getHeight() - Gdx.input.getY()) / Gdx.graphics.getHeight();

		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();

		tweenManager.update(delta);

		inputDelay -= delta;

		Gdx.gl.glClearColor(0, 0, 0, 1);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (a.music != null) {
			// fade the music in up to the current volume limit
			if (game.musicOn && a.music.getVolume() < musicVolume) {
				// Rises by 0.25 per second and is clamped to the limit, so going from silence to
				// 0.3 takes 1.2 s.
				a.music.setVolume(a.music.getVolume() + delta / 4f);
				if (a.music.getVolume() > musicVolume) {
					a.music.setVolume(musicVolume);
				}
			}
			boolean playing = a.music.isPlaying();

			if (game.musicOn && !playing) {
				a.music.play();
			}
			if (!game.musicOn && playing) {
				a.music.pause();
			}

		}

		game.adTimer -= delta;

		switch (screen) {

		case LOADING:

			a.update();

			// The screen switches to GAME right after, so postConstruct and the font load happen
			// exactly once.
			if (a.done) {

				postConstruct();
				screen = GAME;
				MyFreeType.load();
			}

			break;

		case GAME:

			game.update(delta);
			game.draw();
			game.roomTransition.draw();
			if (game.room != null && game.room.loadingAssets) {
				Tools.drawLoadingAsyncProgress(this, game.room.loadingProgress, game.room.landscape);
			}

			drawDebug();

			shareScreen();

			// Counts only game time; pause resets it, and resize reads it.
			timeSinceResume += delta;

			break;
		}
	}

	@Override
	public void resize(int width, int height) {
		Tools.setScaling(portrait);
		if (game != null && portrait) {
			// An interstitial is shown only in portrait and after more than 10 s of play since the
			// last pause.
			if (timeSinceResume > 10) {
				game.showInterstitial();
			}
		}
	}

	@Override
	public void resume() {
		Gdx.input.setCatchMenuKey(true);
		communicator.cancelNotification();
		if (initializationDone) {
			if (game.room == game.paint)
				game.paint.onResume();
		}
	}

	public void setOrientation(boolean portrait) {
		this.portrait = portrait;
		communicator.setOrientation(portrait);
	}

}
