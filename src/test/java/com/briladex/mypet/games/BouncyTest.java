package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BouncyTest {

	@Test
	public void threeBouncesSaveABlobAndADropEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.BOUNCY);
		Bouncy b = (Bouncy) h.game.room;
		int coins = h.game.coins;
		// The finger stays down and Moy follows it under the next blob to come down.
		h.touched = h.justTouched = true;
		for (int i = 0; i < 1500 && b.score == 0; i++) {
			float soonest = 99;
			for (Bouncy.Blob blob : b.blobs) {
				float t = (blob.yVel + (float)Math.sqrt(blob.yVel * blob.yVel + 960 * (blob.pos.y - 245))) / 480;
				if (blob.pos.x > 33 && blob.umbrellaJumps < 3 && blob.pos.y > 218 && t < soonest) {
					soonest = t;
					h.touchX = blob.pos.x;
				}
			}
			h.touchY = 100;
			h.frames(1);
		}
		assertEquals(1, b.score);
		assertEquals(coins + 5, h.game.coins);

		// Left alone, the next blob falls past the umbrella: the round ends and its record stays.
		h.touched = false;
		for (int i = 0; i < 900 && b.gameOverT == 0; i++)
			h.frames(1);
		assertTrue(b.gameOverT > 0);
		assertEquals(b.score, h.game.prefs.getInteger("bouncyRecord"));
		assertEquals(coins + 5 * b.score, h.game.coins);
		h.frames(70);
		assertEquals(0, b.score);
		PlayHelper.exit(h, 443, 632);
	}
}
