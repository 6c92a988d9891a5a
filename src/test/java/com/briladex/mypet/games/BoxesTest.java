/*
 * Plays one seeded Boxes round as a player would. It waits for the first crate, then holds a touch
 * on the side of the crate nearest Moy until the climb pays 2 coins. It then stands still until a
 * crate lands on Moy, and checks that the crate count became the record and that the next round
 * starts from zero.
 */
package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BoxesTest {

	@Test
	public void climbingToACoinPaysAndACrateOnTheHeadEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.BOXES);
		Boxes b = (Boxes) h.game.room;
		b.gen = new Random(1); // the same crates every run
		int coins = h.game.coins;
		// Waits at most 600 frames for the crate counter to leave zero.
		for (int i = 0; i < 600 && b.crates == 0; i++)
			h.frames(1);
		assertFalse(b.gameOver);

		// Walking into the nearest crate climbs it; its coin lies on top.
		Boxes.Box crate = b.boxes.first();
		for (Boxes.Box box : b.boxes)
			if (Math.abs(box.bounds.x - b.groundBound.x) < Math.abs(crate.bounds.x - b.groundBound.x))
				crate = box;
		// A touch at x 400 walks right and one at 80 walks left, toward the chosen crate.
		h.touchX = crate.bounds.x > b.groundBound.x ? 400 : 80;
		h.touchY = 100;
		h.touched = true;
		for (int i = 0; i < 200 && h.game.coins == coins; i++)
			h.frames(1);
		h.touched = false;
		assertEquals(coins + 2, h.game.coins);
		// After the climb, Moy's standing level is 79 above the crate's y.
		assertEquals(crate.bounds.y + 79, b.groundBound.y, 0);

		// Standing still, Moy is soon under a falling crate.
		for (int i = 0; i < 1500 && !b.gameOver; i++)
			h.frames(1);
		assertTrue(b.gameOver);
		assertEquals(b.crates, h.game.prefs.getInteger("crateRecord"));
		// Within 100 frames the transition starts a new round with the crate count reset.
		h.frames(100);
		assertFalse(b.gameOver);
		assertEquals(0, b.crates);
		PlayHelper.exit(h, 443, 632);
	}
}
