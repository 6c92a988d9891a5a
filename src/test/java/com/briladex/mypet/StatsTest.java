/*
 * Sets stats directly on a loaded game, runs Stats and Game methods, and asserts the results,
 * advancing frames where the change comes from the game loop.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the care jobs rest on: stats fall with time within 0..1, coins give experience, and
 * enough experience levels Moy up with its animation and reward.
 */
public class StatsTest {

	@Test
	public void statsFallWithTimeAndStayBetweenZeroAndOne() {
		GameHarness h = new GameHarness().start(true).load();
		Stats stats = h.game.stats;
		stats.stat[Stats.HUNGER] = 0.5f;
		// One short of a full tick, so update(60) completes it: hunger falls from 0.5 to 0.45 and
		// the counter wraps to 0.
		stats.mins[Stats.HUNGER] = Stats.TICKS_HUNGER - 1;
		stats.update(60);
		assertEquals(0.45f, stats.stat[Stats.HUNGER], 1e-4);
		assertEquals(0, stats.mins[Stats.HUNGER]);

		stats.stat[Stats.FUN] = 0.02f;
		// Three ticks' fall from 0.02 would go below zero; statUpdate stops it at 0.
		stats.mins[Stats.FUN] = Stats.TICKS_FUN * 3;
		stats.statUpdate();
		assertEquals(0f, stats.stat[Stats.FUN], 0);
		// Adding 5 is capped at 1.
		stats.modifyStat(Stats.FUN, 5);
		assertEquals(1f, stats.stat[Stats.FUN], 0);
	}

	@Test
	public void coinsGiveExperienceAndALevelUpPaysAndAnimates() {
		GameHarness h = new GameHarness().start(true).load();
		int coins = h.game.coins;
		h.game.addCoins(15);
		assertEquals(coins + 15, h.game.coins);
		// 15 coins gave 30 experience, two per coin.
		assertEquals(30, h.game.stats.experience, 0);

		h.game.stats.addExperience(400);
		int level = h.game.stats.level;
		// The level rises in a later frame, not inside addExperience, so frames run until it
		// changes or 600 pass.
		for (int i = 0; i < 600 && h.game.stats.level == level; i++)
			h.frames(1);
		assertEquals(level + 1, h.game.stats.level);
		// The level-up pays 50 coins on top of the 15.
		assertEquals(coins + 15 + 50, h.game.coins);
		assertTrue(h.game.lvlUpAnimation.active());
		h.frames(120);
		h.tap(240, 400);
		assertTrue(!h.game.lvlUpAnimation.active());
	}

	@Test
	public void theReminderIsForTheStatThatRunsOutFirst() {
		GameHarness h = new GameHarness().start(true).load();
		h.game.stats.stat[Stats.HUNGER] = 0.9f;
		h.game.stats.stat[Stats.FUN] = 0.2f;
		h.game.stats.stat[Stats.SLEEP] = 0.9f;
		// Fun, at 0.2, is the lowest of the three, so the reminder is set for FUN; the third
		// argument is checked as 100.
		h.game.stats.setNotification();
		org.mockito.Mockito.verify(h.communicator).setNotification(org.mockito.ArgumentMatchers.anyString(),
				org.mockito.ArgumentMatchers.anyString(), org.mockito.ArgumentMatchers.eq(100),
				org.mockito.ArgumentMatchers.eq(Stats.FUN));
	}
}
