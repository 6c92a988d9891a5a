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

		// A glowing bee, as a fifth of them are, ends the round when smacked.
		Bees.Bee glowing = b.new Bee();
		glowing.radioActive = true;
		glowing.bounds.setPosition(240, 600);
		b.bees.add(glowing);
		h.touch(0, glowing.bounds.x, glowing.bounds.y);
		assertTrue(glowing.smacked);
		assertTrue(b.gameOver);
		assertEquals(coins + 1, h.game.coins);
		h.frames(100);
		assertFalse(b.gameOver);
		assertEquals(0, b.leavesConsumed);
		PlayHelper.exit(h, 443, 632);
	}

	static Bees.Bee atFlower(Bees b) {
		Bees.Bee bee = b.new Bee();
		bee.radioActive = false;
		bee.bounds.setPosition(bee.targetX = 228, bee.targetY = 465);
		b.bees.add(bee);
		return bee;
	}

	/** Waits for a flying bee of the kind on screen and taps it until one is smacked. */
	static void smack(GameHarness h, Bees b, boolean radioActive) {
		for (int i = 0; i < 900; i++) {
			for (Bees.Bee bee : b.bees)
				if (bee.radioActive == radioActive && !bee.smacked && bee.bounds.x > 40 && bee.bounds.x < 400) {
					h.touch(0, bee.bounds.x, bee.bounds.y);
					if (bee.smacked)
						return;
					break;
				}
			h.frames(1);
		}
		throw new AssertionError("no bee came");
	}
}
