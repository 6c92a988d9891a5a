package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class GardenTest {
	GameHarness h = new GameHarness().start(true).load();
	Garden g = h.game.garden;

	/** Drags the first item of the shown shelf onto the front left flower bed. */
	void dragToBed() {
		h.drag(56, 100, 132, 505);
	}

	@Test
	public void buysASeedAndPlantsIt() {
		// The garden icon is the first on the last menu page, one arrow to the left.
		h.menuPage(false);
		h.tap(60, 60);
		h.settle();
		assertEquals(g, h.game.room);
		h.tap(48, 634);
		h.settle();
		assertEquals(Shop.GARDEN, h.game.shop.category);
		h.tap(80, 500);
		h.frames(45);
		h.tap(80, 500);
		assertEquals(530 - 20, h.game.coins);
		assertEquals(1, g.getItemQuantity(Garden.SEED, 0));
		h.tap(278, 664);
		h.settle();
		assertEquals(g, h.game.room);
		dragToBed();
		assertEquals(0, g.flowers.get(0).slot);
		assertEquals(0, g.items.size);
		h.tap(432, 634);
		h.settle();
		assertNull(h.game.room);
	}

	@Test
	public void problemsPauseGrowthUntilCuredAndGrownFlowersSell() {
		h.game.roomToLoad = g;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		g.addItem(Garden.SEED, 3);
		dragToBed();
		Garden.Flower f = g.flowers.get(0);
		assertEquals(Garden.PROBLEM_NONE, f.problem);
		// Every eight healthy hours bring fertiliser or spray trouble, which stops growth.
		g.elapseTime(8 * 60 + 1);
		int problem = f.problem;
		float grown = f.growthTimer;
		h.frames(60);
		assertEquals(grown, f.growthTimer, 0);
		// The other kind of cure, or the right kind of another type, does nothing.
		g.addItem(3 - problem, f.problemType);
		g.addItem(problem, (f.problemType + 1) % 3);
		h.tap(63 + 93 * (3 - problem), 189);
		dragToBed();
		h.tap(63 + 93 * problem, 189);
		dragToBed();
		assertEquals(problem, f.problem);
		g.addItem(problem, f.problemType);
		h.tap(63 + 93 * problem, 189);
		h.drag(120, 100, 132, 505);
		assertEquals(Garden.PROBLEM_NONE, f.problem);
		h.frames(160);
		// Each stage ends with a ding that raises the age; a grown flower sells for a diamond.
		for (int age = 1; age <= 3; age++) {
			f.growthTimer = f.TIME_TO_GROW[age - 1];
			h.frames(60);
			assertEquals(age, f.age);
		}
		h.tap(132, 540);
		assertEquals(3, h.game.diamonds);
		assertEquals(0, g.flowers.size);
	}
}
