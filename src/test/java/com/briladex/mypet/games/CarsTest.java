package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class CarsTest {
	static final float[] LANES = {86, 240, 394};

	@Test
	public void aCarPassedPaysAndOneRunIntoCrashes() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.CARS);
		Cars c = (Cars) h.game.room;
		int coins = h.game.coins;
		// The finger steers a lane aside when the next car in Moy's lane comes close.
		h.touched = true;
		h.touchY = 100;
		int lane = 1;
		for (int i = 0; i < 1500 && h.game.coins == coins; i++) {
			float[] next = new float[3];
			Arrays.fill(next, -1000);
			for (Cars.Car car : c.cars)
				if (car.carY < c.carY + 152)
					next[car.lane] = Math.max(next[car.lane], car.carY);
			if (next[lane] > c.carY - 400) {
				int left = Math.max(lane - 1, 0), right = Math.min(lane + 1, 2);
				lane = next[left] < next[right] ? left : right;
			}
			h.touchX = LANES[lane];
			h.frames(1);
		}
		assertEquals(coins + 2, h.game.coins);
		assertTrue(c.crashT <= 0);

		// Into the lane of the next car coming up.
		for (int i = 0; i < 600 && c.crashT <= 0; i++) {
			for (Cars.Car car : c.cars)
				if (car.carY < c.carY)
					h.touchX = LANES[car.lane];
			h.frames(1);
		}
		h.touched = false;
		assertEquals(2, c.crashT, 0.05f);
		h.frames(125);
		assertEquals(0, c.cars.size);
		assertTrue(c.carY > 780); // the run starts again from the top
		PlayHelper.exit(h, 443, 632);
	}
}
