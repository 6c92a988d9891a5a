/*
 * Plays Planets with a helper that times each tap from the planets' positions. Five launches into
 * gaps clear the first level, paying a coin each and adding to the orbit. A sixth launch timed
 * onto an orbiting planet ends the run, and the score of 5 is kept as the record. The helper waits
 * up to 900 frames for a moment that fits the kind of launch asked for, or fails.
 */
package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class PlanetsTest {

	@Test
	public void planetsFittedInGapsClearALevelAndACollisionEndsTheRun() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.PLANETS);
		Planets p = (Planets) h.game.room;
		int coins = h.game.coins;
		for (int i = 0; i < 5; i++)
			launch(h, p, true);
		h.frames(80);
		assertEquals(1, p.level);
		assertEquals(5, p.score);
		assertEquals(coins + 5, h.game.coins);
		assertEquals(6 + 4, p.planets.size);

		launch(h, p, false);
		h.frames(20);
		assertTrue(p.gameOver);
		h.frames(60);
		assertFalse(p.gameOver);
		assertEquals(0, p.level);
		assertEquals(5, h.game.prefs.getInteger("planetRecord"));
		PlayHelper.exit(h, 443, 632);
	}

	/**
	 * Once no planet is in flight, taps when the top planet on the pad would reach the bottom of
	 * the orbit clear of every circling planet, or right onto one.
	 */
	static void launch(GameHarness h, Planets p, boolean clear) {
		for (int i = 0; i < 900; i++) {
			h.frames(1);
			Planets.Planet top = null, flying = null;
			for (Planets.Planet planet : p.planets)
				if (planet.launched && !planet.inOrbit)
					flying = planet;
				else if (!planet.inOrbit && (top == null || planet.pos.y > top.pos.y))
					top = planet;
			// Only times a launch when no planet is flying and a waiting planet sits above y 0.
			if (flying != null || top == null || top.pos.y <= 0)
				continue;
			// t is the flight time to y 275 at 640 a second. For each orbiting planet, the angle
			// it reaches by then is brought into -180..180 around 270 degrees. For example, 250
			// degrees gives 340+540=880, then 160, then -20, a gap of 20.
			float t = (275 - top.pos.y) / 640, nearest = 180;
			for (Planets.Planet planet : p.planets)
				if (planet.inOrbit)
					nearest = Math.min(nearest, Math.abs(((planet.deg + p.orbitSpd * t + 90) % 360 + 540) % 360 - 180));
			// A clear launch needs every gap over 20 degrees, and a collision needs one under 3.
			if (clear ? nearest > 20 : nearest < 3) {
				h.touch(0, 240, 400);
				return;
			}
		}
		throw new AssertionError("no time to launch");
	}
}
