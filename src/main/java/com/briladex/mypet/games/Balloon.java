/*
 * Runs an arcade room in which the player tilts a balloon by touching either half of the screen,
 * while wall pieces, floating islands and coins scroll down past it. load() resets state and
 * queues assets. Until they are loaded, update() only polls the AssetManager. After that, each
 * frame steers the balloon, scrolls the inner Terrain, Island and BalloonCoin objects by one
 * shared pixel distance, and lets each of them test the balloon's collision points. Terrain pieces
 * recycle themselves to the top of their column and share stacking, island and coin-batch state
 * with the outer class. A hit calls gameOver(), which freezes play and starts a transition whose
 * listener resets the room to the instructions panel.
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

public class Balloon extends RoomHandler{
	
	/**
	 * Seconds of the current frame, kept so draw() and the coin animation can use it outside
	 * update().
	 */
	float delta;
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	
	ObjectShaker shaker;
	Transition transition;
	ParticleEffect trail;
	
	/**
	 * Copied from game.main at the start of each update; x and y are the touch point used for
	 * button hit tests.
	 */
	boolean isTouched, justTouched;
	float x, y;
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Terrain type codes. LOW, MID and HIGH are 100-tall flat blocks 70, 140 and 180 wide; the
	 * other four are 200-tall slopes joining two of those widths, named from bottom to top.
	 */
	static final int LOW = 0, LOW_MID = 1, MID = 2, MID_HIGH = 3, MID_LOW = 4, HIGH = 5, HIGH_MID = 6;
	
	//assetos
	TextureRegion backgroundR, instructionsR, balloonR, islandR;
	Sound crashS;
	
	/**
	 * rotation follows the sideways speed as -speed / 10, so it stays within 20 degrees either
	 * way.
	 */
	float posX, posY, rotation;
	/**
	 * Points around the balloon outline, recomputed by updateCollisionPoints; terrain pieces and
	 * islands test them each frame.
	 */
	Vector2[] collisionPoint = new Vector2[7];
	/**
	 * Coin pickup circle, rebuilt each frame slightly ahead of the balloon in the direction it
	 * moves.
	 */
	Circle balloonBounds = new Circle();
	/**
	 * Sideways velocity in px/s, clamped to -200..200.
	 */
	float speed;
	boolean gameOver;
	Circle exitCirc = new Circle(443, 660, 34);
	
	/**
	 * While true, the panel is shown, play is frozen and every recycled terrain piece is forced to
	 * LOW.
	 */
	boolean instructions;
	float instrAlpha;
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	
	float timePlayed;
	
	Array<Terrain> terrain = new Array<Terrain>();
	/**
	 * Last recycled terrain piece, kept as the candidate beside which spawnIsland may place an
	 * island.
	 */
	Terrain terrainToSpawnIsland;
	/**
	 * Topmost piece of each column; a recycled piece stacks on it and continues its width state.
	 */
	Terrain lastChangedLeft, lastChangedRight;
	
	float spawnIslandCD;
	Array<Island> islands = new Array<Island>();
	
	Array<BalloonCoin> coins = new Array<BalloonCoin>();
	int coinsToCreate;
	float createCoinsCD;
	boolean createCoinsLeft;
	
	/**
	 * Indices 0-2 are the flat widths 70, 140 and 180, and 3-4 the two slope images, one set per
	 * facing side.
	 */
	TextureRegion[] terrainRightR = new TextureRegion[5];
	TextureRegion[] terrainLeftR = new TextureRegion[5];
	
	Random gen = new Random();
	
	static final String folder = "balloon";
	
	//game music
	static final int MUSIC = 7;

	/**
	 * Builds objects that live across runs; the transition listener calls reset() when a game-over
	 * transition finishes.
	 */
	public Balloon(Game game) {
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		debug = new ShapeRenderer();
		debug.setAutoShapeType(true);
		
		manager = new AssetManager();
		shaker = new ObjectShaker();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.addListener(listener);
		
		trail = new ParticleEffect();
		trail.load(Gdx.files.internal("particles/balloonTrail"), Gdx.files.internal("particles"));
		
		for(int i = 0; i < collisionPoint.length; i++)
			collisionPoint[i] = new Vector2();
		
		// posY is assigned only here, so the balloon keeps its height and the world scrolls under
		// it.
		posY = 100;
	}
	
	@Override
	public void load() {
		game.room = this;
		game.main.setOrientation(true);
		reset();
		loadAssets();
	}
	
	/**
	 * Restores a fresh run with instructions up. The last-changed pointers are cleared first so
	 * each column starts at y 0. The 20 pieces are built with onlyFlat, ten left then ten right,
	 * so each column becomes ten LOW blocks at y 0, 100, ..., 900 that cover the 800-high view.
	 */
	void reset() {
		lastChangedRight = null;
		lastChangedLeft = null;
		terrainToSpawnIsland = null;
		gameOver = false;
		trail.reset();
		speed = 0;
		instrAlpha = 1;
		instructions = true;
		spawnIslandCD = 5;
		islands.clear();
		timePlayed = 0;
		coins.clear();
		coinsToCreate = 0;
		createCoinsCD = 0;
		
		terrain.clear();
		for(int i = 0; i < 20; i++) {
			terrain.add(new Terrain(this, i < 10, true));
		}
		
		rotation = 0;
		posX = WIDTH / 2;
		updateCollisionPoints();
	}
	
	/**
	 * Only queues the loads; loadingAssets makes update() call updateAssets each frame until they
	 * finish.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(game.moy);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("arcade/" + folder  + "/items.atlas", TextureAtlas.class);
		manager.load("arcade/" + folder  + "/terrainLeft.png", Texture.class);
		manager.load("arcade/" + folder  + "/terrainRight.png", Texture.class);
		manager.load("arcade/" + folder  + "/crash.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// manager.update() returns true once every queued asset is loaded. The regions are sliced
		// only then, and the flag is cleared last so nothing draws with missing regions.
		if(manager.update()) {
			assets.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			TextureAtlas items = manager.get("arcade/" + folder  + "/items.atlas", TextureAtlas.class);
			
			Texture t = manager.get("arcade/" + folder  + "/terrainLeft.png", Texture.class);
			// Flat slices are 100 tall and slope slices 200 tall; the indices must match
			// Terrain.draw.
			terrainLeftR[0] = new TextureRegion(t, 0, 0, 70, 100);
			terrainLeftR[1] = new TextureRegion(t, 80, 0, 140, 100);
			terrainLeftR[2] = new TextureRegion(t, 230, 0, 180, 100);
			terrainLeftR[3] = new TextureRegion(t, 420, 0, 138, 200);
			terrainLeftR[4] = new TextureRegion(t, 570, 0, 178, 200);
			
			t = manager.get("arcade/" + folder  + "/terrainRight.png", Texture.class);
			terrainRightR[0] = new TextureRegion(t, 0, 0, 70, 100);
			terrainRightR[1] = new TextureRegion(t, 80, 0, 140, 100);
			terrainRightR[2] = new TextureRegion(t, 230, 0, 180, 100);
			terrainRightR[3] = new TextureRegion(t, 420, 0, 138, 200);
			terrainRightR[4] = new TextureRegion(t, 570, 0, 178, 200);
			
			backgroundR = items.findRegion("background");
			instructionsR = items.findRegion("instructions");
			
			islandR = items.findRegion("island");
			balloonR = items.findRegion("balloon");
			
			crashS = manager.get("arcade/" + folder  + "/crash.mp3", Sound.class);
			
			loadingAssets = false;
			game.moy.setSize(0.23f);
		}
	}
	
	/**
	 * Each point lies on a circle around the pivot (posX, posY + 125), the same origin used to
	 * draw the balloon, at an angle offset from the current rotation, so the points turn with the
	 * sprite. Point 0 is straight up at radius 84, points 1 and 2 flank it at 70 and 110 degrees,
	 * and the rest sit nearer the pivot or below it.
	 */
	private void updateCollisionPoints() {
		collisionPoint[0].set(posX + MathUtils.cosDeg(rotation + 90) * 84, posY + 125 + MathUtils.sinDeg(rotation + 90) * 84);
		collisionPoint[1].set(posX + MathUtils.cosDeg(rotation + 70) * 81, posY + 125 + MathUtils.sinDeg(rotation + 70) * 81);
		collisionPoint[2].set(posX + MathUtils.cosDeg(rotation + 110) * 81, posY + 125 + MathUtils.sinDeg(rotation + 110) * 81);
		collisionPoint[3].set(posX + MathUtils.cosDeg(rotation + 140) * 40, posY + 125 + MathUtils.sinDeg(rotation + 140) * 40);
		collisionPoint[4].set(posX + MathUtils.cosDeg(rotation + 40) * 38, posY + 125 + MathUtils.sinDeg(rotation + 40) * 38);
		collisionPoint[5].set(posX + MathUtils.cosDeg(rotation - 64) * 55, posY + 125 + MathUtils.sinDeg(rotation - 64) * 55);
		collisionPoint[6].set(posX + MathUtils.cosDeg(rotation + 180 + 65) * 55, posY + 125 + MathUtils.sinDeg(rotation + 180 + 65) * 55);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;
		
		// While loading, nothing else runs, including the instruction buttons.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		shaker.update(delta);
		transition.update(delta);
		
		// The world advances only between pressing play and a crash.
		if(!gameOver && !instructions) {
			timePlayed += delta;
			
			// A new batch of 3 to 5 coins is scheduled only after the previous batch is fully
			// placed. Each recycled terrain piece on the batch's side places one coin.
			if(coinsToCreate <= 0) {
				createCoinsCD -= delta;
				if(createCoinsCD < 0) {
					coinsToCreate = MathUtils.random(3, 5);
					createCoinsCD = MathUtils.random(1.5f, 3);
					createCoinsLeft = MathUtils.randomBoolean();
				}
			}

			// Each value holds the index of a pointer on that half, or -1; only one-sided touches
			// steer.
			int leftTouch = -1, rightTouch = -1;
			
			for(int i = 0; i < 5; i++) {
				// Scales the touch x from screen pixels to the 480-wide world for the first five
				// pointers.
				float x = (Gdx.input.getX(i) * 480f) / Gdx.graphics.getWidth();
				if(Gdx.input.isTouched(i)) {
					if(x > 240) rightTouch = i;
					else leftTouch = i;
				}
			}
			
			// Accelerates at 350 px/s² toward the touched side, so full speed 200 takes about 0.57
			// s. With both halves touched neither branch runs and the speed is kept.
			if(leftTouch > -1 && rightTouch == -1) {
				speed -= delta * 350;
				if(speed < -200) speed = -200;
			}else if(rightTouch > -1 && leftTouch == -1) {
				speed += delta * 350;
				if(speed > 200) speed = 200;
			}
			// Without touch, speed decays toward zero at the same rate and is clamped so it never
			// crosses zero.
			if(leftTouch == -1 && rightTouch == -1) {
				if(speed > 0) {
					speed -= delta * 350;
					if(speed < 0) speed = 0;
				}
				if(speed < 0) {
					speed += delta * 350;
					if(speed > 0) speed = 0;
				}
			}
			
			posX += speed * delta;
			
			spawnIslandCD -= delta;
			
			// At full speed 200 the balloon leans -20 degrees; the trail emitter sits 58 px below
			// the pivot along that tilt.
			rotation = -speed / 10f;
			trail.setPosition(posX + MathUtils.cosDeg(rotation - 90) * 58, posY + 125 + MathUtils.sinDeg(rotation - 90) * 58);
			
			trail.update(delta);
			// Leads the motion by speed * 0.08, e.g. 16 px to the right at full right speed, 175
			// px above the base.
			balloonBounds.set(posX + speed * 0.08f, posY + 175, 40);
			
			// Scroll distance for this frame in whole pixels, shadowing the speed field. It starts
			// at 250 px/s and grows 2 px/s per second played, up to 450 px/s. At 60 fps that is
			// round(4.17) = 4 px at first and round(7.5) = 8 px after 100 s.
			int speed = MathUtils.round((Math.min(timePlayed * 2, 200f) + 250) * delta);

			for(Terrain t: terrain) {
				t.update(speed);
			}
			
			// Terrain updates may have set a new candidate this frame; spawnIsland still waits for
			// its cooldown.
			if(terrainToSpawnIsland != null) {
				spawnIsland();
			}
			
			// Iterates backwards so removeIndex does not skip the next element.
			for(int i = coins.size - 1; i >= 0; i--) {
				BalloonCoin c = coins.get(i);
				c.update(speed);
				if(c.collected || c.bounds.y < -100) coins.removeIndex(i);
			}
			
			for(int i = islands.size - 1; i >= 0; i--) {
				Island is = islands.get(i);
				is.update(speed);
				if(is.posY < -100) islands.removeIndex(i);
			}

			// Refreshed after the obstacles have tested the points, so each frame's collision
			// tests use the previous frame's positions.
			updateCollisionPoints();
		}
		
		// The exit button answers only once the instructions are dismissed.
		if(justTouched) {
			if(exitCirc.contains(x, y) && !instructions) {
				leave();
			}
		}
		
		updateInstructions();
	}

	/**
	 * Fades instrAlpha at 2 per second, so a full fade takes half a second. Touches are ignored
	 * while alpha is below 0.95. Play clears the flag and starts the run; close leaves the room.
	 */
	void updateInstructions() {
		if(instructions) {
			if(instrAlpha < 1) {
				instrAlpha += delta * 2;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		}
		
		if(!instructions) {
			if(instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}
		
		if(justTouched) {
			if(instrAlpha < 0.95f) return;
			if(playCirc.contains(x, y)) {
				instructions = false;
			}else if(closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	/**
	 * Tries to place an island in the gap beside the last recycled piece, at that piece's coin
	 * height. The piece in the opposite column spanning that height decides whether the gap is
	 * wide enough; if no piece spans it, the candidate is dropped.
	 */
	private void spawnIsland() {
		if(spawnIslandCD > 0) return;
		
		float iY = terrainToSpawnIsland.posY + terrainToSpawnIsland.coinOffset.y;
		Terrain other = null;
		
		// first terrain on the opposite side at the island's height
		for(Terrain t: terrain) {
			if(terrainToSpawnIsland == t) continue;
			if(terrainToSpawnIsland.left == t.left) continue;
			
			if(iY > t.posY && iY < t.posY + t.height) {
				other = t;
				break;
			}
		}
		
		if(other == null) {
			terrainToSpawnIsland = null;
			return;
		}
		
		// Allowed pairs are LOW beside LOW or MID, or any non-MID piece beside LOW. Otherwise the
		// candidate is kept and retried each frame until a recycle replaces it. Both branches
		// place iX at the midpoint of the two coin x positions: two LOW pieces give 100 and 380,
		// so iX = 240 plus up to 20 px jitter.
		if(terrainToSpawnIsland.type == LOW && (other.type == LOW || other.type == MID)) {
			float mid = other.middlePointX;
			float mpX = terrainToSpawnIsland.middlePointX;
			float iX;
			if(terrainToSpawnIsland.left) iX = mpX + (mid - mpX) / 2;
			else iX = mid + (mpX - mid) / 2;
			
			iX += MathUtils.random(-20f, 20f);
			
			islands.add(new Island(this, iX, iY));
			// Waits 2.5 to 4.5 s before the next island can be placed.
			spawnIslandCD = MathUtils.random(2.5f, 4.5f);
			terrainToSpawnIsland = null;
		}else if(terrainToSpawnIsland.type != MID && other.type == LOW) {
			float mid = other.middlePointX;
			float mpX = terrainToSpawnIsland.middlePointX;
			float iX;
			if(terrainToSpawnIsland.left) iX = mpX + (mid - mpX) / 2;
			else iX = mid + (mpX - mid) / 2;
			
			iX += MathUtils.random(-20f, 20f);
			
			islands.add(new Island(this, iX, iY));
			spawnIslandCD = MathUtils.random(2.5f, 4.5f);
			terrainToSpawnIsland = null;
		}
	}
	
	@Override
	public void draw() {
		// The camera is moved only while the shaker is active.
		if(shaker.active) {
			cam.position.set(240 + shaker.x, 400 + shaker.y, 0);
			cam.update();
		}
		
		spriteBatch.setProjectionMatrix(cam.combined);
		
		spriteBatch.begin();
		
		// The background is drawn opaque with blending off; later draws appear on top in this
		// order.
		spriteBatch.disableBlending();
		spriteBatch.draw(backgroundR, 0, 0);
		spriteBatch.enableBlending();
		
		trail.draw(spriteBatch);
		
		for(BalloonCoin c: coins)
			c.draw();
		
		for(Island i: islands)
			i.draw();
		
		for(Terrain t: terrain)
			t.draw();

		// The pet is anchored 24 px along the tilted down direction from (posX, posY + 102.115),
		// and its spine gets the same rotation, so it swings with the basket.
		float fPointY = posY + 102.115f + MathUtils.sinDeg(rotation - 90) * 24;
		float fPointX = posX + MathUtils.cosDeg(rotation - 90) * 24;
		
		game.moy.moveEyesRandomly(delta);
		game.moy.spine.setRotation(rotation, "rotation");
		game.moy.draw(fPointX, fPointY, delta);
		
		// Drawn at half scale and rotated about (width / 2, 125), the same pivot the collision
		// points and trail use.
		spriteBatch.draw(balloonR, posX - assets.w(balloonR) / 2, posY, assets.w(balloonR) / 2, 125, assets.w(balloonR), assets.h(balloonR), 0.5f, 0.5f, rotation);
		
		game.renderFlyingCoins();
		
		drawDefaultUI();
		drawInstructions();
		
		spriteBatch.end();
	
		// drawGameOver opens its own batch for the text, so it must run after end().
		drawGameOver();
	}

	/**
	 * Flat types are tested against rectBounds; all others use polyBounds.
	 */
	boolean flat(int type) {
		return type == LOW || type == MID || type == HIGH;
	}
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		};
	};
	
	/**
	 * Stops play at once; reset() runs only when the transition reports it is done.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
		shaker.shake(1, 5);
		game.playSound(crashS, 1);
	}
	
	void leave() {
		game.roomToLoad = game.arcade;
		game.roomTransition.start(Game.ROOM_TO_ROOM);
	}
	
	/**
	 * The exit button fades in as the instructions fade out.
	 */
	void drawDefaultUI() {
		spriteBatch.setColor(1, 1, 1, 1 - instrAlpha);

		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		spriteBatch.setColor(1, 1, 1, 1);
		game.drawCoins(-2, 165, false);
	}
	
	/**
	 * The panel is also scaled by instrAlpha, so it grows while fading in.
	 */
	void drawInstructions() {
		if(instrAlpha != 0) {
			spriteBatch.setColor(1, 1, 1, instrAlpha);
			
			spriteBatch.draw(instructionsR, 245 - assets.w(instructionsR) / 2, 200, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2, assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
			
			spriteBatch.setColor(1, 1, 1, 1);
		}
	}
	
	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			spriteBatch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1);
			assets.font.draw(spriteBatch, "Game Over", 0, 400, 480, Align.center, true);
			spriteBatch.end();
		}
	}
	
	/**
	 * Draws the collision shapes over the scene: the pickup circle, coin circles and collision
	 * points filled, then terrain and island outlines.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();
		
		debug.begin(ShapeType.Filled);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		debug.circle(balloonBounds.x, balloonBounds.y, balloonBounds.radius);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		for(BalloonCoin c: coins)
			debug.circle(c.bounds.x, c.bounds.y, c.bounds.radius);
		for(int i = 0; i < collisionPoint.length; i++)
			debug.circle(collisionPoint[i].x, collisionPoint[i].y, 4);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		
		debug.set(ShapeType.Line);
		for(Terrain t: terrain) {
			if(!flat(t.type))
			debug.polygon(t.polyBounds.getTransformedVertices());
			else debug.rect(t.rectBounds.x, t.rectBounds.y, t.rectBounds.width, t.rectBounds.height);
		}
		for(Island i: islands)
			debug.polygon(i.bounds.getTransformedVertices());
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	@Override
	public void dispose() {
		manager.clear();
		assets.music.dispose();
	}
	
	/**
	 * One wall piece in the left or right column; its type is chosen from the width state of the
	 * piece below it.
	 */
	class Terrain {
		
		TextureRegion[] texture;
		boolean left;
		int type;
		float posX, posY, height;
		Polygon polyBounds = new Polygon();
		Rectangle rectBounds = new Rectangle();
		int width;
		float middlePointX; //position of a coin
		/**
		 * The x part sets middlePointX; the y part, added to posY, is the height of its coin and
		 * of any island spawned beside it.
		 */
		Vector2 coinOffset = new Vector2();
		
		Terrain(Balloon game, boolean left, boolean onlyFlat) {
			this.left = left;
			texture = left ? terrainLeftR: terrainRightR;
			
			changeType(onlyFlat);
		}
		
		/**
		 * With 70% chance the flat width continues; with 30% a slope changes it (70 to 140, 140 to
		 * 180 or 70, 180 to 140). The stored width is the one at the slope's top, so the next
		 * piece continues from there. It then sets bounds, stacks the piece on its column, may add
		 * a coin and registers itself for island spawning.
		 */
		void changeType(boolean onlyFlat) {
			Terrain lastTT = left ? lastChangedLeft : lastChangedRight;
			
			width = lastTT != null ? lastTT.width : 0; // 0 = 70 / 1 = 140 / 2 = 180
			
			boolean forceTerrain = MathUtils.randomBoolean(0.3f);
							
			switch(width) {
				case 0:
					if(forceTerrain) {
						type = LOW_MID;
						width = 1;
					}else type = LOW;
					break;
				case 1:
					if(forceTerrain) {
						boolean widen = MathUtils.randomBoolean();
						type = widen ? MID_HIGH : MID_LOW;
						width = widen ? 2 : 0;
					}else type = MID;
					break;
				case 2:
					if(forceTerrain) {
						type = HIGH_MID;
						width = 1;
					}else type = HIGH;
					break;
			}
			
			// During instructions or when building the start layout, every piece is LOW so the run
			// begins straight.
			if(instructions || onlyFlat) {
				type = LOW;
				width = 0;
			}
			
			// w is the drawn width used to align right pieces to the screen edge; for some types
			// it differs slightly from the bounds width.
			float w = 0;
			switch(type) {
				case LOW :
					w = 70;
					rectBounds.set(0, 0, 70, 100);
					coinOffset.set(120, 50);
					break;
				case LOW_MID:
					w = 173.5f - 35.3f;
					if(left)
						polyBounds.setVertices(new float[] {0, 0, 70, 0, 140, 200, 0, 200});
					else
						polyBounds.setVertices(new float[] {70, 0, 140, 0, 140, 200, 0, 200});
					coinOffset.set(155, 100);
					break;
				case MID:
					w = 140;
					rectBounds.set(0, 0, 140, 100);
					coinOffset.set(190, 50);
					break;
				case MID_HIGH:
					w = 173.5f;
					if(left)
						polyBounds.setVertices(new float[] {0, 0, 140, 0, 180, 200, 0, 200});
					else
						polyBounds.setVertices(new float[] {40, 0, 180, 0, 180, 200, 0, 200});
					coinOffset.set(210, 100);
					break;
				case MID_LOW:
					w = 173.5f - 35.3f;
					if(left)
						polyBounds.setVertices(new float[] {0, 0, 140, 0, 70, 200, 0, 200});
					else
						polyBounds.setVertices(new float[] {0, 0, 140, 0, 140, 200, 70, 200});
					coinOffset.set(155, 100);
					break;
				case HIGH:
					w = 180 - 3.4f;
					rectBounds.set(0, 0, 180, 100);
					coinOffset.set(230, 50);
					break;
				case HIGH_MID:
					w = 173.5f;
					if(left)
						polyBounds.setVertices(new float[] {0, 0, 180, 0, 140, 200, 0, 200});
					else
						polyBounds.setVertices(new float[] {0, 0, 180, 0, 180, 200, 40, 200});
					coinOffset.set(210, 100);
					break;
			}
			
			height = flat(type) ? 100 : 200;
	
			// Right pieces hug the right edge, e.g. MID gives posX = 480 - 140 = 340.
			posX = left ? 0 : WIDTH - w;
			posY = lastTT != null ? lastTT.posY + lastTT.height : 0;
			
			// Coin x mirrors between sides: MID left gives 0 + 190 - 20 = 170 and MID right 340 -
			// 190 + 140 + 20 = 310, both 70 px from the centre 240.
			middlePointX = left ? posX + coinOffset.x - 20 : posX - coinOffset.x + w + 20;
			if(coinsToCreate > 0 && left == createCoinsLeft) {
				coins.add(new BalloonCoin(Balloon.this, middlePointX, posY + coinOffset.y));
				coinsToCreate--;
			}
			
			terrainToSpawnIsland = this;
			
			if(left)
				lastChangedLeft = this;
			else lastChangedRight = this;
		}
		
		/**
		 * MID_LOW and HIGH_MID reuse the slope images flipped vertically about their centre,
		 * matching their mirrored polygons.
		 */
		void draw() {
			switch(type) {
				case LOW: spriteBatch.draw(texture[0], posX, posY); break;
				case LOW_MID: spriteBatch.draw(texture[3], posX, posY); break;
				case MID: spriteBatch.draw(texture[1], posX, posY); break;
				case MID_HIGH: spriteBatch.draw(texture[4], posX, posY); break;
				case MID_LOW: spriteBatch.draw(texture[3], posX, posY, assets.w(texture[3]) / 2, assets.h(texture[3]) / 2, assets.w(texture[3]), assets.h(texture[3]), 1, -1, 0); break;
				case HIGH: spriteBatch.draw(texture[2], posX, posY); break;
				case HIGH_MID: spriteBatch.draw(texture[4], posX, posY, assets.w(texture[4]) / 2, assets.h(texture[4]) / 2, assets.w(texture[4]), assets.h(texture[4]), 1, -1, 0); break;
			}
		}
		
		/**
		 * delta here is the scroll distance in pixels, not seconds. A piece that has left the view
		 * is recycled to the top before moving, so it still shifts down by this frame's distance,
		 * unless the piece it stacks on comes earlier in the array and has already moved.
		 */
		void update(int delta) {
			// The piece is fully below the view once its top has passed y 0.
			if(posY <= -height) {
				Terrain lastTT = left ? lastChangedLeft : lastChangedRight;
				changeType(false);
				if(terrain.indexOf(lastTT, true) < terrain.indexOf(this, true)) posY += delta;
			}
			posY -= delta;
			rectBounds.x = posX;
			rectBounds.y = posY;
			polyBounds.setPosition(posX, posY);
			
			// Every collision point is tested; any one inside ends the game.
			for(int i = 0; i < collisionPoint.length; i++) {
				if(flat(type)) {
					if(rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
						gameOver();
				}else {
					if(polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y))
						gameOver();
				}
			}
		}
	}
	
	/**
	 * An obstacle placed in the gap between the columns, scrolled by the same distance as the
	 * terrain.
	 */
	class Island {
		
		float posX, posY;
		Polygon bounds = new Polygon();
		
		Island(Balloon game, float x, float y) {
			posX = x;
			posY = y;
			// Outline in the island image's local coordinates.
			bounds.setVertices(new float[] {18, 13, 43, 1, 74, 9, 92, 41, 92, 64, 0, 64, 9, 31});	
		}
		
		void draw() {
			main.drawTexture(islandR, posX, posY, false, false, 1, 0);
		}
		
		void update(float delta) {
			posY -= delta;
			
			// Shifted by half the image size, so posX and posY mark the island's centre.
			bounds.setPosition(posX - assets.w(islandR) / 2, posY - assets.h(islandR) / 2);
			for(int i = 0; i < collisionPoint.length; i++) {
				if(bounds.contains(collisionPoint[i].x, collisionPoint[i].y))
					gameOver();
			}
		}
	}
	
	/**
	 * A pickup that scrolls with the terrain; the balloon's pickup circle collects it.
	 */
	class BalloonCoin {
		
		float coinTime;
		int coinFrame;
		
		Circle bounds = new Circle();
		boolean collected;
		
		BalloonCoin(Balloon balloon, float x, float y) {
			bounds.set(x, y, 20);
		}
		
		void draw() {
			main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
		}
		
		void update(float distance) {
			bounds.y -= distance;
			
			// Worth 3 coins and a small FUN boost; five flying coins start from the pickup spot,
			// and the flag makes Balloon.update remove this coin in the same frame.
			if(Intersector.overlaps(bounds, balloonBounds)) {
				collected = true;
				game.addCoins(3);
				game.playSound(assets.coinS, 0.6f);
				game.stats.modifyStat(Stats.FUN, 0.05f);

				for(int i = 0; i < 5; i++)
					game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
			}

			// Animation uses the frame time in seconds, not distance. Twenty frames at 0.04 s give a 0.8
			// s loop.
			coinTime += delta;
			// Resets to 0 rather than subtracting, so a frame longer than 0.04 s still advances
			// only one animation frame.
			if(coinTime >= 0.04f) {
				coinTime = 0;
				coinFrame++;
				if(coinFrame > 19) coinFrame = 0;
			}
		}
	}
}
