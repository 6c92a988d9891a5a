package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class RetryTest {

	@Test
	public void thePlaneClimbsWhileHeldToCoinsAndCrashesWhenLetGo() {
		GameHarness h = PlayHelper.open(PlayHelper.RETRY);
		Retry r = (Retry) h.game.room;
		assertFalse(h.main.portrait);
		PlayHelper.play(h);
		assertTrue(r.waitingToStart);
		PlayHelper.touch(h, 0, 400, 240); // the first touch starts the propeller
		assertFalse(r.waitingToStart);
		int coins = h.game.coins;
		for (int i = 0; i < 600 && h.game.coins == coins; i++) {
			// holds the finger while the plane would level off below the next coin
			float target = 240;
			for (Object o : r.coins) {
				Retry.RetryCoin c = (Retry.RetryCoin) o;
				if (c.bounds.x > r.planeBounds.x - 20) {
					target = c.bounds.y + (c.bounds.y > 240 ? -30 : 20); // clear of the roof or the ground
					break;
				}
			}
			// where the plane would level off: it gains 15 a second while held and loses 7 when not
			h.touched = r.planeBounds.y + r.velY * Math.abs(r.velY) * (r.velY > 0 ? 4.3f : 2) < target;
			h.frames(1);
		}
		h.touched = false;
		assertEquals(coins + 3, h.game.coins);
		assertFalse(r.gameOver);
		PlayHelper.until(h, 200, () -> r.gameOver); // let go, it sinks into the ground
		assertTrue(r.planeBounds.y < 240 && r.shaker.active);
		h.frames(100); // the transition's listener puts the plane back on flat ground
		assertTrue(r.waitingToStart && !r.gameOver);
		assertEquals(240, r.planeBounds.y, 0);
		assertEquals(20, r.terrain.size);
		for (Retry.Terrain t : r.terrain)
			assertEquals(0, t.type);
		PlayHelper.exit(h, 760, 370);
	}
}
