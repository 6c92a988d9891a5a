/*
 * Shows a horizontally scrolling 7 by 3 grid of 20 mini-game icons and loads the tapped game.
 * update copies the pointer state from g.main each frame and advances fling scrolling. The gesture
 * adapter reads those copies to scroll menuPos or pick a slot, and draw lays icons out from the
 * same menuPos. Choosing a game or leaving starts a room transition and detaches the input
 * processor.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.Game;
import com.briladex.mypet.games.Balloon;
import com.briladex.mypet.games.Basket;
import com.briladex.mypet.games.BeachJump;
import com.briladex.mypet.games.Bees;
import com.briladex.mypet.games.BirdJump;
import com.briladex.mypet.games.Bouncy;
import com.briladex.mypet.games.Boxes;
import com.briladex.mypet.games.Cars;
import com.briladex.mypet.games.Frogger;
import com.briladex.mypet.games.Garbage;
import com.briladex.mypet.games.HillClimb;
import com.briladex.mypet.games.Match;
import com.briladex.mypet.games.Planets;
import com.briladex.mypet.games.Retry;
import com.briladex.mypet.games.SliceFruit;
import com.briladex.mypet.games.Stack;
import com.briladex.mypet.games.Stick;
import com.briladex.mypet.games.Tiles;
import com.briladex.mypet.games.Timber;
import com.briladex.mypet.games.TrainCircles;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

public class Arcade extends RoomHandler {

	static final int EXTRA_COLUMNS = 3;

	static final boolean PORTRAIT = true;
	static final int WIDTH = PORTRAIT ? 480 : 800;
	static final int HEIGHT = PORTRAIT ? 800 : 480;

	/**
	 * Game indices, not display positions, that get the newR badge in draw.
	 */
	static int[] NEW = {19};
	// display position -> game index used by loadGame
	static int[] order = {19, 18, 17, 16, 15, 14, 13, 10, 11, 12, 1, 4, 5, 6, 7, 8, 9, 0, 2, 3};

	TextureAtlas atlas;
	TextureRegion backgroundR, slideBkR, slideR, newR, emptySlotR;

	TextureRegion[] iconR = new TextureRegion[order.length];

	/**
	 * Exit button centre and radius in screen coordinates; draw centres the button on it and
	 * update tests just-touches against it.
	 */
	Circle exitCirc = new Circle(432,655,40);

	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter(){

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (canSwipeMenu()) flingVel = 0;
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			if (canSwipeMenu()) {

				// Uses the coordinates copied in update, not the callback arguments. With row =
				// clamp(floor((y-258)/110),0,2) and column = clamp(floor((x+5-menuPos)/130),0,6),
				// index = (2-row) + column*3, matching draw's top-to-bottom fill. For example, y
				// 500, x 140 and menuPos 0 give row 2, column 1 and index 3, so order[3] = 16
				// loads train. The bottom slot of column 6 yields 20, which the length check
				// drops.
				int index = (2 - MathUtils.clamp(MathUtils.floor((Arcade.this.y-258)/110), 0, 2)) + MathUtils.clamp(MathUtils.floor((Arcade.this.x + 5-menuPos)/130), 0, 6)*3;
				if (index < order.length) {

					loadGame(index);
				}

			}
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (canSwipeMenu()) { 
				menuPos += deltaX/Tools.Sx;
			}
			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) { 
			if (canSwipeMenu()) {

				// The velocity, divided by 35 and by Tools.Sx, becomes the per-update step applied
				// in updateSwipe.
				flingVel = velocityX/35 / Tools.Sx;	
			}
			return false;
		}
	};

	float flingVel, menuPos, delta;
	float x, y;

	ShapeRenderer debug = new ShapeRenderer();
	GestureDetector detector = new GestureDetector(adapter);
	
	boolean isTouched, justTouched;

	public Basket basket;
	Bees bees;
	Bouncy bouncy;
	Boxes boxes;
	Stack stack;
	Match match3;
	Cars cars;
	Planets planets;
	SliceFruit sliceFruit;
	Timber timber;
	BeachJump beachJump;
	Stick stick;
	BirdJump birdJump;
	Retry retry;
	Garbage garbage;
	Tiles tiles;
	TrainCircles train;
	Balloon balloon;
	Frogger frogger;
	HillClimb hillClimb;

	public Arcade(Game g) {
		super(g);
		
		basket = new Basket(g); //0
		bees = new Bees(g); //1
		bouncy	= new Bouncy(g); //2
		boxes	= new Boxes(g); //3
		stack	= new Stack(g); //4
		match3	= new Match(g); //5
		cars	= new Cars(g); //6
		planets	= new Planets(g); //7
		sliceFruit = new SliceFruit(g); //8
		timber	= new Timber(g); //9
		beachJump = new BeachJump(g); //11
		stick	= new Stick(g); //10
		birdJump = new BirdJump(g); //12
		retry	= new Retry(g); //13
		garbage	= new Garbage(g); //14
		tiles 	= new Tiles(g); //15
		train	= new TrainCircles(g); //16
		balloon	= new Balloon(g); //17
		frogger	= new Frogger(g); //18
		hillClimb = new HillClimb(g); //19
	}

	
	// ############ Debug ############
	private void drawDebug() {

		Gdx.gl.glEnable(GL20.GL_BLEND); 

		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6F);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	// ############ Debug ############
	

	private void leave() {

		g.roomTransition.start(Game.ROOM_TO_GAME);
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * index is a display position; order maps it to a game index, and since order holds each of 0
	 * to 19 once, every case is reachable.
	 */
	private void loadGame(int index) {

		switch (order[index]) {

		case 0: g.roomToLoad = basket; break;
		case 1: g.roomToLoad = bees; break;
		case 2: g.roomToLoad = bouncy; break;
		case 3: g.roomToLoad = boxes; break;
		case 4: g.roomToLoad = stack; break;
		case 5: g.roomToLoad = match3; break;
		case 6: g.roomToLoad = cars; break;
		case 7: g.roomToLoad = planets; break;
		case 8: g.roomToLoad = sliceFruit; break;
		case 9: g.roomToLoad = timber; break;
		case 10: g.roomToLoad = stick; break;
		case 11: g.roomToLoad = beachJump; break;
		case 12: g.roomToLoad = birdJump; break;
		case 13: g.roomToLoad = retry; break;
		case 14: g.roomToLoad = garbage; break;
		case 15: g.roomToLoad = tiles; break;
		case 16: g.roomToLoad = train; break;
		case 17: g.roomToLoad = balloon; break;
		case 18: g.roomToLoad = frogger; break;
		case 19: g.roomToLoad = hillClimb; break;
		}
		
		g.roomTransition.start(Game.ROOM_TO_ROOM);

		communicator.sendAnalyticsData("Games Played", g.roomToLoad.getClass().getSimpleName());
		// Removing the processor stops further taps from picking another game while the transition
		// runs.
		Gdx.input.setInputProcessor(null);
	}

	private void loadTextures() {

		atlas = new TextureAtlas(Gdx.files.internal("arcade/items.atlas"));

		backgroundR	= atlas.findRegion("background");
		emptySlotR	= atlas.findRegion("emptySlot");
		slideR		= atlas.findRegion("slide");
		slideBkR	= atlas.findRegion("slideBk");
		newR = atlas.findRegion("new");
		Tools.loadArray(atlas, iconR, "icon");
	}

	boolean canSwipeMenu() {

		// Gestures count only while y lies strictly between 247 and 596 and no room transition is
		// running.
		return !(y<=247 || y >= 596 || g.roomTransition.active());
	}

	@Override
	public void dispose() {

		atlas.dispose();
	}

	@Override
	public void draw() {

		b.begin();
		// The background is drawn with blending off; blending comes back on before the exit button
		// and icons.
		b.disableBlending();
		
		b.draw(backgroundR, 0, 0);
		
		b.enableBlending();
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);

		//ICONS
		
		int ind = 0;
		
		// Each column spans 130 units, and each row steps down 110 from 493, filling a column top
		// to bottom; the 21st slot has no game and shows emptySlotR.
		for (int x = 0; x < 7; ++x) {
			for (int y = 0; y < 3; ++y) {
				if (ind < order.length) {
					
					b.draw(iconR[order[ind]], 10 + x*130 + menuPos, 493 - y*110);
					if (Tools.arrayContainsValue(NEW, order[ind])) {
						
						b.draw(newR, 72 + x*130 + menuPos, 543 - y*110);
					}
					ind++;
				}
				else b.draw(emptySlotR, 10 + x*130 + menuPos, 493 - y*110);
			}
		}
		b.end();
	}

	@Override
	public void load() {

		// Must run before draw, since loadTextures creates the atlas that draw reads and dispose
		// releases.
		g.main.setOrientation(PORTRAIT);
		g.room = this;

		loadTextures();
		
		Gdx.input.setInputProcessor(detector);

		a.setThemeMusic();
	}

	@Override
	public void update(float delta) {

		this.delta = delta;

		// The gesture callbacks and canSwipeMenu read these copies, so they see the pointer as of
		// the latest update.
		isTouched	= g.main.isTouched;
		justTouched = g.main.justTouched;
		x			= g.main.x;
		y			= g.main.y;
		
		updateSwipe();
		
		if (Gdx.input.isKeyPressed(Keys.BACK)) leave();		
		if (justTouched && exitCirc.contains(x,y)) leave();
	}

	void updateSwipe() {

		// Steps of size 3.5 or less are not applied while the 0.93 decay continues, so coasting
		// stops once it slows.
		if (flingVel > 3.5f || flingVel < -3.5f) menuPos += flingVel;

		flingVel *= 0.93f;
		// Hitting either end zeroes flingVel so coasting ends at the bound instead of pushing into
		// it.
		if (menuPos > 0) { 

			menuPos = 0;
			flingVel = 0; 
		}
		if (menuPos < -420) { 

			menuPos = -420; 
			flingVel = 0; 
		}
	}
}
