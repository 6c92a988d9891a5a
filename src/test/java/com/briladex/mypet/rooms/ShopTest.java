package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class ShopTest {
	GameHarness h;
	Shop s;

	void start() {
		h = new GameHarness().start(true).load();
		s = h.game.shop;
	}

	/** The clothes icon (menu page 1, second icon) opens the shop on the clothes category. */
	void openClothes() {
		start();
		h.menuPage(true);
		h.tap(180, 60);
		h.settle();
		assertEquals(Shop.CLOTHES, s.category);
	}

	void tapSlot(int slot) {
		tap(80 + slot % 3 * 160, 500 - slot / 3 * 200);
	}

	/** Taps, then waits for the page change or the prompt to finish. */
	void tap(float x, float y) {
		h.tap(x, y);
		settle();
	}

	void settle() {
		for (int i = 0; i < 60; i++) {
			h.frames(1);
			if (!s.transition.active() && s.promptTween.getX() % 680 == 0)
				return;
		}
	}

	String glasses() {
		return h.game.moy.spine.getSkel().findSlot("Glasses").getAttachment().getName();
	}

	@Test
	public void buysGlassesWithCoinsAndWearsThem() {
		openClothes();
		tapSlot(2);
		assertEquals(Shop.CLOTHES_GLASSES, s.category);
		tapSlot(0);
		assertEquals(680, s.promptTween.getX(), 0);
		tap(313, 244);
		assertEquals(530 - 150, h.game.coins);
		assertEquals(0, h.game.moy.glasses);
		assertEquals("glasses/glasses0", glasses());
		// Tapping the owned item takes it off and puts it on again, without paying.
		tapSlot(0);
		assertEquals(-1, h.game.moy.glasses);
		tapSlot(0);
		assertEquals(0, h.game.moy.glasses);
		assertEquals(380, h.game.coins);
		h.tap(432, 664);
		h.settle();
		assertNull(h.game.room);
	}

	@Test
	public void tooPoorForCoinsPaysDiamondsAndLevelsLockItems() {
		openClothes();
		tapSlot(2);
		h.game.coins = 100;
		tapSlot(0);
		tap(313, 244);
		assertEquals(680, s.promptTween.getX(), 0);
		assertEquals(100, h.game.coins);
		tap(167, 244);
		assertEquals(1, h.game.diamonds);
		assertEquals(0, h.game.moy.glasses);
		// Glasses 1 need level 2; then they open the colour page, slot 4 is colour 4.
		tapSlot(1);
		assertNull(s.coloredItem);
		h.game.stats.level = 2;
		tapSlot(1);
		tapSlot(4);
		assertEquals(250, s.coinPrice);
		assertEquals(1, s.diamondPrice);
		tap(167, 244);
		assertEquals(0, h.game.diamonds);
		assertEquals(1, h.game.moy.glasses);
		assertEquals(4, h.game.moy.glassesColor);
	}

	@Test
	public void everyCategoryListsItsItemsAndPagesSwipe() {
		start();
		h.game.roomToLoad = s;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		for (int c = 1; c <= 7; c++) {
			tapSlot(c - 1);
			for (int k = 0; k < s.catTexture[c].length; k++) {
				if (c == Shop.AQUARIUM && k == 3)
					continue;
				tapSlot(k);
				assertEquals(c * 10 + k, s.category);
				assertTrue(s.itemArray.size > 0);
				tap(355, 664);
			}
			tap(355, 664);
		}
		// Shirts fill four pages; a swipe shows page 1, whose third slot is shirt 11.
		tapSlot(0);
		tapSlot(0);
		assertEquals(4, s.maxPages);
		h.touched = true;
		s.detector.touchDown(400, 300, 0, 0);
		for (int i = 1; i <= 10; i++) {
			s.detector.touchDragged(400 - 30 * i, 300, 0);
			h.frames(1);
		}
		h.touched = false;
		s.detector.touchUp(100, 300, 0, 0);
		h.frames(60);
		assertEquals(1, s.page);
		h.game.stats.level = 4;
		h.touchX = 400;
		h.touchY = 500;
		h.frames(1);
		s.detector.touchDown(400, 300, 0, 0);
		s.detector.touchUp(400, 300, 0, 0);
		settle();
		tap(313, 244);
		assertEquals(11, h.game.moy.shirt);
		assertEquals(530 - 380, h.game.coins);
	}

	@Test
	public void gemPageFromTheCoinsAndPacksCredited() {
		Game.isBaoshi = true;
		try {
			start();
			h.tap(40, 544);
			h.settle();
			assertEquals(Shop.GEMS, s.category);
			// The desktop host buys nothing: the tap leaves the diamonds alone.
			tapSlot(0);
			assertEquals(2, h.game.diamonds);
			s.boughtItem("diamonds2");
			assertEquals(22, h.game.diamonds);
			assertTrue(h.game.removedAds);
		} finally {
			Game.isBaoshi = false;
		}
	}
}
