/*
 * Drives the main room with taps and drags at virtual coordinates, checking Moy's animation and
 * the stat each action should raise. Every test starts with the tutorial marked done, except the
 * one about the first run.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Care of Moy in the main room, through the menu icons and touches a player uses.
 */
public class MainRoomTest {

	@Test
	public void startOpensTheMainRoomAndTheTutorialOnlyOnAFirstRun() {
		GameHarness h = new GameHarness().start(false).load();
		h.frames(2);
		assertEquals(Main.GAME, h.main.screen);
		// No room handler loaded means the main room itself is showing.
		assertNull(h.game.room);
		assertTrue(h.game.tutorial.active);

		h = new GameHarness().start(true).load();
		h.frames(2);
		assertFalse(h.game.tutorial.active);
	}

	@Test
	public void pokingMoyPlaysAPokeAndCheersHimUp() {
		GameHarness h = new GameHarness().start(true).load();
		h.frames(5);
		float fun = h.game.stats.stat[Stats.FUN];
		h.tap(240, 362);
		// The poke animation is one of three, so any of them passes.
		assertTrue(h.game.moy.anim("poked0") || h.game.moy.anim("poked1") || h.game.moy.anim("poked2"));
		h.frames(60);
		assertTrue(h.game.stats.stat[Stats.FUN] > fun);
		h.frames(200);
		assertTrue(h.game.moy.anim("idle0"));
	}

	@Test
	public void foodDraggedToTheMouthIsEatenAndFeeds() {
		GameHarness h = new GameHarness().start(true).load();
		// Hunger starts low so the rise after eating can be seen.
		h.game.stats.stat[Stats.HUNGER] = 0.3f;
		h.game.mainRoom.addFood(30, 0);
		h.tap(300, 60);
		h.frames(200);
		MainRoom.Food food = h.game.mainRoom.currentFood;
		int quantity = food.quantity;
		h.drag(240, 222, 240, 328);
		assertEquals(quantity - 1, food.quantity);
		assertTrue(h.game.moy.anim("food_chew"));
		h.frames(120);
		assertTrue(h.game.stats.stat[Stats.HUNGER] > 0.3f);
	}

	@Test
	public void theSpongeWashesADirtySpot() {
		GameHarness h = new GameHarness().start(true).load();
		h.game.moy.dirtAlpha[0] = 1;
		// This point is near the right arrow that menuPage taps, so the next tap at 300,60 hits
		// the second page's clean icon.
		h.tap(454, 143);
		h.frames(60);
		h.tap(300, 60);
		h.frames(60);
		// The finger is held on the spot for 120 frames instead of drag's ten steps, giving the
		// sponge time to wash.
		h.touchX = 78;
		h.touchY = 232;
		h.touched = h.justTouched = true;
		h.frames(1);
		h.touchX = 204;
		h.touchY = 420;
		h.frames(120);
		h.touched = false;
		h.frames(2);
		assertTrue(h.game.moy.dirtAlpha[0] < 1);
	}

	@Test
	public void theLampPutsMoyToSleepAndATapWakesHim() {
		GameHarness h = new GameHarness().start(true).load();
		h.game.stats.stat[Stats.SLEEP] = 0.2f;
		h.tap(420, 60);
		assertTrue(h.game.menu.sleeping);
		assertTrue(h.game.moy.spine.animationActive("sleep_idle"));
		h.frames(300);
		assertTrue(h.game.stats.stat[Stats.SLEEP] > 0.2f);
		h.tap(240, 500);
		assertFalse(h.game.menu.sleeping);
	}
}
