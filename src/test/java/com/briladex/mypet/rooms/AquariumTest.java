package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class AquariumTest {
	GameHarness h = new GameHarness().start(true).load();
	Aquarium aq = h.game.aquarium;

	@Test
	public void buysAFishAndFeedsIt() {
		// The fish icon is the second on menu page 2.
		h.menuPage(true);
		h.menuPage(true);
		h.tap(180, 60);
		h.settle();
		assertEquals(aq, h.game.room);
		assertFalse(h.main.portrait);
		h.tap(42, 383);
		h.settle();
		assertEquals(Shop.AQUARIUM, h.game.shop.category);
		h.tap(80, 500);
		h.frames(45);
		h.tap(80, 500);
		assertEquals(530 - 100, h.game.coins);
		h.tap(278, 664);
		h.settle();
		assertEquals(aq, h.game.room);
		Aquarium.Fish fish = aq.fish.get(0);
		// The bottle held over the tank pours pellets until it is let go; the fish eats them.
		h.touchX = 716;
		h.touchY = 59;
		h.touched = h.justTouched = true;
		h.frames(1);
		h.touchX = fish.pos.x + 40;
		h.touchY = 300;
		h.frames(120);
		h.touched = false;
		assertTrue(aq.foodSupply < Aquarium.MAX_FOOD);
		assertTrue(aq.food.size > 0);
		for (int i = 0; i < 3000 && aq.food.size > 0; i++)
			h.frames(1);
		assertEquals(0, aq.food.size);
		h.tap(752, 383);
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
	}

	@Test
	public void dirtWipesOffKnocksScareFishAndFoodRefills() {
		aq.addFish(0);
		h.game.roomToLoad = aq;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		// Eighteen hours dirty the glass; the rag rubbed over a spot cleans it.
		aq.elapseTime(18 * 60);
		assertEquals(5, aq.dirt.size);
		h.touchX = 94;
		h.touchY = 35;
		h.touched = h.justTouched = true;
		h.frames(1);
		h.touchX = 146;
		h.touchY = 95;
		h.frames(90);
		h.touched = false;
		h.frames(1);
		assertEquals(4, aq.dirt.size);
		// A knock near a fish makes it flee at five times its speed, one more each knock.
		Aquarium.Fish fish = aq.fish.get(0);
		fish.pos.set(400, 200);
		h.tap(420, 200);
		assertEquals(5, fish.modifier, 0);
		h.tap(420, 200);
		assertEquals(6, fish.modifier, 0);
		// Fish food (aquarium slot 3) costs 150 and only sells when the bottle is not full.
		h.tap(42, 383);
		h.settle();
		h.tap(80, 300);
		assertEquals(530, h.game.coins);
		aq.foodSupply = 10;
		h.tap(80, 300);
		assertEquals(380, h.game.coins);
		assertEquals(Aquarium.MAX_FOOD, aq.foodSupply);
	}
}
