package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class StackTest {

	@Test
	public void overhangsAreCutOffAndABlockBesideTheStackEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.STACK);
		Stack s = (Stack) h.game.room;
		int coins = h.game.coins;
		Stack.Block block = s.currentBlock; // moves 170 a second, either way
		int from = block.posX;
		h.frames(30);
		assertEquals(85, Math.abs(block.posX - from), 1);
		drop(h, s, 90, 0); // right on the 300-wide base at 90: three coins, nothing cut
		assertEquals(coins + 3, h.game.coins);
		assertEquals(300, s.blockWidth);

		int x = drop(h, s, 170, 1); // hanging over the right edge: the overhang falls right
		assertEquals(390 - x, s.blockWidth);
		assertEquals(x, s.prevBlock.posX);
		assertEquals(1, s.prevBlock.fallDir);
		assertEquals(coins + 4, h.game.coins);
		assertEquals(180, s.blockSpeed);

		int left = x;
		x = drop(h, s, left - 100, 1); // hanging over the left edge: the overhang falls left
		assertEquals(390 - left - (left - x), s.blockWidth);
		assertEquals(left, s.prevBlock.posX);
		assertEquals(-1, s.prevBlock.fallDir);
		assertEquals(coins + 5, h.game.coins);

		drop(h, s, left + s.blockWidth + 30, 1); // beside the stack: it all falls, the round ends
		assertNull(s.prevBlock.texture);
		assertEquals(1, s.gameOverT, 0.05f);
		h.frames(70);
		assertEquals(300, s.blockWidth);
		assertEquals(1, s.blocks.size);
		PlayHelper.exit(h, 443, 632);
	}

	/** Taps once the moving block is within slack of x; returns where it was dropped. */
	static int drop(GameHarness h, Stack s, int x, int slack) {
		for (int i = 0; i < 600; i++) {
			h.frames(1);
			if (s.currentBlock != null && Math.abs(s.currentBlock.posX - x) <= slack) {
				int at = s.currentBlock.posX;
				h.touch(0, 240, 100);
				return at;
			}
		}
		throw new AssertionError("the block never came to " + x);
	}
}
