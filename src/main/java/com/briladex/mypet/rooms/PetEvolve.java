/*
 * Runs a room where pets drop in from above the screen, wander and can be dragged onto a settled
 * pet of the same level to merge them into a higher level. Each frame, update copies touch state
 * and delta from g.main into the shared x, y, isTouched, justTouched and delta fields, and the
 * gesture adapter, Pet and Poop all read those fields instead of their own arguments. A merge
 * plays the smoke spine's "levelUp" animation, and its "change" event raises the dragged pet's
 * level, while the target pet is flagged inActive and removed on the next update. Tweened values
 * gate input: the tutorial prompt and the evolution overlay block everything else, while the
 * purchase prompt and the petopedia strip limit what taps do. loadData at construction and
 * saveData persist levels, positions, the unlocked count and the tutorial flag through prefs, and
 * load must run before draw because it creates the textures and spines.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.DragableListener;
import com.briladex.mypet.interfaces.SpineListener;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;

import java.util.Comparator;

public class PetEvolve extends RoomHandler {
	
	/**
	 * Number of pet levels and the size of petR, so the highest reachable level is 14.
	 */
	public static final int EVOLUTIONS_MADE = 15;
	static final float PROMPT_DST = 0;
	static final float TUTORIAL_DST = 0;
	
	TextureAtlas atlas;
	TextureRegion backgroundR;
	Texture backgroundT;
	TextureRegion button_tutorialR;
	float delta;
	SpineObject evolution;
	TextureAtlas evolutionA;
	SkeletonData evolutionD;
	/**
	 * Highest level reached so far; it is raised only in the spine "change" handler and decides
	 * which petopedia entries are hidden or buyable.
	 */
	int evolutionsUnlocked;
	/**
	 * Per-frame petopedia scroll step, set by fling and decayed by updateSwipe.
	 */
	float flingVel;
	boolean isTouched;
	boolean justTouched;
	/**
	 * Horizontal offset of the petopedia strip, kept between -1320 and 0 by updateSwipe.
	 */
	float menuPos;
	TextureRegion menuR;
	/**
	 * The only pet being held; it is cleared by the release listener and drawn last so it stays on
	 * top.
	 */
	Pet petBeingDragged;
	int petToPurchase;
	TextureRegion petopediaR;
	TextureRegion poopR;
	TextureRegion promptDiamondsR;
	TextureRegion promptNoCoinsR;
	TextureRegion promptNoDiamondsR;
	TextureRegion promptR;
	TextureRegion questionMarkR;
	TextureRegion separatorR;
	boolean shownInstructions;
	TextureAtlas smokeA;
	SkeletonData smokeD;
	float sortT;
	float spawnCD;
	TextureRegion tutorialR;
	float x;
	float y;
	TextureRegion[] petR = new TextureRegion[EVOLUTIONS_MADE];
	
	float yOffset = 0;
	
	Circle tutorialCirc = new Circle(352, 634, 40);
	Circle exitCirc = new Circle(432, 634, 40);
	Circle petopediaCirc = new Circle(48, 634, 40);
	Circle closePetopedia = new Circle(443, 185, 35);
	Circle closeTutorial = new Circle(390, 545, 40);
	Circle promptDeclineCirc = new Circle(367, 484, 45);
	Circle promptCoinsCirc = new Circle(313, 244, 50);
	Circle promptDiamondsCirc = new Circle(167, 244, 50);
	
	public Array<Pet> pets = new Array<Pet>();
	Array<Poop> poops = new Array<Poop>();
	
	/**
	 * Every callback reads the room's x and y fields rather than its own arguments and returns
	 * false, so the gesture is reported as unhandled.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (petopediaActive())
				flingVel = velocityX / 35 / Tools.Sx;
			return false;
		}
		
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			// The petBeingDragged check inside the loop stops a second pet under the same touch
			// from also being picked up.
			if (outsidePetopedia() && !promptPurchase() && !promptTutorial()) {
				for (Pet p : pets) {
					if (p.bounds.contains(PetEvolve.this.x, PetEvolve.this.y)
							&& petBeingDragged == null && !p.falling) {
						p.dragable.startDraging();
						petBeingDragged = p;
					}
				}
			}
			if (petopediaActive())
				menuPos+=deltaX/Tools.Sx;
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			if (outsidePetopedia() && !promptPurchase() && !promptTutorial()) {
				for (Pet p : pets) {
					if (p.bounds.contains(PetEvolve.this.x, PetEvolve.this.y) && !p.falling) {
						// Every settled pet of level 2 or above under the touch poops, not just
						// the first one.
						if (p.level >= 2)
							p.poop();
					}
				}
			}
			// each petopedia entry is 120 px wide
			if (petopediaActive())
				buyPet(MathUtils.floor((PetEvolve.this.x-menuPos)/120));
			return false;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			if (petopediaActive())
				flingVel = 0;
			return false;
		}
	};
	
	GestureDetector detector = new GestureDetector(adapter);
	
	Tweenable petopediaTween = new Tweenable();
	Tweenable promptTween = new Tweenable();
	Tweenable promptTutorial = new Tweenable();
	
	Sort sorter = new Sort();

	public PetEvolve(Game game) {
		super(game);
		loadData();
	}
	
	/**
	 * One draggable pet, created falling by the constructor or restored as settled by
	 * setSavedValues.
	 */
	class Pet {
		
		static final float GRAVITY = 0;
		
		float angle;
		float angleT;

		Circle bounds = new Circle();
		DragableObject dragable;
		float dropY;
		boolean falling;
		float height;
		boolean inActive;
		int level;
		float maxX;
		float maxY;
		float minX;
		float minY;
		SpineObject spine;
		Tweenable tween;

		DragableListener listener = new DragableListener() {

			@Override
			public void releasedObject(float x, float y) {
				petBeingDragged = null;
				checkForEvolution(x, y);
			}
		};
		
		float touchedT;
		float velocityY;
		float width;

		/**
		 * With spine false, as loadData uses before any texture exists, the min/max fields are
		 * still 0, so setSavedValues must overwrite the position, and load sets the size and spine
		 * later.
		 */
		Pet(PetEvolve room, boolean spine) {
			if (spine) {
				setSize();
				setSpine(true);
			}
			bounds.x = MathUtils.random(minX, maxX);
			bounds.y = 900;
			tween = new Tweenable();
			falling = true;
			dropY = MathUtils.random(minY, maxY);
			// The drag helper starts at the spawn point and owns the position only while dragging.
			dragable = new DragableObject(room.g, bounds.x, bounds.y);
			dragable.setListener(listener);
		}
		
		private void move() {
			// Speed shrinks as the tween rises and stops at tween 0.8 or above; at tween 0.3 the
			// pet moves 60 × 0.5 = 30 px per second.
			float timeScale = 0.8f - tween.getX();
			if (timeScale < 0)
				timeScale = 0;
			bounds.x += delta * 60 * timeScale * MathUtils.cosDeg(angle);
			bounds.y += delta * 60 * timeScale * MathUtils.sinDeg(angle);
			bounds.x = MathUtils.clamp(bounds.x, minX, maxX);
			bounds.y = MathUtils.clamp(bounds.y, minY, maxY);
			angleT -= delta;
			// Picks a new random heading every 5 to 12 seconds.
			if (angleT < 0){
				angleT = MathUtils.random(5f, 12f);
				angle = MathUtils.random(360);
			}
		}
		
		private void poop() {
			poops.add(new Poop(PetEvolve.this, bounds.x, bounds.y));
			g.playSound(a.evolve_fartS, 1);
		}
		
		/**
		 * Runs on release with the drop point. The level is not raised here but later by the spine
		 * "change" event, and the guard against petR.length-1 keeps level 14 from evolving. The
		 * break limits a drop to one merge.
		 */
		void checkForEvolution(float x, float y) {
			for (Pet p : pets) {
				if (p != this && p.bounds.contains(x, y)) {
					if (p.level == level && !p.falling) {
						if (level < petR.length-1) {
							spine.clearAnimations();
							spine.setPosition(bounds.x, bounds.y);
							spine.setAnimation("levelUp", false);
							g.playSound(a.evolveS, 1);
							p.inActive = true;
							break;
						}
					}
				}
			}
		}
		
		void draw() {
			// Levels 0 and 1 rock about their bottom centre by tween×30−15 degrees, for example
			// 21° at tween 1.2. Higher levels squash instead, so tween 1 gives x scale 0.8 and y
			// scale 1.1.
			if (level < 2) {
				b.draw(petR[level], bounds.x-width/2, bounds.y-height/2,
						width/2, 0, width, height, 1, 1, tween.getX()*30-15);
			} else {
				b.draw(petR[level], bounds.x-width/2, bounds.y-height/2,
						width/2, 0, width, height, 0.8f+(1-tween.getX())*0.2f,
						0.7f+tween.getX()*0.4f , 0);
			}
			
			// Needs spine to be set, either by the constructor with spine true or by load.
			if (spine.active())
				spine.draw(delta);
		}
		
		/**
		 * Kills any running tween on this pet and resets it to 0 before starting an endless yoyo,
		 * so repeated calls never stack tweens.
		 */
		void setAnimation() {
			if (level < 2) {
				m.tweenManager.killTarget(tween);
				tween.setX(0);
				Tween.to(tween, 0, MathUtils.random(0.6f, 2.4f)).target(MathUtils.random(0.3f, 1.2f))
				.repeatYoyo(-1, 0).ease(
						MathUtils.randomBoolean() ? TweenEquations.easeInOutBounce : TweenEquations.easeInOutElastic)
				.start(m.tweenManager);
			} else {
				m.tweenManager.killTarget(tween);
				tween.setX(0);
				Tween.to(tween, 0, MathUtils.random(
						0.4f, 0.8f)).target(MathUtils.random(0.8f, 1.2f)).repeatYoyo(-1, 0).ease(TweenEquations.easeOutBack).start(m.tweenManager);
			}
		}
		
		void setSavedValues(int level, float x, float y) {
			this.level = level;
			setAnimation();
			falling = false;
			bounds.x = x;
			bounds.y = y;
		}
		
		/**
		 * Derived from the current level's region, so it must run again whenever level changes.
		 * For example, an 80×60 region gives a hit radius of 40 + 25 = 65.
		 */
		void setSize() {
			width = a.w(petR[level]);
			height = a.h(petR[level]);
			minX = width/2;
			maxX = 480-width/2;
			minY = height/2;
			maxY = 570;
			bounds.radius = Math.max(width, height)/2 + 25;
		}
		
		void setSpine(boolean active) {
			if (active) {
				spine = new SpineObject(g, smokeD);
				spine.setListener(new SpineListener() {
					
					@Override
					public void onEvent(String event) {
						// Level, size and animation change together at this event, in the middle
						// of the "levelUp" animation.
						if (event.equals("change")) {
							level++;
							setSize();
							setAnimation();
							// Only a first-ever level gives 50 experience, and the full-screen
							// overlay plays only from level 2 up.
							if (level > evolutionsUnlocked) {
								g.stats.addExperience(50);
								evolutionsUnlocked = level;
								if (evolutionsUnlocked > 1) {
									g.playSound(a.evolve_stageS, 1);
									// While this animation is active, update treats it as a modal
									// overlay until "idle" starts and the screen is tapped.
									evolution.setAnimation("evolve", false);
									evolution.addAnimation("idle", true);
								}
							}
						}
					}
				});
			} else spine = null;
		}
		
		void update() {
			float touchY = y;
			// While the petopedia is showing, a dragged pet cannot be pulled below y 170 into the
			// strip, nor above maxY.
			if (petopediaTween.getX() > 0 && y < 170)
				touchY = 170;
			else if (touchY > maxY)
				touchY = maxY;
			dragable.update(delta, x, touchY, isTouched);
			if (dragable.draging()) {
				bounds.x = dragable.getX();
				bounds.y = dragable.getY();
			}
			if (falling) {
				// Falls with 450 px/s² of acceleration from rest until the speed passes −600, and
				// y decreases toward dropY.
				if (velocityY > -600)
					velocityY = velocityY - delta * 30 * 15;
				bounds.y += delta * velocityY;
				// landed on its drop position
				if (bounds.y < dropY) {
					bounds.y = dropY;
					falling = false;
					g.playSound(a.evolve_impactS, 1);
					setAnimation();
					spine.setPosition(bounds.x, bounds.y-20);
					spine.setAnimation("fallSmoke", false);
				}
			} else if (!dragable.draging()) {
				if (level >= 2)
					move();
			}
		}
	}
	
	/**
	 * Short-lived dropping that stays opaque for 3 seconds, because alpha starts at 4 and falls by
	 * 1 per second, then fades over the last second. Meanwhile it drifts 120 px/s at 45–135° until
	 * it is 30–55 px from its origin, and it pulses in scale between 0.8 and 1.0.
	 */
	class Poop {
		float alpha;
		float deg;
		float origX;
		float origY;
		float poopAngle;
		float poopDst;
		float posX;
		float posY;
		float scale;
		
		Poop(PetEvolve room, float x, float y) {
			origX = x;
			posX = x;
			origY = y;
			posY = y;
			alpha = 4;
			poopDst = MathUtils.random(30, 55);
			poopAngle = MathUtils.random(45, 135);
		}
		
		void draw() {
			b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(poopR, posX, posY, false, false, scale, 0);
			b.setColor(Color.WHITE);
		}
		
		void update() {
			alpha-=delta;
			deg +=delta * 150;
			scale = 0.9f + MathUtils.sinDeg(deg) * 0.1f;
			if (Tools.dst(posX, posY, origX, origY) < poopDst) {
				posX += delta * 120 * MathUtils.cosDeg(poopAngle);
				posY += delta * 120 * MathUtils.sinDeg(poopAngle);
			}
		}
	}

	/**
	 * The strip rises from y −212 to 0 as the tween goes from 0 to 1, with entries 120 px apart.
	 * Levels above evolutionsUnlocked are drawn black under a question mark. The diamond marker
	 * uses the same index range that buyPet accepts.
	 */
	private void drawMenu() {
		if (petopediaTween.getX() != 0) {
			float yPos = -212 + 212 * petopediaTween.getX();
			b.draw(menuR, 0, yPos);
			for (int i = 0; i < petR.length; i++) {
				if (evolutionsUnlocked < i) {
					b.setColor(Color.BLACK);
					b.draw(questionMarkR, i*120+90+menuPos, 115+yPos);
				} else if (i > 1 && i < evolutionsUnlocked-1) {
					b.draw(a.diamondR[0], i*120+60+menuPos - a.w(a.diamondR[0])/2,
							11+yPos);
				}
				b.draw(petR[i], i*120+60 - a.w(petR[i])/2+
					menuPos, 60+yPos);
				b.setColor(Color.WHITE);
			}
		}
	}

	private void drawPromptPurchase() {
		if (promptPurchase()) {
			// The tween runs from 0 to 680, so the panel slides up from −680 to its resting place
			// while the backdrop darkens to 0.5 alpha.
			float yPos = promptTween.getX()-680;
			b.setColor(1, 1, 1, promptTween.getX()/680*0.5f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			m.drawTexture(promptR, 240, yPos+350, false, false, 1, 0);
			m.drawTexture(promptNoCoinsR, promptCoinsCirc.x, promptCoinsCirc.y+yPos,
					false, false, 1, 0);
			m.drawTexture(g.diamonds >= 1 ? promptDiamondsR : promptNoDiamondsR,
					promptDiamondsCirc.x, promptDiamondsCirc.y+yPos, false, false,
					1, 0);
			a.font.getData().setScale(0.45f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, "-", 249, yPos+311, 130, Align.center, false);
			// The "1" matches the single diamond that update charges for a purchase.
			a.font.draw(b, "1", 104, yPos+311, 130, Align.center, false);
			m.drawTexture(petR[petToPurchase], 240, yPos + 405, false,
					false, 1, 0);
		}
	}

	private void drawPromptTutorial() {
		if (promptTutorial.getX() > 0) {
			float yPos = promptTutorial.getX()-680;
			// Same slide as the purchase prompt, with the backdrop dimming up to 0.7 alpha.
			b.setColor(1, 1, 1, promptTutorial.getX()/680*0.7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			b.draw(tutorialR, 249-a.w(tutorialR)/2,
					yPos + 200);
		}
	}

	private void leave() {
		g.roomTransition.start(Game.ROOM_TO_GAME);
		// Clearing the processor stops gestures during the room transition.
		Gdx.input.setInputProcessor(null);
	}

	private void loadTextures() {
		backgroundT = new Texture(Gdx.files.internal("pet_evolve/pet_evolve.png"));
		backgroundR = new TextureRegion(backgroundT, 0, 0, 480, 800);
		atlas = new TextureAtlas(Gdx.files.internal("pet_evolve/items.atlas"));
		smokeA = new TextureAtlas(Gdx.files.internal("pet_evolve/animations/skeleton.atlas"));
		smokeD = a.createSkeletonData(smokeA, "pet_evolve/animations", 1);
		evolutionA = new TextureAtlas(Gdx.files.internal("pet_evolve/evolution/skeleton.atlas"));
		evolutionD = a.createSkeletonData(evolutionA, "pet_evolve/evolution", 1);
		evolution = new SpineObject(g, evolutionD);
		evolution.setPosition(240, 400);
		menuR = atlas.findRegion("menu");
		petopediaR = atlas.findRegion("petopedia");
		separatorR = atlas.findRegion("separator");
		poopR = atlas.findRegion("poop");
		promptR = atlas.findRegion("prompt");
		promptNoCoinsR = atlas.findRegion("promptNoCoins");
		promptDiamondsR = atlas.findRegion("promptDiamonds");
		promptNoDiamondsR = atlas.findRegion("promptNoDiamonds");
		questionMarkR = atlas.findRegion("questionMark");
		tutorialR = atlas.findRegion("tutorial");
		button_tutorialR = atlas.findRegion("button_tutorial");
		Tools.loadArray(atlas, petR, "pet");
	}
	
	private boolean outsidePetopedia() {
		// False only when the strip is at least partly out and the touch is in its bottom 170 px.
		return !(petopediaTween.getX() > 0 && y < 170);
	}

	private boolean promptPurchase() {
		return promptTween.getX() > 0;
	}
	
	private boolean promptTutorial() {
		return promptTutorial.getX() > 0;
	}

	private void togglePromptPurchase() {
		g.playSound(a.changeRoomS, 1);
		// Chooses the direction from the current value, so a call while the prompt is opening
		// sends it back toward 0.
		boolean active = promptPurchase();
		Tween.to(promptTween, 0, 0.6f).target(active ? 0 : 680)
				.ease(active ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
	}
	
	private void toggleTutorial() {
		g.playSound(a.changeRoomS, 1);
		boolean active = promptTutorial.getX() > 0;
		Tween.to(promptTutorial, 0, 0.6f).target(active ? 0 : 680)
				.ease(active ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
	}

	void arrangeDrawOrder() {
		// Higher pets are drawn first, so lower ones overlap them. The int cast makes pets within
		// 1 px compare as equal.
		sorter.sort(pets, new Comparator<PetEvolve.Pet>() {

			@Override
			public int compare(Pet o1, Pet o2) {
				return (int) (o2.bounds.y - o1.bounds.y);
			}
		});
	}

	void buyPet(int pet) {
		// Only levels from 2 up to evolutionsUnlocked−2 can be bought; with evolutionsUnlocked at
		// 5 that means levels 2 and 3.
		if (pet > 1 && pet < evolutionsUnlocked-1) {
			petToPurchase = pet;
			togglePromptPurchase();
		}
	}
	
	@Override
	public void dispose() {
		backgroundT.dispose();
		atlas.dispose();
		smokeA.dispose();
		evolutionA.dispose();
		evolution = null;
		// Nulls every pet's spine, so load must recreate them before the next draw.
		for (Pet p : pets) {
			p.setSpine(false);
		}
	}

	@Override
	public void draw() {
		b.begin();
		// The background is fully opaque, so blending is switched off for it alone.
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();
		for (Poop p : poops)
			p.draw();
		for (Pet p : pets)
			if (p != petBeingDragged)
				p.draw();
		if (petBeingDragged != null)
			petBeingDragged.draw();
		float pX = petopediaTween.getX();
		b.draw(a.button_exitR, exitCirc.x-a.w(a.button_exitR)/2,
				exitCirc.y - a.h(a.button_exitR)/2);
		b.draw(button_tutorialR, tutorialCirc.x-a.w(button_tutorialR)/2,
				tutorialCirc.y - a.h(button_tutorialR)/2);
		m.drawTexture(petopediaR, petopediaCirc.x, petopediaCirc.y, false, false, 1,
				pX * 360);
		g.drawDiamonds(8, 555);
		drawMenu();
		drawPromptPurchase();
		drawPromptTutorial();
		if (evolution.active()) {
			b.setColor(1, 1, 1, 0.7f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
			evolution.draw(delta);
			// Scales the pet image with the "Text_Evo" bone so it pulses along with the overlay.
			m.drawTexture(petR[evolutionsUnlocked], 240, 400, false, false,
					evolution.getSkel().findBone("Text_Evo").getScaleY(), 0);
		}
		b.end();
	}

	@Override
	public void load() {
		g.main.setOrientation(true);
		g.room = this;
		loadTextures();
		Gdx.input.setInputProcessor(detector);
		// Pets restored by loadData have no size or spine until now, because their regions exist
		// only after loadTextures.
		for (Pet p : pets) {
			p.setSize();
			p.setSpine(true);
		}
	}
	
	public void loadData() {
		shownInstructions = prefs.getBoolean("shownInstructions");
		evolutionsUnlocked = prefs.getInteger("evolutionsUnlocked");
		int petCount = prefs.getInteger("petSize");
		// Each pet uses the indexed keys petLevel, petX and petY, up to the count stored in
		// petSize.
		for (int i = 0; i < petCount; i++) {
			Pet p = new Pet(this, false);
			p.setSavedValues(prefs.getInteger("petLevel" + i), prefs.getFloat("petX" + i),
					prefs.getFloat("petY" + i));
			pets.add(p);
		}
	}
	
	int noobPetCount() {
		int count = 0;
		for (Pet p : pets)
			if (p.level == 0)
				count++;
		return count;
	}

	boolean petopediaActive() {
		// True only when the strip is fully open, the touch is in the bottom 144 px and no prompt
		// is showing.
		return petopediaTween.getX() == 1 && !(y > 144) && !promptPurchase() &&
				!promptTutorial();
	}

	public void saveData() {
		prefs.putBoolean("shownInstructions", shownInstructions);
		prefs.putInteger("evolutionsUnlocked", evolutionsUnlocked);
		prefs.putInteger("petSize", pets.size);
		for (int i = 0; i < pets.size; i++) {
			prefs.putInteger("petLevel" + i, pets.get(i).level);
			prefs.putFloat("petX" + i, pets.get(i).bounds.x);
			// A pet still falling saves its landing y, so it reloads already settled.
			prefs.putFloat("petY" + i, pets.get(i).falling ? pets.get(i).dropY : pets.get(i).bounds.y);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.x;
		y = g.main.y;
		// The tutorial blocks everything else and closes only on a tap inside closeTutorial once
		// it is fully open at 680.
		if (promptTutorial.getX() > 0) {
			if (!justTouched)
				return;
			if (!closeTutorial.contains(x, y))
				return;
			if (promptTutorial.getX() != 680)
				return;
			toggleTutorial();
		} else if (evolution.active()) {
			// The evolution overlay ignores taps until the "idle" animation is active; then any
			// tap dismisses it.
			if (!evolution.animationActive("idle"))
				return;
			if (!justTouched)
				return;
			evolution.clearAnimations();
		} else {
			// On the first visit the tutorial opens once the room transition ends; the flag is
			// persisted by saveData.
			if (!shownInstructions && !g.roomTransition.active()) {
				toggleTutorial();
				shownInstructions = true;
			}
			updateSwipe();
			// The purchase prompt acts only once it is fully open, and buying costs one diamond.
			if (justTouched && promptTween.getX() == 680) {
				if (promptDiamondsCirc.contains(x, y) && g.diamonds >= 1) {
					communicator.sendAnalyticsData("Diamond Purchase", "Pet Evolve");
					g.diamonds--;
					// The bought pet falls in like a spawned one, but its horizontal range came
					// from level 0 in the constructor, and setSize then resizes it for the bought
					// level.
					Pet p = new Pet(this, true);
					p.level = petToPurchase;
					p.setSize();
					p.setAnimation();
					pets.add(p);
					togglePromptPurchase();
				} else if (promptDeclineCirc.contains(x, y))
					togglePromptPurchase();
			}
			// Iterating backwards lets removeIndex run without skipping pets, and killTarget stops
			// the removed pet's endless tween.
			for (int i = pets.size-1; i >= 0; i--) {
				Pet p = pets.get(i);
				p.update();
				if (p.inActive) {
					m.tweenManager.killTarget(p.tween);
					pets.removeIndex(i);
				}
			}
			for (int i = poops.size-1; i >= 0; i--) {
				Poop p = poops.get(i);
				p.update();
				if (p.alpha <= 0)
					poops.removeIndex(i);
			}
			sortT -= delta;
			if (sortT < 0) {
				sortT = 1;
				arrangeDrawOrder();
			}
			// While fewer than 10 level-0 pets exist, a new one spawns every 2.8–3.6 seconds;
			// otherwise the countdown pauses.
			if (noobPetCount() < 10)
				spawnCD -= delta;
			if (spawnCD < 0) {
				spawnCD = MathUtils.random(2.8f, 3.6f);
				pets.add(new Pet(this, true));
			}
			if (Gdx.input.isKeyPressed(Keys.BACK))
				leave();
			// The petopedia opens only from fully closed and closes only from fully open, using
			// either the icon or the close circle.
			if (justTouched && !promptPurchase()) {
				if (exitCirc.contains(x, y))
					leave();
				else if (tutorialCirc.contains(x, y))
					toggleTutorial();
				else if (petopediaCirc.contains(x, y) && petopediaTween.getX() <= 0) {
					Tween.to(petopediaTween, 0, 1).target(1).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				} else if (closePetopedia.contains(x, y) || petopediaCirc.contains(x, y)) {
					if (petopediaTween.getX() == 1)
						Tween.to(petopediaTween, 0, 1).target(0).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
				}
			}
		}
	}

	void updateSwipe() {
		// Steps of 3.5 or less are ignored, and each frame keeps 93% of the speed.
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos+=flingVel;
		flingVel*=0.93f;
		if (menuPos > 0) {
			menuPos = 0;
			flingVel = 0;
		}
		// With 15 entries 120 px wide, the limit is −(15−4)×120 = −1320, so the last four entries
		// fill the 480 px width.
		if (menuPos < -(petR.length-4)*120) {
			menuPos = -(petR.length-4)*120;
			flingVel = 0;
		}
	}
}
