package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BasketTest {

	@Test
	public void aBasketPaysAndAMissEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.BASKET);
		Basket b = h.game.arcade.basket;
		assertSame(b, h.game.room);
		int coins = h.game.coins;
		// Pulled back so that the ball comes down through the hoop (x 95, y 405) after 0.8 s.
		float vx = (95 - b.moyX) / 0.8f, vy = (155 + 750 * 0.8f * 0.8f) / 0.8f;
		h.drag(240, 400, 240 - vx / 5, 400 - vy / 5);
		assertTrue(b.throwing);
		for (int i = 0; i < 200 && (b.throwing || b.thrown); i++)
			h.frames(1);
		assertEquals(1, b.score);
		assertEquals(coins + 1, h.game.coins);

		// A short pull to the right lands outside: game over, the record kept, a new round.
		h.drag(240, 400, 200, 380);
		for (int i = 0; i < 200 && !b.gameOver; i++)
			h.frames(1);
		assertTrue(b.gameOver);
		assertEquals(1, h.game.prefs.getInteger("basketRecord"));
		h.frames(100);
		assertFalse(b.gameOver);
		assertEquals(0, b.score);
		PlayHelper.exit(h, 443, 660);
	}
}
