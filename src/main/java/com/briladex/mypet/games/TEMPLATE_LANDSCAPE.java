/*
 * A landscape arcade room skeleton that loads its music and an item atlas in the background, then
 * handles an exit button, a fading instructions panel and a game-over overlay. load() clears the
 * game-over state, queues both assets and marks loading as active. Each update() then polls the
 * AssetManager until loading finishes, and only after that runs the transition, touch handling and
 * instruction fade. draw() renders the background, the fading UI and the instructions, then the
 * transition and any "Game Over" text on top. gameOver() sets its flag and starts the transition,
 * whose listener calls reset() when it ends to clear that flag.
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
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

public class TEMPLATE_LANDSCAPE extends RoomHandler {
	boolean isTouched, justTouched, gameOver;
	float delta, x, y;
	ShapeRenderer debug;
	AssetManager manager;
	/**
	 * Selects the track file by number: with 6 the loaded path is music/music6.mp3.
	 */
	static final int MUSIC = 6;
	final static int WIDTH = 800, HEIGHT = 480;
	// remember to replace "replace" with actual arcade name
	final static String folder = "replace";	
	OrthographicCamera cam;
	Sound sound;
	Transition transition;
	
	TextureRegion backgroundR;
	
	float instrAlpha;
	boolean instructions;
	TextureRegion instructionsR;
	/**
	 * Touch targets are centres and radii in the 800x480 camera space; exitCirc also places the
	 * drawn exit button.
	 */
	Circle 	playCirc = new Circle(478, 65, 60), 
			closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(760, 370, 34);
	
	public TEMPLATE_LANDSCAPE(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}
	
	/**
	 * This field initializer runs before the constructor body, so the listener already exists when
	 * the constructor passes it to addListener.
	 */
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int val) {
			reset();			
		}
	};
	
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
		
		if (gameOver) {
			spriteBatch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1f);
			// The text wraps inside an 800-wide box starting at x 0 and is centred, with y 240
			// being half of the 480 height.
			assets.font.draw(spriteBatch, "Game Over", 0, 240, 800, Align.center, true);		
			spriteBatch.end();
		}
	}
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(game.moy);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// update() returns true once every queued asset has loaded, so both regions stay null
		// until then.
		if (manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas itemsA = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = itemsA.findRegion("background");
			instructionsR = itemsA.findRegion("instructions");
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
		spriteBatch.setProjectionMatrix(cam.combined);
		spriteBatch.begin();
		
		// The background is drawn with blending off, and blending is turned back on before the UI,
		// which uses alpha.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();
		
		drawDefaultUI();
		drawInstructions();
		
		spriteBatch.end();
		
		drawGameOver();
	}
	
	void drawDefaultUI() {
		/// UI Elements & Currency ////////////
		
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);	// fades the UI out while instructions are shown
		
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		/// currency
		spriteBatch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, -124, false);
	}
	
	void drawInstructions() {
		if (instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			// The panel is centred on x 405 and scaled by instrAlpha around its middle, so it
			// shrinks as it fades: at 0.5 it is half size and half opaque.
			spriteBatch.draw(instructionsR, 405 - (assets.w(instructionsR)/2), 25,
					assets.w(instructionsR)/2, assets.h(instructionsR)/2, 
					assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);	
			
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void load() {
		game.room = this;
		game.main.setOrientation(false);
		
		// The instructions start fully visible, so the play and close buttons answer taps at once.
		instrAlpha = 1;
		instructions = true;
		
		reset();
		
		loadAssets();
		
		communicator.loadInterstitial();
	}

	void reset() {
		gameOver = false;
	}
	
	void leave() {
		game.roomToLoad = game.arcade;
		// Leaving hands control to the game's room transition, with the arcade room as its target.
		game.roomTransition.start(Game.ROOM_TO_ROOM);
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
			transition.update(delta);
			
			if (justTouched) {
				// Exit taps are ignored while the instructions flag is set, even during the fade.
				if (exitCirc.contains(x, y) && !instructions) {
					leave();
				}
			}
			
			updateInstructions();
		}
	}
	
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// The fade rate is 2 per second, so a full fade takes 0.5 s; at a delta of 0.016 each
			// frame moves 0.032.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		} if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		
		if (justTouched) {
			// Buttons respond only when the panel is at least 0.95 opaque, so taps after play
			// starts the fade-out are ignored.
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}
}
