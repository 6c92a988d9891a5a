package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class TimberTest {

	@Test
	public void jumpsOverHolesToACoinAndIntoAHoleEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.TIMBER);
		Timber t = (Timber) h.game.room;
		// A coin on a log jumped over goes with the log when it comes round as a hole.
		t.gen.setSeed(7); // of the logs that come round, the second stays a log, the third is a hole
		t.timberCoin[2] = true;
		jump(h, t, 2);
		jump(h, t, 1);
		assertTrue(t.timberHole[2]);
		assertFalse(t.timberCoin[2]);
		int coins = h.game.coins;
		for (int i = 0; i < 40 && h.game.coins == coins; i++) {
			int one = (t.timberUnderMoy + 1) % 7, two = (t.timberUnderMoy + 2) % 7;
			// Over a hole, onto a coin, else one log on.
			jump(h, t, t.timberHole[one] || t.timberCoin[two] && !t.timberCoin[one] && !t.timberHole[two] ? 2 : 1);
			assertFalse(t.falling);
		}
		assertEquals(coins + 5, h.game.coins);

		for (int i = 0; i < 40 && !t.falling; i++)
			jump(h, t, t.timberHole[(t.timberUnderMoy + 2) % 7] ? 2 : 1);
		assertTrue(t.falling);
		h.frames(120);
		assertFalse(t.falling);
		assertEquals(1, t.timberUnderMoy);
		PlayHelper.exit(h, 443, 632);
	}

	/** Taps the control for one log or two and waits for the landing. */
	static void jump(GameHarness h, Timber t, int logs) {
		for (int i = 0; i < 300 && (t.jumping || t.timberToMove > 0 || t.timberOffset != 0); i++)
			h.frames(1);
		h.touch(0, logs == 1 ? 120 : 360, 81);
		assertTrue(t.jumping);
		for (int i = 0; i < 60 && t.jumping; i++)
			h.frames(1);
	}
}
