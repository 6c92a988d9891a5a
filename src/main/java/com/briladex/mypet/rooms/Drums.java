/*
 * Runs a drum-kit room in which each of eight drums has a hit polygon in the 800x480 room space.
 * Tapping inside a polygon plays that drum's sound and pops its sprite to scale 1.1. load() loads
 * the textures and sounds, hands touch input to the gesture detector and mutes the main music.
 * update() shrinks popped drums back to scale 1 and checks the back key and the exit button.
 * leave() clears the input processor and restores the music volume.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

public class Drums extends RoomHandler {
	/**
	 * Indices into both drumPoly and drumScale. playSound maps each one to a sound file number
	 * that differs from the index, so HIHAT plays drumSound7.
	 */
	static final int BASS = 0,
		HIHAT = 1,
		SNARE = 2,
		TOM0 = 3,
		TOM1 = 4,
		TOM2 =5,
		CYMBAL0 = 6,
		CYMBAL1 = 7;

	//layout
	TextureRegion backgroundR;
	TextureAtlas atlas;
	TextureRegion bassR,
		hihatR,
		hihatStandR,
		snareR;
	TextureRegion[] cymbalR = new TextureRegion[2],
		cymbalStandR = new TextureRegion[2],
		tomR = new TextureRegion[3];

	Texture backgroundT;
	Sound[] sound = new Sound[8];
	boolean isTouched,
		justTouched;
	float x, y,
		delta;
	/**
	 * Per-drum draw scale. A hit sets it to 1.1 and update() subtracts dt each frame until it is
	 * back at 1. For example, at dt 0.016 the sixth frame leaves 1.004 and the seventh clamps it
	 * to 1.
	 */
	float[] drumScale = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
	/**
	 * Exit button hit area in room coordinates; draw() centres the button sprite on it.
	 */
	Circle exitCirc = new Circle(752, 383, 35);

    Polygon[] drumPoly = new Polygon[8];
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {

        // Divides by the screen scale and flips y, since gesture y grows downward while room y
        // grows upward. Every polygon is tested, so a point inside two overlapping outlines plays
        // both drums. Returning false leaves the event unconsumed.
        @Override
		public boolean touchDown(float px, float py, int pointer, int button) {
			//convert from touch screen cordinate to room coordinate
			float x = px / Tools.Sx,
				y = (Gdx.graphics.getHeight() - py) / Tools.Sy;
            for(int i = 0; i < drumPoly.length; i++) {
                if(drumPoly[i].contains(x, y)) {
                    playSound(i);
                    drumScale[i] = 1.1f;
                }
            }
            return false;
        }

	};

	ShapeRenderer debug = new ShapeRenderer();
	GestureDetector detector = new GestureDetector(adapter);


	/**
	 * Sets the hit polygons from vertex lists in room coordinates, with each x,y pair one corner.
	 * The polygons exist from construction, before load() lets touches reach the adapter.
	 */
	public Drums(Game g) {
		super(g);
        for(int i = 0; i < drumPoly.length; i++) drumPoly[i] = new Polygon();

        drumPoly[SNARE].setVertices(new float[] {158,0,283,0,309,22,321,67,290,142,239,164,150,138,120,78});
        drumPoly[BASS].setVertices(new float[] {301,84,352,20,439,17,486,65,498,122,487,172,398,199,311,169,300,114});
        drumPoly[HIHAT].setVertices(new float[] {78,184,175,172,251,207,251,260,168,278,89,247,70,227});
        drumPoly[CYMBAL0].setVertices(new float[] {189,291,262,306,301,349,276,398,178,413,102,372,105,321});
        drumPoly[TOM0].setVertices(new float[] {333,199,393,226,400,251,383,318,351,336,292,322,266,286,284,218});
        drumPoly[TOM1].setVertices(new float[] {451,201,512,208,521,228,539,284,510,322,452,335,415,315,403,244,428,211});
        drumPoly[CYMBAL1].setVertices(new float[] {618,253,708,281,725,339,658,399,575,407,512,369,508,334,541,280,577,263});
        drumPoly[TOM2].setVertices(new float[] {495,0,644,0,705,118,651,182,563,201,514,165,475,43});

	}


	/**
	 * Outlines every hit polygon in 60%-alpha red. Its own projection is fixed to the 800x480 room
	 * space, independent of the sprite batch.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		//set coordinates for debug shapes
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, .6f);
		debug.begin(ShapeRenderer.ShapeType.Line);
        //draw all polygon
        for(int i = 0; i < drumPoly.length; i++) {
            if(drumPoly[i].getVertices().length > 2) debug.polygon(drumPoly[i].getVertices());
        }

		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Returns to the main game room. Clearing the input processor means no further gestures reach
	 * the drum detector.
	 */
	private void leave() {
		//transition out
			g.roomTransition.start(Game.ROOM_TO_GAME);

		//reset inputs
			Gdx.input.setInputProcessor(null);

		//restore main music
			m.musicVolume = Main.DEFAULT_MUSIC_VOLUME;
	}

	/**
	 * Sound files are numbered 0 to 7 to match the array length. The cymbal, stand and tom arrays
	 * are filled through Tools.loadArray with the given base names.
	 */
	private void loadTextures() {
		backgroundT = new Texture(Gdx.files.internal("drums/drums.png"));
		backgroundR = new TextureRegion(backgroundT, 0, 0, 800, 480);

		atlas = new TextureAtlas(Gdx.files.internal("drums/items.atlas"));

		for(int i = 0; i < sound.length; i++) {
			sound[i] = Gdx.audio.newSound(Gdx.files.internal("drums/sounds/drumSound" + i + ".mp3"));
        }

		bassR = atlas.findRegion("bass");
		hihatR = atlas.findRegion("hihat");
		hihatStandR = atlas.findRegion("hihatStand");
		snareR = atlas.findRegion("snare");
		Tools.loadArray(atlas, cymbalR, "cymbal");
		Tools.loadArray(atlas, cymbalStandR, "cymbalStand");
		Tools.loadArray(atlas, tomR, "tom");

	}

	/**
	 * Maps a drum index to its sound; for example, TOM0 (3) plays sound[4]. An index outside 0 to
	 * 7 matches no case and plays nothing.
	 */
	private void playSound(int id) {
		switch(id) {
		case BASS:
            sound[0].play();
            break;
		case HIHAT:
            sound[7].play();
            break;
		case SNARE:
            sound[1].play();
            break;
		case TOM0:
            sound[4].play();
            break;
		case TOM1:
            sound[3].play();
            break;
		case TOM2:
            sound[2].play();
            break;
		case CYMBAL0:
            sound[5].play();
            break;
		case CYMBAL1:
            sound[6].play();
		}
	}

	/**
	 * Expects load() to have run, since the texture, atlas and sounds freed here are created in
	 * loadTextures.
	 */
	@Override
	public void dispose() {
		//background
		backgroundT.dispose();

		//texturesatlas
		atlas.dispose();

		for(int i = 0; i < sound.length; i++) {
			sound[i].dispose();
        }

	}

	@Override
	public void draw() {
		// Draw order sets the layering. The full-screen background is drawn first with blending
		// off, then the stands before their drums and cymbals, then the exit button on top.
		b.begin();

		//background
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		
		//stands and items
		m.drawTexture(cymbalStandR[0], 225, 182, false, false, 1, 0);
		m.drawTexture(cymbalStandR[1], 599, 200, false, false, 1, 0);
		m.drawTexture(bassR, 401, 127, false, false, drumScale[BASS], 0);
		m.drawTexture(hihatStandR, 165, 172, false, false, 1, 0);
		m.drawTexture(hihatR, 164, 227, false, false, drumScale[HIHAT], 0);
		m.drawTexture(snareR, 220, 72, false, false, drumScale[SNARE], 0);

		m.drawTexture(tomR[0], 333, 267, false, false, drumScale[TOM0], 0);
		m.drawTexture(tomR[1], 471, 267, false, false, drumScale[TOM1], 0);

		m.drawTexture(cymbalR[0], 199, 352, false, false, drumScale[CYMBAL0], 0);
		m.drawTexture(cymbalR[1], 617, 330, false, false, drumScale[CYMBAL1], 0);

		m.drawTexture(tomR[2], 590, 80, false, false, drumScale[TOM2], 0);

		//button
		b.draw(
			a.button_exitR,
			exitCirc.x - a.w(a.button_exitR) / 2f,
			exitCirc.y - a.h(a.button_exitR) / 2f);

		b.end();
	}

	@Override
	public void load() {
		//transition
			g.main.setOrientation(false);

		//set room
			g.room = this;
	
		//load shits
			loadTextures();
	
		//set inputs
			Gdx.input.setInputProcessor(detector);
	
		//changing music
			m.musicVolume = 0;
			// Zeroes both the stored volume and the current track volume; leave() restores only
			// the stored value.
			a.music.setVolume(0);

		communicator.loadInterstitial();
	}

	@Override
	public void update(float dt) {
		//getting delta time
			delta = dt;

		//get inputs
			isTouched = g.main.isTouched;
			justTouched = g.main.justTouched;

			// The exit check uses the landscape coordinates supplied by Main, unlike touchDown,
			// which converts the raw gesture coordinates itself.
			x = g.main.xLand;
			y = g.main.yLand;

		//update items scale
		for(int i = 0; i < drumPoly.length; i++) {
			// Clamps at exactly 1 so the subtraction never shrinks a drum below its normal size.
			if(drumScale[i] > 1) {
				if((drumScale[i] -= delta) < 1) drumScale[i] = 1;
			}
		}

		//leave if press back
		if(Gdx.input.isKeyPressed(Input.Keys.BACK)) leave();

		//button
		if(justTouched) {
			if(exitCirc.contains(x, y)) leave();
		}

	}

}
