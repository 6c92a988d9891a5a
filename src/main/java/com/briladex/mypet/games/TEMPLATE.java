/*
 * Skeleton for an arcade minigame room with the same lifecycle as the stick game but no gameplay
 * of its own. load shows the instructions overlay and queues a music track plus an atlas from the
 * arcade subfolder named by folder. update polls the asset manager until loading finishes, then
 * drives the transition, exit button and overlay. draw renders the background, exit button, coins
 * and overlay, and a finished game-over transition calls reset.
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
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

public class TEMPLATE extends RoomHandler {

	// Global :
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 6;
	/**
	 * Subfolder under arcade/ from which the atlas path is built.
	 */
	static final String folder = "replace";
	
	// Assets :
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	
	// Misc :
	boolean gameOver;
	boolean instructions;
	float delta;
	float instrAlpha;
	Sound sound;
	
	// Common :
	Circle exitCirc = new Circle(443, 660, 34);
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	/**
	 * Restarts the round when the game-over transition finishes.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int value) {
			reset();
		}
	};
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	Transition transition;
	
	// Input : 
	boolean isTouched;
	boolean justTouched;
	float x, y;

	// Public :
	
	public TEMPLATE(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
	}

	// Private :
	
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
			assets.font.draw(spriteBatch, "Game Over", 
					0, 400, WIDTH, Align.center, true);
			spriteBatch.end();
		}
	}

	/**
	 * Sets the flag that shows the label and starts the transition whose completion calls reset.
	 */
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
		// Polled each frame until every queued asset is loaded; then the regions are looked up and
		// loadingAssets is cleared.
		if (manager.update()) {
			// Load Music :
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

			// Load region
			TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			loadingAssets = false;
		}
	}

	// Protected :
	
	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}

	@Override
	public void draw() {
		spriteBatch.setProjectionMatrix(cam.combined);
		spriteBatch.begin();
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();
		
		drawDefaultUI();
		drawInstructions();
		spriteBatch.end();
		drawGameOver();
	}

	void drawDefaultUI() {
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);
		// Faded opposite to the instructions overlay, so the button appears as the overlay hides.
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		spriteBatch.setColor(1, 1, 1, 1);

		game.drawCoins(-2, 165, false);
		
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		spriteBatch.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its own center, so the overlay grows in and shrinks out.
		spriteBatch.draw(instructionsR, 245 - (assets.w(instructionsR) / 2),
				200, assets.w(instructionsR) / 2,
				assets.h(instructionsR) / 2,
				assets.w(instructionsR),
				assets.h(instructionsR), instrAlpha, instrAlpha, 0);
		spriteBatch.setColor(1, 1, 1, 1);
	}

	void leave() {
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	// Loads when game goes from invisible to visible
	@Override
	public void load() {
		// The overlay starts fully visible, and reset runs before asset loading is queued.
		game.room = this;
		game.main.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	void reset() {
		gameOver = false;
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
			transition.update(delta);

			// Back button / Exit
			if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
			
			// Runs on every loaded frame, so the overlay keeps fading after play is tapped.
			updateInstructions();
		}
	}


	/**
	 * Moves instrAlpha toward 1 or 0 at 2 per second and takes button taps only when it is at
	 * least 0.95.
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
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
}
