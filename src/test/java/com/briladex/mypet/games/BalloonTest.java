package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BalloonTest {

	@Test
	public void theBalloonSteersToACoinAndCrashesIntoTheBank() {
		GameHarness h = PlayHelper.open(PlayHelper.BALLOON);
		Balloon b = (Balloon) h.game.room;
		PlayHelper.play(h);
		assertFalse(b.instructions);
		int coins = h.game.coins;
		for (int i = 0; i < 400 && h.game.coins == coins; i++) {
			// beside the lowest coin, on the river's side of it, or in the middle
			float target = 240, y = 2000;
			for (Balloon.BalloonCoin c : b.coins)
				if (c.bounds.y > 250 && c.bounds.y < y) {
					y = c.bounds.y;
					target = c.bounds.x + (c.bounds.x < 240 ? 45 : -45);
				}
			// where the balloon would stop, at 350 a second squared
			float stop = b.posX + b.speed * Math.abs(b.speed) / 700;
			h.touched = Math.abs(stop - target) > 5;
			h.touchX = stop < target ? 400 : 80;
			h.frames(1);
		}
		assertEquals(coins + 3, h.game.coins);
		assertFalse(b.gameOver);
		h.touched = true;
		h.touchX = 80; // hard left, into the bank
		PlayHelper.until(h, 120, () -> b.gameOver);
		h.touched = false;
		assertTrue(b.speed < 0 && b.rotation > 0); // leaning into the turn
		assertTrue(b.shaker.active);
		h.frames(100); // the transition's listener starts over in the middle
		assertTrue(b.instructions);
		assertEquals(240, b.posX, 0);
		PlayHelper.exit(h, 168, 245);
	}
}
