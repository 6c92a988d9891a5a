package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BeesTest {

	@Test
	public void smackingBeesPaysAndAGlowingOneEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.BEES);
		Bees b = (Bees) h.game.room;
		int coins = h.game.coins;
		smack(h, b, false);
		assertEquals(coins + 1, h.game.coins);

		// Two bees at the flower eat a leaf each; a leaf falls after a second of eating.
		Bees.Bee one = atFlower(b), two = atFlower(b);
		h.frames(2);
		assertNotSame(one.eatingLeaf, two.eatingLeaf);
		h.frames(62);
		assertEquals(2, b.leavesConsumed);

		// Later in a round bees come every half second, a fifth of them glowing.
		b.timePlayed = 25;
		smack(h, b, true);
		assertTrue(b.gameOver);
		assertEquals(coins + 1, h.game.coins);
		h.frames(100);
		assertFalse(b.gameOver);
		assertEquals(0, b.leavesConsumed);
		ArcadeHelper.exit(h, 443, 632);
	}

	static Bees.Bee atFlower(Bees b) {
		Bees.Bee bee = b.new Bee();
		bee.radioActive = false;
		bee.bounds.setPosition(bee.targetX = 228, bee.targetY = 465);
		b.bees.add(bee);
		return bee;
	}

	/** Waits for a flying bee of the kind on screen and taps it. */
	static void smack(GameHarness h, Bees b, boolean radioActive) {
		for (int i = 0; i < 900; i++) {
			for (Bees.Bee bee : b.bees)
				if (bee.radioActive == radioActive && !bee.smacked && bee.bounds.x > 40 && bee.bounds.x < 400) {
					ArcadeHelper.touch(h, bee.bounds.x, bee.bounds.y);
					assertTrue(bee.smacked);
					return;
				}
			h.frames(1);
		}
		throw new AssertionError("no bee came");
	}
}
