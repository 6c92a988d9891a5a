/*
 * Runs a guitar room with six strummable strings and five chord buttons. load() mutes the music
 * and queues the atlas and every sound in an AssetManager. update() then polls the manager each
 * frame until loading finishes, fetches the regions and sounds, and only then installs the gesture
 * detector. A tap or drag across a string plays it once per touch, with the sound chosen by the
 * horizontal column under the finger, and sets the string vibrating. Tapping a chord button plays
 * the chord and starts the strings vibrating one after another.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

public class Guitar extends RoomHandler {
	/**
	 * Each list holds the strings whose sound changes under that chord. A string's position in the
	 * list indexes the chord's sound array: under Am, string 3 plays amS[1].
	 */
	static int[] emSpecial = {1, 2},
		amSpecial = {2, 3, 4},
		dSpecial = {3, 4, 5},
		gSpecial = {0, 1, 5},
		cSpecial = {1, 2, 4};

	TextureRegion backgroundR;
	TextureRegion[] stringR = new TextureRegion[6],
		chordR = new TextureRegion[5];
	/**
	 * Array lengths set the file counts, because loadSound and getSound build paths from the
	 * length. For example, emS loads em0 and em1.
	 */
	Sound[] stringS = new Sound[6],
		chordS = new Sound[5],
		amS = new Sound[3],
		dS = new Sound[3],
		emS = new Sound[2],
		gS = new Sound[3],
		cS = new Sound[3];
    /**
     * Set when a string plays and cleared only once the screen is no longer touched, so dragging
     * back and forth over a string plays it just once per touch.
     */
    boolean[] stringPlayed = new boolean[6];

	boolean isTouched,
		justTouched;
	/**
	 * stringVibration is each string's current amplitude, and stringDeg is its sine phase in
	 * degrees. chordT is the countdown before each string starts vibrating after a chord tap.
	 */
	float x, y,
        delta,
        stringVibration[] = new float[6],
        stringDeg[] = new float[6],
        chordT[] = new float[6];
	Circle exitCirc = new Circle(763, 385, 40);
	Circle[] chordCirc = new Circle[5];
	Rectangle[] stringRect = new Rectangle[6];

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

		// Drags and first touches share the same hit test, so sliding across several strings plays
		// each one in turn.
		public boolean pan(float px, float py, float deltaX, float deltaY) {
			//convert from touch screen cordinate to room coordinate
			float x = px / Tools.Sx,
				y = (Gdx.graphics.getHeight() - py) / Tools.Sy;
			for(int i = 0; i < stringRect.length; i++) {
				if(stringRect[i].contains(x, y) && !stringPlayed[i]) {
					playSound(i);
				}
			}
			return false;
		}

		public boolean touchDown(float px, float py, int pointer, int button) {
			//convert from touch screen cordinate to room coordinate
			float x = px / Tools.Sx,
				y = (Gdx.graphics.getHeight() - py) / Tools.Sy;
			for(int i = 0; i < stringRect.length; i++) {
				if(stringRect[i].contains(x, y) && !stringPlayed[i]) {
					playSound(i);
				}
			}
			return false;
		}

	};
	AssetManager manager = new AssetManager();
	ShapeRenderer debug = new ShapeRenderer();
	GestureDetector detector = new GestureDetector(adapter);



	/**
	 * Chord buttons sit 140 units apart at x 80, 220, 360, 500 and 640. These floor into columns 0
	 * to 4 of playSound's 143-unit grid; for example, 360 / 143 = 2.5 gives column 2. Strings are
	 * 45 units high on a 55-unit pitch, from string 0 at y 295–340 down to string 5 at y 20–65.
	 */
	public Guitar(Game g) {
		super(g);
		landscape = true;

		for(int i = 0; i < chordCirc.length; i++) {
			chordCirc[i] = new Circle(i * 140 + 80, 385, 26);
		}

		for(int i = 0; i < stringRect.length; i++) {
			stringRect[i] = new Rectangle(0, 295 - i * 55, 714, 45);
		}

	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		//set coordinates for debug shapes
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		//draw all string areas
		for(int i = 0; i < stringRect.length; i++) {
			debug.rect(stringRect[i].x, stringRect[i].y, stringRect[i].width, stringRect[i].height);
		}

		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void leave() {
		//transition out
			g.roomTransition.start(Game.ROOM_TO_GAME);

		//reset inputs
			Gdx.input.setInputProcessor(null);

		//restore main music
			m.musicVolume = Main.DEFAULT_MUSIC_VOLUME;
	}

	/**
	 * Only queues the loads. The assets arrive through updateAssets over later frames while
	 * loadingAssets stays true.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);

		manager.load("guitar/items.atlas", TextureAtlas.class);
		loadSound(stringS, "string");
		loadSound(chordS, "chord");
		loadSound(amS, "am");
		loadSound(dS, "d");
		loadSound(emS, "em");
		loadSound(gS, "g");
		loadSound(cS, "c");

	}

	/**
	 * Takes the column from the raw screen x, not the converted gesture point. Hit rectangles are
	 * 714 units wide, so a touch on a string floors to columns 0 to 4 (714 / 143 ≈ 4.99). Worked
	 * case: x 300 is column 2 (D). String 4 sits at position 1 of dSpecial, so dS[1] plays; string
	 * 0 is absent from the list, so stringS[0] plays.
	 */
	private void playSound(int string) {
		//chord column under the current touch position
		int chord = MathUtils.floor(Gdx.input.getX() / Tools.Sx / 143f);
		stringPlayed[string] = true;
		stringVibration[string] = 4;
		int id;
		switch(chord) {
			case 1:
				if((id = Tools.getPositionInArray(amSpecial, string)) == -1) {
					stringS[string].play();
				}
				else amS[id].play();
				break;
			case 2:
				if((id = Tools.getPositionInArray(dSpecial, string)) == -1) {
					stringS[string].play();
				}
				else dS[id].play();
				break;
			case 0:
				if((id = Tools.getPositionInArray(emSpecial, string)) == -1) {
					stringS[string].play();
				}
				else emS[id].play();
				break;
			case 3:
				if((id = Tools.getPositionInArray(gSpecial, string)) == -1) {
					stringS[string].play();
				}
				else gS[id].play();
				break;
			case 4:
				if((id = Tools.getPositionInArray(cSpecial, string)) == -1) {
					stringS[string].play();
				}
				else cS[id].play();
		}
	}

	/**
	 * manager.update() advances the loading on each call and returns true once everything is in,
	 * while getProgress feeds the loading screen. Installing the detector only here keeps touches
	 * from reaching playSound before the sounds are fetched.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if(manager.update()) {
			TextureAtlas atlas = manager.get("guitar/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");

			for(int i = 0; i < 6; i++) stringR[i] = atlas.findRegion("string" + i);
			for(int i = 0; i < 5; i++) chordR[i] = atlas.findRegion("chord" + i);

			getSound(stringS, "string");
			getSound(chordS, "chord");
			getSound(amS, "am");
			getSound(dS, "d");
			getSound(emS, "em");
			getSound(gS, "g");
			getSound(cS, "c");

			loadingAssets = false;

			//set inputs after loading
			Gdx.input.setInputProcessor(detector);

		}
	}


	@Override
	public void dispose() {
		// AssetManager.clear unloads and disposes everything it loaded, including the atlas and
		// all sounds.
		manager.clear();

	}

	@Override
	public void draw() {
		b.begin();

		//background
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();

		//chord
		for(int i = 0; i < 5; i++) {
			m.drawTexture(
				chordR[i],
				chordCirc[i].x,
				chordCirc[i].y,
				false,
				false,
				1,
				0);
		}

		//strings
		for(int i = 0; i < 6; i++) {
			// Strings 3 to 5 swing half as far. At amplitude 4 the offset reaches ±4 units for the
			// upper strings and ±2 for the lower three.
			m.drawTexture(
				stringR[i],
				400,
				320 - i * 55 + (i > 2 ? 0.5f : 1) * (stringVibration[i] * MathUtils.sinDeg(stringDeg[i])),
				false,
				false,
				1,
				0);
		}

		//button
		b.draw(
			a.button_exitR,
			exitCirc.x - a.w(a.button_exitR) / 2f,
			exitCirc.y - a.h(a.button_exitR) / 2f);

		b.end();
	}

	/**
	 * Must build the same path as loadSound, since manager.get needs a name that was queued.
	 */
	void getSound(Sound[] sound, String string) {
		//getting sound for chord
		for(int i = 0; i < sound.length; i++) {
			sound[i] = manager.get("guitar/sounds/" + string + i + ".mp3", Sound.class);
		}
	}

	@Override
	public void load() {
		//transition
			g.main.setOrientation(false);

		//set room
			g.room = this;

		//changing music
			m.musicVolume = 0;
			a.music.setVolume(0);

		//load assets
			loadAssets();

		//load interstitial
			communicator.loadInterstitial();
	}

	void loadSound(Sound[] sound, String string) {
		//loading sound for chord
			for(int i = 0; i < sound.length; i++) {
				manager.load("guitar/sounds/" + string + i + ".mp3", Sound.class);
			}
	}

	@Override
	public void update(float dt) {
		//getting delta time
			delta = dt;

		//get inputs
			isTouched = g.main.isTouched;
			justTouched = g.main.justTouched;

			x = g.main.xLand;
			y = g.main.yLand;

			// While loading, the rest of update is skipped, including the back-key, vibration and
			// exit handling.
			if(loadingAssets) {
				updateAssets();
				return;
            }

		//leave if press back
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)) leave();

		if(!isTouched) {
			for(int i = 0; i < 6; i++) stringPlayed[i] = false;
		}

		//vibration test
		for(int i = 0; i < 6; i++) {
			if(chordT[i] > 0) {
				// When a chord countdown runs out, the string is plucked at the full amplitude of
				// 4.
				if((chordT[i] -= delta) <= 0) {
					chordT[i] = 0;
					stringVibration[i] = 4;
				}
			}
			// Phase speed scales with amplitude, giving 3440 degrees per second at amplitude 4, so
			// the wobble slows as it fades. Amplitude drops by 1.8 per second, so it fades from 4
			// to 0 in about 2.2 s.
			stringDeg[i] += 860 * delta * stringVibration[i];
			if(stringVibration[i] > 0) {
				if((stringVibration[i] -= 1.8f * delta) < 0) stringVibration[i] = 0;
			}
		}


		//button
		if(justTouched) {
			if(exitCirc.contains(x, y)) leave();

			//play chordS test
			for(int i=0; i < chordCirc.length; i++) {
				if(chordCirc[i].contains(x, y)) {
					// Chord taps are read from Main's landscape coordinates here in update, not
					// through the gesture detector.
					chordS[i].play();
					// The strings ripple after the chord. String 0 starts after 0.10 s and string 5
					// after 0.35 s.
					for(int k = 0; k < 6; k++) chordT[k] = 0.1f + 0.05f * k;
				}
			}

		}
	}

}
