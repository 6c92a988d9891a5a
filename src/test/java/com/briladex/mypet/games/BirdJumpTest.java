package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.GameHarness;

public class BirdJumpTest {

	/**
	 * Flaps whenever a flap brings the bird nearer than gliding does to the lowest coin (or
	 * branch) ahead on the wall it flies to, by the time it gets there, until the condition holds.
	 */
	static void flyTo(GameHarness h, BirdJump b, boolean branch, int max, BooleanSupplier done) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			Circle next = null;
			for (Object o : branch ? b.branches : b.coins) {
				Circle c = branch ? ((BirdJump.Branch) o).bounds : ((BirdJump.BirdCoin) o).bounds;
				if ((c.x > 240) == b.goingRight && c.y > b.bird.y - 40 && (next == null || c.y < next.y))
					next = c;
			}
			boolean up = next != null; // and, going for a coin, no branch just above by the wall
			for (Object o : branch || Math.abs(b.bird.x - 240) < 97 ? new Array() : b.branches) {
				Circle c = ((BirdJump.Branch) o).bounds;
				up &= (c.x > 240) != (b.bird.x > 240) || c.y < b.bird.y || c.y > b.bird.y + 170;
			}
			float t = Math.abs((b.goingRight ? 397.5f : 82.5f) - b.bird.x) / 220, fall = 390 * t * t;
			if (up && Math.abs(b.bird.y + 450 * t - fall - next.y) < Math.abs(b.bird.y + b.velY * t - fall - next.y))
				PlayHelper.touch(h, 0, 240, 400);
			else
				h.frames(1);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theBirdFlapsUpToCoinsAndCrashesIntoABranch() {
		GameHarness h = PlayHelper.open(PlayHelper.BIRD_JUMP);
		BirdJump b = (BirdJump) h.game.room;
		PlayHelper.play(h);
		assertTrue(b.waitingToStart);
		assertEquals(100, b.bird.x, 0);
		PlayHelper.touch(h, 0, 240, 400); // the first tap starts the flight with a flap
		assertFalse(b.waitingToStart);
		assertTrue(b.bird.y > 180 && b.bird.x > 100);
		int coins = h.game.coins;
		flyTo(h, b, false, 900, () -> h.game.coins >= coins + 6);
		assertEquals(0, (h.game.coins - coins) % 3); // three a coin
		assertTrue(b.cam.position.y > 400); // the view follows the bird up
		PlayHelper.until(h, 250, () -> !b.transition.active()); // after any crash on the way
				flyTo(h, b, true, 600, () -> b.gameOver);
		assertTrue(b.shaker.active);
		h.frames(100); // the transition's listener puts the bird back on the ground
		assertFalse(b.gameOver);
		assertTrue(b.waitingToStart);
		assertEquals(180, b.bird.y, 0);
		assertEquals(400, b.cam.position.y, 0);
		PlayHelper.exit(h, 443, 632);
	}
}
