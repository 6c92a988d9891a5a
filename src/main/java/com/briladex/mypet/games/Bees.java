/*
 * Runs a portrait tap minigame in which bees fly at a ring of ten leaves around a flower and the
 * player taps them away. While assets load, update only polls the AssetManager; after that an
 * instructions panel gates play, the stem and flower center grow in, and bees spawn at a shrinking
 * interval. A bee that reaches its target claims one standing leaf and knocks it down after about
 * a second of eating. Ten fallen leaves, or tapping a radioactive bee, start a transition whose
 * listener calls reset for a new round. The inner Leaf and Bee classes read the room's delta and
 * arrays directly.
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
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Random;

public class Bees extends RoomHandler {
	
	TextureRegion backgroundR, potR, flowerR, flowerCenterR, flowerFallenR, stemR;
	Texture backgroundT;
	AssetManager manager;
	ShapeRenderer debug;
	/**
	 * delta is cached in update each frame and read by Leaf and Bee, so their methods rely on
	 * update having run first.
	 */
	float delta, spawnBeeT, timePlayed, stemGrow, centerSize;
	boolean isTouched, justTouched, gameOver;
	float x, y;
	OrthographicCamera cam;
	TextureAtlas atlas, beesA;
	SkeletonData beesD;
	Sound bee_smackS;
	Array<Bee> bees;
	Array<Leaf> leaves;
	/**
	 * Counts leaves that have fallen; reaching 10 ends the round.
	 */
	int leavesConsumed;
	TextureRegion instructionsR;
	Texture instructionsT;
	boolean instructions;
	float instrAlpha;
	/**
	 * Hit areas in the 480x800 camera space for the instructions play and close buttons and the
	 * in-game exit button.
	 */
	Circle playCirc, closeCirc,exitCirc;
	Transition transition;
	
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final boolean PORTRAIT = true;
	static final int MUSIC = 5;
	
	Random gen = new Random();

	public Bees(Game game) {
		super(game);
		
		playCirc = new Circle(312,245,60);
		closeCirc = new Circle(168,245,60);
		exitCirc = new Circle(443,632,34);
		bees = new Array<Bee>();
		leaves = new Array<Leaf>();
		
		manager = new AssetManager();
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		// The listener field is initialized before this constructor body runs, so a non-null
		// listener is registered here.
		transition.addListener(listener);
		
	}

	/**
	 * Setting loadingAssets makes update hand each frame to updateAssets until the manager
	 * finishes.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupMoyForLoadingScreen(g.moy);
		
		manager.load("arcade/bees/items.atlas",TextureAtlas.class);
		
		manager.load("music/music" + MUSIC + ".mp3",Music.class);

		manager.load("arcade/bees/bee_smack.mp3",Sound.class);
		
		manager.load("arcade/bees/animation/skeleton.atlas",TextureAtlas.class);
	}

	/**
	 * Progress is read before polling, and the method returns early until manager.update() reports
	 * everything loaded; only then are regions and sounds resolved, once.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if(manager.update() == false) return;
		
		TextureAtlas atlas = manager.get("arcade/bees/items.atlas", TextureAtlas.class);
		backgroundR = atlas.findRegion("background");
		instructionsR = atlas.findRegion("instructions");
		
		flowerR = atlas.findRegion("flower");
		flowerCenterR = atlas.findRegion("flowerCenter");
		flowerFallenR = atlas.findRegion("flowerFallen");
		potR =  atlas.findRegion("pot");
		stemR = atlas.findRegion("stem");
		
		beesD = a.createSkeletonData(manager.get("arcade/bees/animation/skeleton.atlas", TextureAtlas.class),
				"arcade/bees/animation", 1);
		
		//MUSIC
		a.setMusic(manager.get("music/music" + MUSIC + ".mp3",Music.class));
		
		bee_smackS = manager.get("arcade/bees/bee_smack.mp3",Sound.class);
		
		loadingAssets = false;
	}

	@Override
	public void dispose() {
		manager.clear();
		a.music.dispose();
	}
	
	@Override
	public void load() {
		g.room = this;
		g.main.setOrientation(PORTRAIT);
		instrAlpha = 1;
		instructions = true;
		// reset runs before loading starts, so the leaf ring and timers exist before the first
		// draw.
		reset();
		loadAssets();
		
	}
	
	void reset() {
		leaves.clear();
		for(int i = 0; i < 10; i++) leaves.add(new Leaf(i));
		stemGrow = 0;
		timePlayed = 0;
		gameOver = false;
		centerSize = 0;
		spawnBeeT = 1;
		bees.clear();
		leavesConsumed = 0;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.x;
		y = g.main.y;
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		
		// Exit is ignored while the instructions panel is up; its own close button handles leaving
		// then.
		if(justTouched && exitCirc.contains(x,y) && !instructions) {
			leave();
		}
		
		// Runs every frame, not only while instructions show, so the panel can finish fading out
		// during play.
		updateInstructions();
		if(instructions) return;
		
		//grow the stem and then the flower center before the game starts
		if(stemGrow < 160) {
			// At 220 per second the stem reaches 160 in about 0.73 s, then the center scales from
			// 0 to 1 in 0.5 s; each branch returns so no bees spawn during the intro.
			stemGrow += delta * 220;
			if(stemGrow > 160) stemGrow = 160;
			return;
		} else if(centerSize < 1) {
			centerSize += delta * 2;
			if(centerSize > 1) centerSize = 1;
			return;
		}
		
		timePlayed += delta;
		
		spawnBeeT -= delta;
		// The first bee comes after 1 s; after that, at timePlayed 10 the next wait is 5 - 2 = 3
		// s, and from 22.5 s on it stays at the 0.5 s floor.
		if(spawnBeeT < 0) {
			bees.add(new Bee());
			//the longer the game runs, the sooner the next bee spawns
			spawnBeeT = Math.max(5 - timePlayed / 5,0.5f);
		}
		
		//update bees
		boolean isPressed = false;
		// Walking backwards allows removeIndex in the loop and gives the last-drawn, topmost bee
		// first claim on a tap; isPressed limits each tap to one bee.
		for(int i = bees.size - 1; i >= 0; i--) {
			Bee bee = bees.get(i);
			bee.update();
			if(justTouched && bee.bounds.contains(x,y) && isPressed == false && bee.smacked == false && gameOver != true) {
				bee.smack();
				// A radioactive bee pays no coin; its smack ends the game instead.
				if(bee.radioActive == false) {
					g.playSound(a.coinS,0.6f);
					g.addCoins(1);
					g.coinArray.add(new Coin(g,bee.bounds.x,bee.bounds.y));
					g.stats.modifyStat(Stats.FUN,0.01f);
				}
				isPressed = true;
			}
			// A bee is dropped once it falls below the screen or passes 100 px beyond the edge
			// opposite its spawn side.
			if(bee.bounds.y < -100 || 
					(bee.fromRightSide == true && bee.bounds.x < -100) ||
					(bee.fromRightSide == false && bee.bounds.x > WIDTH + 100)) bees.removeIndex(i);
		}
		
		//update leaves
		for(int i = leaves.size - 1; i >= 0; i--) {
			Leaf l = leaves.get(i);
			l.update();
			if(l.posY < -100) leaves.removeIndex(i);
		}
		
		if(leavesConsumed >= 10) {
			// The guard stops the transition from being restarted every frame once the round is
			// over.
			if(gameOver != true) gameOver();
		}
		
		
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		// Blending is off only for the opaque background, then turned back on for the layered
		// sprites.
		b.disableBlending();
		b.draw(backgroundR,0,0);
		b.enableBlending();
		
		
		
		//draw the stem
		b.draw(stemR,206,125 + stemGrow);
		
		//draw the pot
		b.draw(potR,130,100);
		
		//draw the leaves
		for(Leaf l: leaves) {
			// Standing leaves go under the flower center and fallen ones over it, so a falling
			// leaf passes in front.
			if(l.fallen == true) continue;
			l.draw();
		}
		
		//draw the flower center over the standing leaves
		m.drawTexture(flowerCenterR,230,466,false,false,centerSize,0);
		
		
		//draw fallen leaves above the center
		for(Leaf l: leaves) {
			if(l.fallen == false) continue;
			l.draw();
		}
		
		//draw bees
		for(Bee bee: bees) {
			bee.draw();
		}
		
		//draw default UI
		drawDefaultUI();
		
		//draw instructions
		drawInstructions();
		
		g.renderFlyingCoins();
		
		b.end();
		
		// Called after b.end because drawGameOver opens its own batch for the text.
		drawGameOver();
	}
	
	void drawDefaultUI() {
		// The exit button's alpha is the inverse of the panel's, so it fades in as the
		// instructions fade out.
		b.setColor(1,1,1,1 - instrAlpha);
		b.draw(a.button_exitR,412,HEIGHT - 200);
		b.setColor(1,1,1,1);
		g.drawCoins(-2,165,false);
	}

	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b,"Game Over",0,400,WIDTH,Align.center,true);
			b.end();
		}
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Hands control to the arcade room through the game's room transition.
	 */
	void leave() {
		g.roomToLoad = g.arcade;
		g.roomTransition.start(Game.ROOM_TO_ROOM);
	}

	void updateInstructions() {
		if(instructions) {
			if(instrAlpha < 1) {
				// Fades at 2 per second, so a full fade in or out takes 0.5 s.
				instrAlpha += delta * 2;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		}
		
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		
		// Taps count only when the panel is almost fully visible, so buttons can't be hit while it
		// fades.
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x,y)) {
				instructions = false;
			} else if(closeCirc.contains(x,y)) {
				leave();
			}
		}
		
	}

	void drawInstructions() {
		if(instrAlpha == 0) return;
		b.setColor(1,1,1,instrAlpha);
		// Alpha also drives the scale about the panel's center, so it grows and shrinks as it
		// fades; x centers it on 245.
		b.draw(instructionsR,245 - a.w(instructionsR) / 2,200,a.w(instructionsR) / 2,a.h(instructionsR) / 2,
				a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
		b.setColor(1,1,1,1);
	}

	private void gameOver() {
		gameOver = true;
		// When this transition finishes, the listener calls reset.
		transition.start(0);
	}

	class Leaf {
		float angle, posX, posY, deg, consumeT, size;
		boolean fallen, beingEaten;
		float accY;
		Leaf(int index) {
			// Index i sits at i * 36 degrees on an ellipse with radii 40 by 35 around (205, 465);
			// index 3 gives angle 108, about (192.6, 498.3).
			this.angle = index * 36;
			float radX = 40;
			float radY = 35;
			posX = 205 + MathUtils.cosDeg(this.angle) * radX;
			posY = 465 + MathUtils.sinDeg(this.angle) * radY;
			
			
		}
		
		public void consume() {
			// Time adds up only on frames a bee calls this, and it is kept if that bee is smacked,
			// so the next bee resumes the count; the fallen check counts each leaf once.
			consumeT += delta;
			if(consumeT > 1 && fallen == false) {
				fallen = true;
				leavesConsumed++;	
			}
		}

		void draw() {
			TextureRegion reg;
			if(fallen) reg = flowerFallenR;
			else reg = flowerR;
			
			// Rotating by angle - 90 points each leaf outward from the ring; once fallen, sin(deg)
			// sways it up to 30 degrees and shifts it sideways by up to 80 px as accY nears -300.
			b.draw(reg,posX + MathUtils.sinDeg(deg) * (-accY * 80 / 300),posY,a.w(reg) / 2,0,
					a.w(reg),a.h(reg),size,size,angle - 90 + MathUtils.sinDeg(deg) * 30);
		}
		
		void update() {
			if(fallen) {
				// Falling accelerates at 120 px/s² until the speed stops growing just past -300.
				if(accY > -300) accY -= delta * 60 * 2;
				posY += accY * delta;
				deg += delta * 140;
			}
			if(size < 1) {
				size += delta * 2;
				if(size > 1) size = 1;
			}
		}
	}
	
	class Bee {
		Circle bounds;
		float targetX, targetY, startX, startY, speed, angle, accY;
		SpineObject spine; 
		boolean smacked, fromRightSide, eaten, radioActive;
		Leaf eatingLeaf;
		
		Bee() {
			bounds = new Circle();
			// About one bee in five is radioactive.
			radioActive = MathUtils.randomBoolean(0.2f);
			// Speed grows 3 px/s per second of play to a 240 cap at 60 s; at 20 s a normal bee
			// flies 120 and a radioactive one 180.
			speed = Math.min(60 + 3 * timePlayed,240);
			speed *= radioActive ? 1.5f : 1f;
			fromRightSide = MathUtils.randomBoolean();
			
			// Normal bees aim near the flower center; radioactive ones aim 100 px past the far
			// edge and just cross the screen.
			if(radioActive == false) targetX = 228 + MathUtils.random(-15f,15f);
			else targetX = (fromRightSide ? -100 : WIDTH + 100);
			
			targetY = 465 + MathUtils.random(-15f,15f);
			
			bounds.x = (fromRightSide ? WIDTH + 100 : -100);
			bounds.y = MathUtils.random(100,600);
			
			spine = new SpineObject(g,beesD,"fly",0,(radioActive ? "Radio" : "Normal"));
			spine.setFlipX(!fromRightSide);
			
			startX = bounds.x;
			startY = bounds.y;
			
			angle = Tools.getAngle(startX, startY, targetX, targetY);
			spine.setRotation(fromRightSide ? angle - 180 : -angle);
			
			bounds.radius = 40;
		}
		
		void draw() {
			// A delta of 0 freezes the fly animation while the bee eats.
			spine.draw(eatingLeaf != null ? 0 : delta);
		}
		
		void update() {
			if(smacked) {
				// A smacked bee drops with 600 px/s² acceleration until it reaches about -700.
				if(accY > -700) accY -= delta * 60 * 10;
				bounds.y += delta * accY;
			} else if(!eaten && !radioActive && Tools.dst(bounds.x,bounds.y,targetX,targetY) < 4) {
				if(eatingLeaf == null) {
					for(int i = 0; i < leaves.size; i++) {
						Leaf l = leaves.get(i);
						if(l.beingEaten == false && l.fallen == false) {
							eatingLeaf = l;
							l.beingEaten = true;
							break;
						}
					}
				} else {
					eatingLeaf.consume();
					if(eatingLeaf.fallen) {
						eatingLeaf = null;
						eaten = true;
					}
				}
			} else {
				bounds.x += delta * speed * MathUtils.cosDeg(angle);
				bounds.y += delta * speed * MathUtils.sinDeg(angle);
			}
			spine.setPosition(bounds.x, bounds.y);
		}

		public void smack() {
			// Checked first; the smack still plays out so the bee visibly falls.
			if(radioActive) gameOver();
			
			if(eatingLeaf != null) {
				// Releasing the leaf lets another bee claim it and finish eating it.
				eatingLeaf.beingEaten = false;
				eatingLeaf = null;
			}
			
			g.playSound(bee_smackS, 1);
			smacked = true;
			spine.setAnimation("hit",false);
			spine.setRotation(0);
		}
	}
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int transition) {
			// Restores the leaves, bees and timers once the game-over transition ends.
			reset();
		}
	};
	
}
