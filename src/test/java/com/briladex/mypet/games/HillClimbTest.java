package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class HillClimbTest {

	@Test
	public void gasDrivesOverCoinsAndATankAndAnEmptyTankEndsTheRunOnceTheCarStops() {
		GameHarness h = PlayHelper.open(PlayHelper.HILL_CLIMB);
		HillClimb c = (HillClimb) h.game.room;
		assertFalse(h.main.portrait);
		PlayHelper.play(h);
		int coins = h.game.coins, gas = 0;
		float low = 1;
		h.touchX = 700; // gas, on the right half
		for (int i = 0; i < 900 && c.fuel <= low; i++) { // on to the first tank, 3750 px on
			low = c.fuel;
			h.touched = !c.leftOnGround || c.rightOnGround; // easing off in a wheelie
			gas += h.touched ? 1 : 0;
			h.frames(1);
			if (i == 59) // a second of gas burns 0.08
				assertEquals(1 - 0.08f * gas / 60, c.fuel, 0.001f);
		}
		assertTrue(c.fuel > 0.99f && low < 0.8f);
		assertTrue(c.cam.position.x * 30 > 3750);
		assertTrue(h.game.coins > coins); // coin runs come every 2500 px
		assertEquals(0, (h.game.coins - coins) % 2);
		assertFalse(c.gameOver);

		h.touched = false;
		h.frames(1);
		low = c.fuel;
		h.frames(60);
		assertEquals(low, c.fuel, 0); // nothing burns while coasting
		c.fuel = 0.02f;
		h.touchX = 100; // brake burns too
		h.touched = true;
		h.frames(20);
		assertEquals(0, c.fuel, 0);
		assertFalse(c.braking); // an empty tank drives no wheel
		PlayHelper.until(h, 600, () -> c.gameOver); // the car rolls out and stops
		h.touched = false;
		h.frames(100); // the transition's listener puts the car back at the start, refuelled
		assertFalse(c.gameOver);
		assertEquals(1, c.fuel, 0);
		assertEquals(400, c.cam.position.x * 30, 1);
		PlayHelper.exit(h, 760, 370);
	}
}
