/*
 * A playable one-octave keyboard room with eight white and five black keys laid out in an 800 by
 * 480 landscape space, played by tapping or dragging across keys, using either of two 13-sample
 * sound sets. load() queues textures and sounds on an AssetManager, and update() polls it every
 * frame until loading finishes; only then are the texture and sound arrays filled and the gesture
 * detector installed, so touches never reach the play methods before the sounds exist. Once
 * loaded, update() counts down the per-key press timers that draw() uses to show pressed keys, and
 * handles the exit and sound-set buttons.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

public class Piano extends RoomHandler {
	
	/**
	 * Picks which of atlas regions 0 to 3 each white key is drawn with; region 4 is used only for
	 * black keys.
	 */
	static int[] order = {0, 3, 2, 0, 3, 3, 2, 1};
	/**
	 * Maps each key to its sample index, so white key 3 plays sample 5; together with the black
	 * indices, every sample from 0 to 12 is used exactly once.
	 */
	static int[] whiteTangentIndex = {0, 2, 4, 5, 7, 9, 11, 12};
	static int[] blackTangentIndex = {1, 3, 6, 8, 10};
	static String[] settingName = {"P", "M"};
	
	TextureRegion backgroundR;
	Texture backgroundT;
	
	TextureRegion[] tangentR = new TextureRegion[5];
	TextureRegion[] tangentDownR = new TextureRegion[5];
	
	/**
	 * Set when a key sounds, so a pan that stays on a key does not retrigger it; cleared when the
	 * pan leaves the key.
	 */
	boolean[] whitePlayed = new boolean[8], blackPlayed = new boolean[5];
	/**
	 * Set to 0.2 seconds on each press and reduced by delta in update(); draw() shows the pressed
	 * region while the value is above zero.
	 */
	float[] whiteT = new float[8], blackT = new float[5];
	
	Sound[] funnyS = new Sound[13];
	Sound[] pianoS = new Sound[13];
	
	/**
	 * Worked from the rectangles: white key 4 spans x 400 to 500 and is overlapped by black key 2
	 * (374 to 428) and black key 3 (474 to 528), which gives blackCheck4 = {2, 3}.
	 */
	int[] blackCheck0 = {0};
	int[] blackCheck1 = {0, 1};
	int[] blackCheck2 = {1};
	int[] blackCheck3 = {2};
	int[] blackCheck4 = {2, 3};
	int[] blackCheck5 = {3, 4};
	int[] blackCheck6 = {4};
	int[] blackCheck7 = {};
	
	// black keys overlapping each white key
	int[][] tangentsToCheck =
		{blackCheck0, blackCheck1, blackCheck2, blackCheck3, blackCheck4,
		blackCheck5, blackCheck6, blackCheck7};
	
	Circle exitCirc;
	
	Rectangle[] whiteRect, blackRect;
	
	Circle nextSoundCirc, prevSoundCirc;
	
	/**
	 * Either 0 or 1, used as an index into settingName; update() keeps it within that range.
	 */
	int soundSetting;
	
	GestureAdapter adapter;
	
	AssetManager manager;
	
	float x, y, delta;
	boolean isTouched, justTouched;

	ShapeRenderer debug;
	
	GestureDetector detector;
	
	public Piano(Game game){
		super(game);
		
		exitCirc = new Circle(752, 383, 40);
		
		whiteRect = new Rectangle[8];
		blackRect = new Rectangle[5];
		
		nextSoundCirc = new Circle(531, 357, 40);
		prevSoundCirc = new Circle(267, 357, 40);
		
		adapter = new GestureAdapter(){
			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				float roomX = x / Tools.Sx;
				// Flips y so it is measured from the bottom edge, matching the origin of the key
				// rectangles.
				float roomY = (Gdx.graphics.getHeight() - y) / Tools.Sy;
				
				for (int i = 0; i < whiteRect.length; i++) {
					if (whiteRect[i].contains(roomX, roomY)){
						// A touch on a black key that covers this white key sounds only the black
						// key. touchDown ignores the played flags, so each new tap retriggers a
						// key.
						if (!onBlackTile(i, roomX, roomY)){
							playWhite(i);
						}
					}
				}
				
				for (int i = 0; i < blackRect.length; i++){
					if (blackRect[i].contains(roomX, roomY)){
						playBlack(i);
					}
				}
				
				return false;
			}
			
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				float roomX = x / Tools.Sx;
				float roomY = (Gdx.graphics.getHeight() - y) / Tools.Sy;
				
				for (int i = 0; i < whiteRect.length; i++){
					if (whiteRect[i].contains(roomX, roomY)){
						if (onBlackTile(i, roomX, roomY)){
							// Clearing the flag lets the white key sound again when the finger
							// slides back onto its uncovered part.
							whitePlayed[i] = false;
						} else if (!whitePlayed[i]){
							playWhite(i);
						}
					} else {
						whitePlayed[i] = false;
					}
				}
				
				for (int i = 0; i < blackRect.length; i++){
					if (blackRect[i].contains(roomX, roomY)){
						if (!blackPlayed[i]){
							playBlack(i);
						}
					} else {
						blackPlayed[i] = false;
					}
				}
				
				return false;
			}
		};
		
		manager = new AssetManager();
		
		landscape = true;
		
		debug = new ShapeRenderer();
		
		detector = new GestureDetector(adapter);
		
		for (int i = 0; i < 8; i++){
			whiteRect[i] = new Rectangle(i * 100, 0, 100, 290);
		}
		
		for (int i = 0; i < 5; i++){
			// Each black key's x is 74 plus 100 per white key, skipping one gap after key 1, so i
			// = 2 gives 374 rather than 274.
			blackRect[i] = new Rectangle(i > 1 ? 100 * (i + 1) + 74 : 100 * i + 74, 112, 54, 177);
		}
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		// Draws in the fixed 800 by 480 room space, whatever the screen size.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		
		for (int i = 0; i < whiteRect.length; i++){
			debug.rect(whiteRect[i].x, whiteRect[i].y, whiteRect[i].width, whiteRect[i].height);
		}
		
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		
		for (int i = 0; i < blackRect.length; i++){
			debug.rect(blackRect[i].x, blackRect[i].y, blackRect[i].width, blackRect[i].height);
		}
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void leave(){
		g.roomTransition.start(Game.ROOM_TO_GAME);
		// Detaching input stops key touches during the room transition.
		Gdx.input.setInputProcessor(null);
		m.musicVolume = Main.DEFAULT_MUSIC_VOLUME;
	}
	
	private void loadAssets(){
		// Keeps update() polling the manager instead of running the keyboard.
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		
		manager.load("piano/items.atlas", TextureAtlas.class);
		manager.load("piano/piano.png", Texture.class);
		
		// Both sets are queued by the same index, and both arrays are sized by pianoS.length, so
		// the two arrays must keep the same length.
		for (int i = 0; i < pianoS.length; i++){
			manager.load("piano/sounds/piano/piano" + i + ".mp3", Sound.class);
			manager.load("piano/sounds/funny/funny" + i + ".mp3", Sound.class);
		}
	}
	
	private void playBlack(int i){
		blackPlayed[i] = true;
		blackT[i] = 0.2f;
		if (soundSetting == 0){
			pianoS[blackTangentIndex[i]].play();
		} else if (soundSetting == 1) {
			funnyS[blackTangentIndex[i]].play();
		}
	}
	
	private void playWhite(int i){
		whitePlayed[i] = true;
		whiteT[i] = 0.2f;
		if (soundSetting == 0){
			 pianoS[whiteTangentIndex[i]].play();
		} else if (soundSetting == 1) {
			funnyS[whiteTangentIndex[i]].play();
		}
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// Returns true only once every queued asset is loaded; until then the arrays stay empty.
		if (manager.update()){
			TextureAtlas atlas = manager.get("piano/items.atlas", TextureAtlas.class);
			
			backgroundR = new TextureRegion(manager.get("piano/piano.png", Texture.class), 0, 0, 800, 480);
			
			for (int i = 0; i < pianoS.length; i++){
				pianoS[i] = manager.get("piano/sounds/piano/piano" + i + ".mp3", Sound.class);
				funnyS[i] = manager.get("piano/sounds/funny/funny" + i + ".mp3", Sound.class);
			}
			
			for (int i = 0; i < 5; i++){
				tangentR[i] = atlas.findRegion("tangent" + i);
				tangentDownR[i] = atlas.findRegion("tangentDown" + i);
			}
			
			loadingAssets = false;
			
			// Input is installed last because playWhite and playBlack index the sound arrays
			// filled above.
			Gdx.input.setInputProcessor(detector);
		}
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.begin();
		
		// The opaque background is drawn without blending; blending is turned back on for the
		// keys, which are drawn over it.
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0, 800, 480);
		
		b.enableBlending();
		
		for (int i = 0; i < 8; i++){
			TextureRegion[] textureRegions = whiteT[i] > 0 ? tangentDownR : tangentR;
			b.draw(textureRegions[order[i]], 100 * i - 0.5f, 0);
		}
		
		for (int i = 0; i < 5; i++){
			// Uses the same x formula as blackRect, so the drawn keys match their touch areas.
			b.draw(blackT[i] > 0 ? tangentDownR[4] : tangentR[4], i > 1 ? 100 * (i + 1) + 74 : 100 * i + 74, 112);
		}
		
		a.font.setColor(0.105882f, 0.392157f, 0.337255f, 1f);
		a.font.getData().setScale(0.38f);
		// Centred across the full 800-pixel width, so the label sits between the previous and next
		// buttons at x 267 and 531.
		a.font.draw(b, settingName[soundSetting], 0, 369, 800, Align.center, true);
		
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2,
				exitCirc.y - a.h(a.button_exitR) / 2);
		
		b.end();
	}
	
	@Override
	public void load() {
		g.main.setOrientation(false);
		
		g.room = this;
		
		// Music is muted while in this room; leave() restores the default volume.
		m.musicVolume = 0;
		a.music.setVolume(0);
		
		loadAssets();
	}

	/**
	 * Returns true when the point lies in any black key listed as overlapping the given white key.
	 * White key 7 has an empty list, so it always returns false.
	 */
	boolean onBlackTile(int tile, float x, float y){
		for (int i = 0; i < tangentsToCheck[tile].length; i++){
			if (blackRect[tangentsToCheck[tile][i]].contains(x, y)){
				return true;
			}
		}		
		return false;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		
		x = g.main.xLand;
		y = g.main.yLand;
		
		// While assets are loading, the timers and buttons stay inactive.
		if (loadingAssets){
			updateAssets();
		} else {
			for (int i = 0; i < whiteT.length; i++){
				// Timers may drop slightly below zero, and draw() only checks whether they are
				// above zero.
				if (whiteT[i] > 0) whiteT[i] -= delta;
			}
			
			for (int i = 0; i < blackT.length; i++){
				if (blackT[i] > 0) blackT[i] -= delta;
			}
			
			if (Gdx.input.isKeyPressed(Keys.BACK)){
				leave();
			}
			
			if (justTouched){
				if (exitCirc.contains(x, y)){
					leave();
				}
				
				if (nextSoundCirc.contains(x, y)){
					// Clamps the setting to 1, the last index of settingName.
					if (soundSetting < 1) soundSetting++;
				}
				
				if (prevSoundCirc.contains(x, y)){
					if (soundSetting > 0) soundSetting--;
				}
			}
		}
	}

}
