package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class MatchTest {

	@Test
	public void aSwapThatLinesUpThreeClearsThemAndTheBoardRefills() throws ReflectiveOperationException {
		// The round's clock waits while the instructions show.
		GameHarness h = ArcadeHelper.open(ArcadeHelper.MATCH);
		Match m = (Match) h.game.room;
		h.frames(120);
		assertEquals(90, m.time_remaining, 0);
		h.touch(0, 312, 245);
		h.frames(70);
		assertTrue(m.time_remaining < 90);
		int coins = h.game.coins;

		// A swap that makes no line is swapped back.
		int i = 0, j = 0;
		while (lines(m, i, j))
			if (++i == 7) {
				i = 0;
				j++;
			}
		Match.Candy a = m.grid[i][j], b = m.grid[i + 1][j];
		swipe(h, i, j, i + 1, j);
		assertSame(a, m.grid[i][j]);
		assertSame(b, m.grid[i + 1][j]);
		assertEquals(coins, h.game.coins);

		// The hint's swap lines up three or more: each pays a coin, the columns drop and refill.
		m.getHint();
		int[] from = cell(m, m.hintCandy1), to = cell(m, m.hintCandy2);
		swipe(h, from[0], from[1], to[0], to[1]);
		// New candies can line up again (a striped one clears a whole row): those go too.
		h.frames(60);
		for (i = 0; i < 1800 && lined(m); i++)
			h.frames(1);
		assertFalse(lined(m));
		assertTrue(h.game.coins >= coins + 3);
		h.frames(30);
		assertEquals(64, m.candy.size());
		for (i = 0; i < 8; i++)
			for (j = 0; j < 8; j++)
				assertNotNull(m.grid[i][j]);

		// A board with no move left is dealt again after three idle seconds, with no hint shown.
		for (i = 0; i < 8; i++)
			for (j = 0; j < 8; j++)
				paint(m.grid[i][j], (i + j) % 5);
		Match.Candy first = m.grid[0][0];
		m.user_t = 3;
		PlayHelper.until(h, 60, () -> m.grid[0][0] != first);
		h.frames(1);
		assertFalse(m.showingHint);

		// Time up: a three second countdown, the record kept, a new board.
		m.time_remaining = 0.1f;
		h.frames(200);
		assertEquals(h.game.coins - coins, h.game.prefs.getInteger("candyRecord"));
		assertEquals(90, m.time_remaining, 1);
		PlayHelper.exit(h, 443, 658);
	}

	/** Whether swapping the candy at i, j with its right neighbour lines up three. */
	static boolean lines(Match m, int i, int j) {
		m.swapGrid(i, j, i + 1, j);
		boolean lines = m.isStreak(i, j) || m.isStreak(i + 1, j);
		m.swapGrid(i, j, i + 1, j);
		return lines;
	}

	static void paint(Match.Candy c, int color) throws ReflectiveOperationException {
		java.lang.reflect.Field f = Match.Candy.class.getDeclaredField("color");
		f.setAccessible(true);
		f.setInt(c, color);
	}

	static boolean lined(Match m) {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				if (m.isStreak(i, j))
					return true;
		return false;
	}

	static int[] cell(Match m, Match.Candy c) {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				if (m.grid[i][j] == c)
					return new int[] {i, j};
		throw new AssertionError();
	}

	/** Drags from one candy to the next and waits for the swap to play out. */
	static void swipe(GameHarness h, int i0, int j0, int i1, int j1) {
		h.drag(38.5f + i0 * 57, 176.75f + j0 * 57.5f, 38.5f + i1 * 57, 176.75f + j1 * 57.5f);
		assertTrue(((Match) h.game.room).gemsToCheck);
		h.frames(70);
	}
}
