package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.GameHarness;

public class BeachJumpTest {

	/** Degrees from the direction Moy will jump in on the next frame to the given one, -180..180. */
	static float aim(BeachJump b, float deg) {
		float next = b.moyRotation + b.moyBall.rotationSpd * 80 / 60f + 90;
		return ((next - deg) % 360 + 540) % 360 - 180;
	}

	@Test
	public void moyJumpsToTheNextBallPicksUpItsCoinsAndFallsOffTheScreen() {
		GameHarness h = PlayHelper.open(PlayHelper.BEACH_JUMP);
		BeachJump b = (BeachJump) h.game.room;
		PlayHelper.play(h);
		int coins = h.game.coins;
		BeachJump.Ball from = b.moyBall, to = b.balls.get(1);
		assertEquals(7, to.coins.size); // every second ball has a ring of coins
		float y = from.bounds.y, deg = MathUtils.atan2(to.bounds.y - from.bounds.y, to.bounds.x - from.bounds.x) * MathUtils.radDeg;
		PlayHelper.until(h, 450, () -> Math.abs(aim(b, deg)) < 1.5f);
		PlayHelper.touch(h, 0, 240, 400);
		assertTrue(b.moyFlying);
		PlayHelper.until(h, 120, () -> !b.moyFlying);
		assertSame(to, b.moyBall);
		PlayHelper.until(h, 60, () -> b.yToMoveDown <= 0); // the balls scroll down under Moy
		assertEquals(y, to.bounds.y, 11);
		assertFalse(b.balls.contains(from, true));
		assertEquals(3, b.balls.size);
		PlayHelper.until(h, 400, () -> to.coins.size == 0); // Moy turns through the ring of coins
		assertEquals(coins + 7, h.game.coins);

		PlayHelper.until(h, 400, () -> Math.abs(aim(b, 270)) < 30); // facing down, away from every ball
		PlayHelper.touch(h, 0, 240, 400);
		PlayHelper.until(h, 120, () -> b.gameOver);
		h.frames(100); // the transition's listener starts over on the first ball
		assertFalse(b.gameOver || b.moyFlying);
		assertSame(b.balls.get(0), b.moyBall);
		PlayHelper.exit(h, 443, 632);
	}
}
