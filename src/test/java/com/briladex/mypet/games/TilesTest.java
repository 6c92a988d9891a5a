package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class TilesTest {

	@Test
	public void tappingTheTilesScoresAWrongTileEndsTheGameAndKeepsTheRecord() {
		GameHarness h = PlayHelper.open(PlayHelper.TILES);
		Tiles t = (Tiles) h.game.room;
		PlayHelper.play(h);
		h.frames(30);
		assertEquals(30, t.time_remaining, 0); // the clock waits for the first tile
		int coins = h.game.coins;
		for (int i = 0; i < 7; i++) {
			PlayHelper.touch(h, 0, t.correctTile * 120 + 60, 300);
			assertFalse(t.gameOver);
		}
		assertEquals(7, t.score);
		assertEquals(coins + 7, h.game.coins);
		assertTrue(t.time_remaining < 30);
		PlayHelper.touch(h, 0, (t.correctTile + 1) % 4 * 120 + 60, 300);
		assertTrue(t.gameOver);
		assertEquals((t.correctTile + 1) % 4, t.redTile);
		assertEquals(7, t.record);
		assertEquals(7, h.main.prefs.getInteger("tilesRecord"));
		assertEquals(coins + 7, h.game.coins);
		h.frames(100); // the transition's listener starts a new round
		assertEquals(0, t.score);
		assertEquals(7, t.record);
		PlayHelper.exit(h, 443, 660);
	}

	@Test
	public void rowsScrollUpOneAtATimeAndComeBackOnTopWithANewTile() {
		GameHarness h = PlayHelper.open(PlayHelper.TILES);
		Tiles t = (Tiles) h.game.room;
		PlayHelper.play(h);
		assertEquals(-1, t.tilesUsed[0]); // the bottom row starts empty
		assertEquals(1, t.currentTile);
		for (int i = 0; i < 6; i++) { // past the last row and round again
			PlayHelper.touch(h, 0, t.correctTile * 120 + 60, 300);
			h.frames(15);
			assertEquals(200, t.tileY[t.currentTile], 0); // the next tile settles in the band
			for (int r = 0; r < 5; r++) // rows stay 200 apart, from -200 up to 800
				assertEquals(0, (t.tileY[r] - t.tileY[t.currentTile] + 1000) % 1000 % 200, 0);
		}
		assertEquals(2, t.currentTile);
		assertEquals(t.tilesUsed[2], t.correctTile);
		assertTrue(t.tilesUsed[0] >= 0); // row 0 came back on top with a tile
		t.time_remaining = 0.5f;
		PlayHelper.until(h, 40, () -> t.gameOver); // out of time
		assertEquals(6, h.main.prefs.getInteger("tilesRecord"));
	}
}
