package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class StickTest {

	/** Holds the finger down for as many frames as grow a stick reaching x (380 px/s). */
	static void stickTo(GameHarness h, float x) {
		PlayHelper.touch(h, Math.max(0, Math.round((x - 105) * 60 / 380f) - 2), 240, 400);
	}

	@Test
	public void aStickOnThePlatformPaysAndOneTooShortOrTooLongDrops() {
		GameHarness h = PlayHelper.open(PlayHelper.STICK);
		Stick s = (Stick) h.game.room;
		assertTrue(h.main.portrait);
		PlayHelper.play(h);
		int coins = h.game.coins;
		float end = s.secondPlatform.endX;
		stickTo(h, (s.secondPlatform.startX + end) / 2);
		h.frames(30); // the stick falls onto the platform
		assertFalse(s.tooShort || s.tooLong);
		assertEquals(coins + 5, h.game.coins);
		h.frames(240); // walks over and the platforms slide back
		assertEquals(51, s.moyX, 0);
		assertFalse(s.reposition);
		assertEquals(51 + 43, s.firstPlatform.endX, 0.01f); // the reached platform comes first

		// past the platform, walking off its end, unless it reaches past the longest stick
		boolean far = s.secondPlatform.endX + 40 > 105 + Stick.STICK_LENGTH;
		stickTo(h, far ? s.secondPlatform.startX - 40 : s.secondPlatform.endX + 40);
		h.frames(30);
		assertTrue(far ? s.tooShort : s.tooLong);
		PlayHelper.until(h, 300, () -> s.gameOver);
		assertEquals(coins + 5, h.game.coins);
		h.frames(120); // the transition's listener starts a new round
		assertFalse(s.gameOver || s.walking);
		assertEquals(51, s.moyX, 0);

		PlayHelper.touch(h, 0, 240, 400); // a stub of a stick falls short
		h.frames(30);
		assertTrue(s.tooShort);
		PlayHelper.until(h, 200, () -> s.gameOver);
		h.frames(200);
		PlayHelper.exit(h, 443, 632);
	}
}
