/*
 * Sticker album room: seven themed pages of nine card slots each, scrolled sideways by swiping,
 * where the player opens a card pack through a Spine animation, receives a random card not yet
 * owned, and drags it onto that card's own slot. State is shared through a few fields: menuPos and
 * page for scrolling, cardBeingPlaced and cardObtained for progress, cardsAvailable for unopened
 * packs, and promptTween for the purchase panel, which blocks all other input while open. The
 * constructor builds the gesture handlers and slot grid and restores saved progress, but load()
 * must run before draw or update because loadTextures creates the Spine objects they use. Progress
 * persists through saveData and loadData under matching preference keys.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.DragableListener;
import com.briladex.mypet.interfaces.SpineListener;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;

public class Stickers extends RoomHandler {
	TextureRegion[] backgroundR = new TextureRegion[THEMES];
	/**
	 * Card index is page * 9 + slot, with slots counted left to right and then top to bottom; the
	 * constructor grid, the draw loop and releasedObject all use this order.
	 */
	TextureRegion[] cardR = new TextureRegion[7 * 9];
	TextureRegion arrowRightR, buyCardR, cardsCollectedR, idEpicR, idNormalR, idRareR, outlineR, pageDotR, pickCardR,
			promptCardR, promptDiamondsR, promptNoCoinsR, promptNoDiamondsR, promptR;
	int page, cardsCollected;
	public int cardsAvailable;
	boolean justTouched, isTouched;
	/**
	 * Page i is centred when menuPos equals i * -520; flingVel is added to menuPos once per
	 * update.
	 */
	float menuPos, cardDeg, flingVel;
	GestureDetector.GestureAdapter adapter;
	GestureDetector detector;
	ShapeRenderer debug;
	float delta, x, y;
	Circle exitCirc = new Circle(432, 660, 40);
	static float PROMPT_DST;
	/**
	 * NO_CARD marks that no drawn card is waiting to be placed.
	 */
	static int NO_CARD = -1, THEMES = 7;
	boolean[] cardObtained = new boolean[cardR.length];
	/**
	 * Index of the drawn card that still has to be dragged into its slot, or NO_CARD.
	 */
	int cardBeingPlaced = NO_CARD;
	/**
	 * Hit area over the pick or buy button drawn at (5, 5).
	 */
	Rectangle takeCardRect = new Rectangle(0, 0, 107, 119);
	/**
	 * Touch area around the dragable's origin at (420, 40); a drag can only start here.
	 */
	Rectangle cardRect = new Rectangle(355, 0, 125, 126);
	/**
	 * Slot rectangles in screen space, shared by every page, so releasedObject adds the page to
	 * the slot index.
	 */
	Rectangle[] placeCardRect = new Rectangle[9];
	Circle promptDeclineCirc = new Circle(367, 484, 45);
	Circle promptCoinsCirc = new Circle(313, 244, 50);
	Circle promptDiamondsCirc = new Circle(167, 244, 50);
	/**
	 * The tween's x is 0 when the purchase panel is hidden and 680 when it is fully shown.
	 */
	Tweenable promptTween;
	// DRAGABLE
	DragableObject dragable;
	// SPINE
	TextureAtlas atlas, animationA, placeAnimationA;
	SkeletonData animationD, placeAnimationD;
	SpineObject spine, spinePlace;
	// SETS
	static float[] CLR_RARE = { 193, 169, 230 }, CLR_EPIC = { 248, 223, 10 };
	/**
	 * On every page, slots 5 to 7 hold rare cards and slot 8 holds the epic card; for example,
	 * page 2 has rare cards 23, 24 and 25 and epic card 26.
	 */
	static int[] RARE_CARDS = { 5, 6, 7, 14, 15, 16, 23, 24, 25, 32, 33, 34, 41, 42, 43, 50, 51, 52, 59, 60, 61 },
			EPIC_CARDS = { 8, 17, 26, 35, 44, 53, 62 };

	public Stickers(Game game) {
		super(game);
		adapter = new GestureDetector.GestureAdapter() {
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				if (canSwipeMenu())
					menuPos += deltaX / Tools.Sx;
				// A rightward pan of more than 20 units over the middle band while the pack idles
				// opens it; the y tested is the one last polled in update.
				if (spine.animationActive("idle") && Stickers.this.y > 293 && Stickers.this.y < 505
						&& deltaX / Tools.Sx > 20) {
					spine.setAnimation("break", false);
					g.playSound(a.sticker_openS, 1);
				}
				return false;
			}

			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				// A new touch stops any coasting from an earlier fling.
				if (canSwipeMenu())
					flingVel = 0;
				return false;
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				if (canSwipeMenu())
					flingVel = velocityX / 35 / Tools.Sx;
				return false;
			}
		};
		detector = new GestureDetector(adapter);

		dragable = new DragableObject(game, 420, 40);
		dragable.setListener(dragableListener);
		debug = new ShapeRenderer();
		promptTween = new Tweenable();
		// h = row * 3 + col, x = 46 + col * 140 and y = 482 - row * 170; for example, h = 4 is row
		// 1, col 1, which gives (186, 312).
		int h = 0;
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				placeCardRect[h] = new Rectangle(i * 140 + 46, 482 - j * 170, 102, 143);
				h++;
			}
		}
		// Runs after dragable exists, because loadData may reactivate it.
		loadData();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < placeCardRect.length; i++) {
			debug.rect(placeCardRect[i].x, placeCardRect[i].y, placeCardRect[i].width, placeCardRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void drawPromptPurchase() {
		if (promptPurchase()) {
			// offY runs from -680 when hidden to 0 when shown, so the panel rises from below while
			// the backdrop darkens to half opacity.
			float offY = (promptTween.getX()) - 680;
			b.setColor(1, 1, 1, promptTween.getX() / 680 * 0.5f);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);

			m.drawTexture(promptR, 240, offY + 350, false, false, 1, 0);
			m.drawTexture(promptNoCoinsR, promptCoinsCirc.x, promptCoinsCirc.y + offY, false, false, 1, 0);
			// The diamond option shows its unavailable art whenever fewer than one diamond is
			// held, matching the check in update; the coin option is always drawn unavailable with
			// "-" as its price.
			m.drawTexture(g.diamonds >= 1 ? promptDiamondsR : promptNoDiamondsR, promptDiamondsCirc.x,
					promptDiamondsCirc.y + offY, false, false, 1, 0);

			a.font.getData().setScale(0.45f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, "-", 249, offY + 311, 130, Align.center, false);
			a.font.draw(b, "1", 104, offY + 311, 130, Align.center, false);

			m.drawTexture(promptCardR, 240, offY + 405, false, false, 1, 0);
		}
	}

	private void leave() {
		g.roomTransition.start(Game.ROOM_TO_GAME);
		// With no input processor, gestures stop during the room transition.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Creates spine and spinePlace, which canSwipeMenu, draw and update use.
	 */
	private void loadTextures() {
		atlas = new TextureAtlas(Gdx.files.internal("stickers/items.atlas"));
		animationA = new TextureAtlas(Gdx.files.internal("stickers/animation/skeleton.atlas"));
		placeAnimationA = new TextureAtlas(Gdx.files.internal("stickers/placeAnimation/skeleton.atlas"));
		animationD = a.createSkeletonData(animationA, "stickers/animation", 1);
		placeAnimationD = a.createSkeletonData(placeAnimationA, "stickers/placeAnimation", 1);
		spine = new SpineObject(g, animationD);
		spine.setListener(spineListener);
		spine.setPosition(240, 400);
		spinePlace = new SpineObject(g, placeAnimationD);
		promptCardR = animationA.findRegion("card");

		arrowRightR = atlas.findRegion("arrowRight");
		buyCardR = atlas.findRegion("buyCard");
		cardsCollectedR = atlas.findRegion("cardsCollected");
		idEpicR = atlas.findRegion("idEpic");
		idNormalR = atlas.findRegion("idNormal");
		idRareR = atlas.findRegion("idRare");
		outlineR = atlas.findRegion("outline");
		pickCardR = atlas.findRegion("pickCard");

		pageDotR = atlas.findRegion("pageDot");
		promptR = atlas.findRegion("prompt");
		promptNoCoinsR = atlas.findRegion("promptNoCoins");
		promptDiamondsR = atlas.findRegion("promptDiamonds");
		promptNoDiamondsR = atlas.findRegion("promptNoDiamonds");

		for (int i = 0; i < backgroundR.length; i++) {
			backgroundR[i] = atlas.findRegion("background" + i);
		}

		for (int i = 0; i < cardR.length; i++) {
			cardR[i] = atlas.findRegion("card" + i);
		}
	}

	private boolean promptPurchase() {
		// Counts as open while sliding in either direction, not only at full height.
		return promptTween.getX() > 0;
	}

	private void togglePromptPurchase() {
		g.playSound(a.changeRoomS, 1);
		boolean promptPurchase = promptPurchase();
		// Direction comes from the current state: an open or opening panel eases back to 0, and a
		// hidden one eases out to 680.
		Tween.to((promptTween), 0, 0.6f).target(promptPurchase ? 0 : 680)
				.ease(promptPurchase ? TweenEquations.easeInBack : TweenEquations.easeOutBack).start(m.tweenManager);
	}

	public boolean canObtainMoreCards() {
		cardsCollected = getCardsCollected();
		// Sums unopened packs, collected cards and the card being placed; for example, 60 + 2 + 1
		// = 63 reaches the slot count, so no more can be bought.
		int totalCards = cardsAvailable + cardsCollected;
		if (cardBeingPlaced != NO_CARD)
			totalCards++;
		return (totalCards < cardR.length);
	}

	boolean canSwipeMenu() {
		// Swiping is blocked during the pack animation, while dragging and while the purchase
		// panel is open.
		return !spine.active() && !dragable.draging() && !promptPurchase();
	}

	@Override
	public void dispose() {
		atlas.dispose();
		animationA.dispose();
		placeAnimationA.dispose();
		spine = null;
		spinePlace = null;
	}

	@Override
	public void draw() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.4f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		b.begin();

		// Backgrounds are drawn opaque; each page is eight 100-tall strips 520 apart, which leaves
		// a 40-unit gap between pages.
		b.disableBlending();
		for (int i = 0; i < THEMES; i++) {
			for (int j = 0; j < 8; j++) {
				b.draw(backgroundR[i], menuPos + i * 520, j * 100, 480, 100);
			}
		}
		b.enableBlending();

		if (cardsAvailable > 0) {
			b.draw(pickCardR, 5, 5);
			a.font.setColor(Color.WHITE);
			a.font.getData().setScale(0.45f);
			a.font.draw(b, Integer.toString(cardsAvailable), 23, 74 + 27, 100, Align.center, true);
		} else
			b.draw(buyCardR, 5, 5);

		for (int i = 0; i < backgroundR.length; i++) {
			if (page == i) {
				// The current page's dot brightens as menuPos nears i * -520: alpha is 0.3 at 260
				// away and 1.0 when aligned, for example 0.65 at 130 away.
				b.setColor(1, 1, 1, 0.3f
						+ (1 - (Math.abs((i * -520) - menuPos) / 260)) * 0.7f);
			} else
				b.setColor(1, 1, 1, 0.3f);
			// Dots are spaced 35 apart and centred on x = 240; with 7 pages the integer shift is 6
			// * 35 / 2 = 105.
			b.draw(a.pageDotR, MathUtils.round(240 - a.w(a.pageDotR) / 2f + i * 35
					- (backgroundR.length - 1) * 35 / 2), 20);
			b.setColor(Color.WHITE);
		}

		int c = 0;
		for (int i = 0; i < 7; i++) {
			for (int row = 0; row < 3; row++) {
				for (int j = 0; j < 3; j++) {
					if (cardObtained[c]) {
						b.draw(cardR[c], menuPos + i * 520 + j * 140 + 46, 482 - row * 170);
					} else {
						b.draw(outlineR, menuPos + i * 520 + j * 140 + 46, 482 - row * 170);
					}
					// The badge is centred on the slot (x + 51) and sits 22 below its bottom edge.
					drawCardNumber(c, menuPos + i * 520 + j * 140 + 97f, 558 - row * 170 - 98f);
					c++;
				}
			}
		}

		if (dragable.active()) {
			dragable.draw(cardR[cardBeingPlaced], 1, 0);
			drawCardNumber(cardBeingPlaced, dragable.getX(), dragable.getY() + 36);
		}

		if (spinePlace.active())
			spinePlace.draw(delta);

		b.draw(cardsCollectedR, 300, 642);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.55f);
		a.font.draw(b, cardsCollected + "/" + cardR.length, 88, 680, 200, Align.right, true);

		g.drawDiamonds(8, 643);
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f,
				exitCirc.y - a.h(a.button_exitR) / 2f);

		if (spine.active()) {
			// The backdrop follows the alpha of the animation's "card" slot, up to 0.8.
			b.setColor(1, 1, 1,
					0.8f * spine.getSkel().findSlot("card").getColor().a);
			b.draw(a.blackR, 0, 0, 480, 800);
			b.setColor(1, 1, 1, 1);
			spine.draw(delta);
		}
		drawPromptPurchase();
		b.end();
	}

	void drawCardNumber(int card, float x, float y) {
		// Rarity is found by searching the rare list first, then the epic list; all other cards
		// are normal.
		if (Tools.arrayContainsValue(RARE_CARDS, card)) {
			b.draw(idRareR, x - a.w(idRareR) / 2f, y);
		} else if (Tools.arrayContainsValue(EPIC_CARDS, card)) {
			b.draw(idEpicR, x - a.w(idEpicR) / 2f, y);
		} else {
			b.draw(idNormalR, x - a.w(idNormalR) / 2f, y);
		}
		a.font.getData().setScale(0.45f);
		// Numbers are shown counting from 1.
		a.font.draw(b, Integer.toString(card + 1), x - 51, y + 31, 102, Align.center,
				true);
	}

	/**
	 * Also refreshes the cardsCollected field shown in draw.
	 */
	int getCardsCollected() {
		int c = 0;
		for (int i = 0; i < cardObtained.length; i++) {
			if (cardObtained[i])
				c++;
		}
		cardsCollected = c;
		return c;
	}

	@Override
	public void load() {
		g.main.setOrientation(true);
		g.room = this;
		Gdx.input.setInputProcessor(detector);
		loadTextures();
	}

	public void loadData() {
		// Once cardBeingPlaced exists, the other keys are read as well; a first run instead grants
		// 3 packs. Scrolling reopens on the saved page.
		if (prefs.contains("cardBeingPlaced")) {
			cardBeingPlaced = prefs.getInteger("cardBeingPlaced");
			cardsAvailable = prefs.getInteger("cardsAvailable");
			menuPos = prefs.getInteger("page") * -520;
			for (int i = 0; i < cardObtained.length; i++) {
				cardObtained[i] = prefs.getBoolean("cardObtained" + i);
			}
			if (cardBeingPlaced != NO_CARD)
				dragable.setActive(true);
			getCardsCollected();
		} else
			cardsAvailable = 3;
	}

	public void saveData() {
		prefs.putInteger("cardBeingPlaced", cardBeingPlaced);
		prefs.putInteger("cardsAvailable", cardsAvailable);
		// Only the nearest page is stored, so a partial scroll is not kept.
		prefs.putInteger("page", page);
		for (int i = 0; i < cardObtained.length; i++) {
			prefs.putBoolean("cardObtained" + i, cardObtained[i]);
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.main.isTouched;
		justTouched = g.main.justTouched;
		x = g.main.x;
		y = g.main.y;

		if (promptPurchase()) {
			// While the panel is open, all other input is ignored, and its buttons respond only
			// once the slide-in has reached exactly 680.
			if (!justTouched)
				return;
			if (promptTween.getX() != 680)
				return;
			// Trades one diamond for one pack, but only while the card cap from canObtainMoreCards
			// allows it.
			if (promptDiamondsCirc.contains(x, y) && g.diamonds >= 1 && canObtainMoreCards()) {
				communicator.sendAnalyticsData("Diamond Purchase", "Stickers");
				g.diamonds--;
				cardsAvailable++;
				togglePromptPurchase();
			} else if (promptDeclineCirc.contains(x, y)) {
				togglePromptPurchase();
			}
			return;
		}

		// cardDeg advances 340 degrees per second and makes the resting card bob 5 units up and
		// down.
		cardDeg += 340 * delta;
		if (!spine.active())
			dragable.update(delta, x, y, isTouched);
		updateSwipe();

		if (dragable.atOrigin()) {
			dragable.setPosition(dragable.getOrigX(), dragable.getOrigY() + MathUtils.sinDeg(cardDeg) * 5);
		} else
			cardDeg = 0;

		if (Gdx.input.isKeyPressed(Keys.BACK) && !spine.active())
			leave();

		if (justTouched && !spine.active()) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else if (takeCardRect.contains(x, y)) {
				// Taking a pack only starts the idle animation; the actual card is chosen on the
				// "done" event, and only when no card is pending.
				if (cardsAvailable > 0 && cardBeingPlaced == NO_CARD) {
					if (!spine.active()) {
						spine.clearAnimations();
						spine.setAnimation("idle", true);
						cardsAvailable--;
					}
				} else if (cardsAvailable == 0) {
					togglePromptPurchase();
				}
			} else if (dragable.atOrigin() && cardBeingPlaced != NO_CARD) {
				if (cardRect.contains(x, y))
					dragable.startDraging();
			}
		}
	}

	void updateSwipe() {
		// Coasting continues only above 3.5 per update and decays by 7 percent each update; the
		// clamps allow 80 of overscroll past page 0 (0) and page 6 (-3120).
		if (flingVel > 3.5f || flingVel < -3.5f) {
			menuPos += flingVel;
		}
		flingVel *= 0.93f;
		if (menuPos > 80) {
			menuPos = 80;
			flingVel = 0;
		}
		if (menuPos < -3200) {
			menuPos = -3200;
			flingVel = 0;
		}

		int newPage = -1;
		// Chooses the nearest page; for example, menuPos -800 is 280 from page 1 and 240 from page
		// 2, so page 2 wins.
		float div = 999;
		for (int i = 0; i < THEMES; i++) {
			float pos = i * -520;
			if (Math.abs(menuPos - pos) < div) {
				div = Math.abs(menuPos - pos);
				newPage = i;
			}
		}
		page = newPage;

		// ease the menu towards the nearest page once it is released and no longer flung
		if (!isTouched || dragable.draging()) {
			// Each step moves 60 * delta * (0.1 + distance / 20), about a twentieth of the
			// distance per update at 60 updates per second, and clamps at the target.
			float pos = newPage * -520;
			if (flingVel < -3.5f || flingVel > 3.5f)
				return;
			if (menuPos > pos) {
				float d = 0.1f + Math.abs(pos - menuPos) / 20;
				menuPos -= delta * 60 * d;
				if (menuPos < pos)
					menuPos = pos;
			} else if (menuPos < pos) {
				float d = 0.1f + Math.abs(pos - menuPos) / 20;
				menuPos += delta * 60 * d;
				if (menuPos > pos)
					menuPos = pos;
			}
		}
	}

	DragableListener dragableListener = new DragableListener() {
		@Override
		public void releasedObject(float x, float y) {
			// A drop counts only on the slot whose page and slot index equal the pending card;
			// dropping elsewhere changes nothing here.
			for (int i = 0; i < 9; i++) {
				if (placeCardRect[i].contains(x, y)) {
					if (page * 9 + i == cardBeingPlaced) {
						cardObtained[cardBeingPlaced] = true;
						dragable.setActive(false);
						spinePlace.clearAnimations();
						g.stats.addExperience(50);

						spinePlace.setPosition(placeCardRect[i].x + placeCardRect[i].width / 2,
								placeCardRect[i].y + placeCardRect[i].height / 2);
						if (Tools.arrayContainsValue(RARE_CARDS, cardBeingPlaced)) {
							spinePlace.setAnimation("rare", false);
							g.playSound(a.stickers_rareS, 1);
						} else if (Tools.arrayContainsValue(EPIC_CARDS, cardBeingPlaced)) {
							spinePlace.setAnimation("epic", false);
							g.playSound(a.stickers_epicS, 1);
						} else {
							spinePlace.setAnimation("normal", false);
							g.playSound(a.stickers_normalS, 1);
						}
						cardBeingPlaced = NO_CARD;
						getCardsCollected();
						return;
					}
				}
			}
		}
	};

	SpineListener spineListener = new SpineListener() {
		@Override
		public void onEvent(String name) {
			if (name.equals("done")) {
				// Redraws random indexes until one is unowned, then puts that card, ready to drag,
				// at the screen centre.
				do {
					cardBeingPlaced = MathUtils.random(cardR.length - 1);
				} while (cardObtained[cardBeingPlaced]);
				dragable.reset();
				dragable.setPosition(240, 400);
				dragable.setActive(true);
				getCardsCollected();
			}
		}
	};
}
