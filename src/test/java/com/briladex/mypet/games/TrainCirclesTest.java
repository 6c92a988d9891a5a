package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class TrainCirclesTest {

	/** Degrees still to go from one angle to another, turning one way. */
	static float ahead(float from, float to, boolean down) {
		return ((down ? from - to : to - from) % 360 + 360) % 360;
	}

	@Test
	public void fastPicksUpCoinsAndMeetingATrainAtTheCrossingEndsTheRun() {
		GameHarness h = PlayHelper.open(PlayHelper.TRAIN);
		TrainCircles t = (TrainCircles) h.game.room;
		assertFalse(h.main.portrait);
		PlayHelper.play(h);
		assertEquals(1, t.trains.size); // the first lap brings a train
		int coins = h.game.coins;
		h.touchX = 700; // FAST
		h.touched = true;
		PlayHelper.until(h, 300, () -> h.game.coins > coins);
		assertEquals(120, t.speed, 0);
		assertEquals(coins + 2, h.game.coins);
		TrainCircles.Train train = t.trains.get(0);
		for (int i = 0; i < 1000 && !t.gameOver; i++) {
			// the tracks cross at Moy's ±35.6 degrees, the train's ±144.5: hold FAST or SLOW
			// to get there with it
			float v = -1;
			for (int k = -1; k <= 1; k += 2) {
				float time = (train.inLoop ? 0 : (train.posX - 531) / 2 / train.speed)
						+ ahead(train.deg, -144.5f * k, train.clockWise) / train.speed;
				float need = ahead(t.deg, -35.6f * k, true) / time;
				if (need > 15 && need < 120)
					v = need;
			}
			h.touched = v > 0 && Math.abs(t.speed - v) > 2;
			h.touchX = t.speed < v ? 700 : 100;
			h.frames(1);
		}
		h.touched = false;
		assertTrue(t.gameOver);
		assertTrue(t.shaker.active);
		h.frames(100); // the transition's listener clears the tracks and shows the instructions
		assertTrue(t.instructions);
		assertEquals(0, t.trains.size);
		assertEquals(0, train.trainSmoke.getEmitters().first().getSprites().first().getTexture().getTextureObjectHandle());
		assertEquals(0, t.laps);
		PlayHelper.exit(h, 332, 65);
	}
}
