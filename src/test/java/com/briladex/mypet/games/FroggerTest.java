package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class FroggerTest {

	/**
	 * Whether the frog at x on the lane centred at y meets no mower, car or train between the
	 * given seconds, and on water rides a floater the first quarter second of them.
	 */
	static boolean safe(Frogger f, float x, float y, float from, float to) {
		boolean floater = false;
		for (Frogger.LaneObject o : f.objects) {
			if (Math.abs(o.bounds.y + o.bounds.height / 2 - y) > 5)
				continue;
			float v = o.moveRight ? o.speed : -o.speed;
			boolean under = true;
			for (float t = from; t <= to; t += 0.05f) {
				float left = o.bounds.x + v * t, right = left + o.bounds.width;
				if (o.type != Frogger.WATER && x + 30 > left && x - 30 < right)
					return false;
				under &= t > from + 0.25f || x > left + 10 && x < right - 10;
			}
			floater |= o.type == Frogger.WATER && under;
		}
		return floater || !f.inWater(y);
	}

	static void swipe(GameHarness h, float dx, float dy) {
		PlayHelper.touch(h, 0, 240, 400, 240 + dx, 400 + dy);
	}

	@Test
	public void theFrogHopsAcrossTheLanesToACoinAndIsRunOverOrDrowns() {
		GameHarness h = PlayHelper.open(PlayHelper.FROGGER);
		Frogger f = (Frogger) h.game.room;
		PlayHelper.play(h);
		assertFalse(f.started);
		int coins = h.game.coins;
		for (int i = 0; i < 1500 && h.game.coins == coins; i++) {
			float x = f.frogBounds.x, y = f.frogBounds.y, coin = x;
			for (Frogger.FroggerCoin c : f.coins)
				if (c.bounds.y > y - 5) {
					coin = c.bounds.x;
					break;
				}
			float side = Math.abs(coin - x) < 30 ? 0 : Math.signum(coin - x) * 60;
			if (f.moving || !f.started && i > 0)
				h.frames(1);
			else if (side != 0 && !f.inWater(y) && safe(f, x + side, y, 0, 1))
				swipe(h, side, 0);
			else if (safe(f, x, y + 60, 0.2f, 1))
				PlayHelper.touch(h, 0, 240, 400); // a tap hops forward
			else if (!safe(f, x, y, 0, 0.5f) && safe(f, x, y - 60, 0.2f, 1))
				swipe(h, 0, -40);
			else
				h.frames(1);
		}
		assertEquals(coins + 7, h.game.coins);
		assertTrue(f.worldY < 0); // the world scrolled with the frog
		for (int i = 0; i < 60 && !f.gameOver; i++) { // hop on blindly
			PlayHelper.touch(h, 0, 240, 400);
			h.frames(15);
		}
		assertTrue(f.gameOver && (f.runOver || f.drowned));
		h.frames(100); // the transition's listener starts again on the grass
		assertFalse(f.started || f.gameOver);
		assertEquals(150, f.frogBounds.y, 0);
		assertEquals(0, f.worldY);
		PlayHelper.exit(h, 443, 660);
	}

	@Test
	public void sectionsFollowOnFromGrassAndEachLaneMovesOneWay() {
		GameHarness h = PlayHelper.open(PlayHelper.FROGGER);
		Frogger f = (Frogger) h.game.room;
		assertEquals(Frogger.GRASS, f.terrain.first().type);
		float y = 0, firstEnd = 0;
		int type = -1;
		for (Frogger.Terrain t : f.terrain) {
			assertEquals(y, t.posY, 0); // strip on strip
			if (t.segment == 0) { // a new section: another type, coming in on a half strip
				assertNotEquals(type, t.type);
				assertEquals(type < 0 ? 120 : 60, t.texture.getRegionHeight());
				if (type >= 0 && firstEnd == 0)
					firstEnd = y;
				type = t.type;
			}
			y += t.texture.getRegionHeight();
		}
		for (Frogger.LaneObject o : f.objects) {
			float lane = o.bounds.y + o.bounds.height / 2;
			assertTrue(lane > firstEnd); // nothing on the first grass
			Frogger.Terrain strip = null;
			for (Frogger.Terrain t : f.terrain)
				if (lane > t.posY && lane < t.posY + 120 && t.texture.getRegionHeight() == 120)
					strip = t;
			assertEquals(o.type == Frogger.TRAIN ? Frogger.GRASS : o.type, strip.type);
			if (o.type == Frogger.TRAIN)
				assertEquals(strip.trainY + 30, lane, 1);
			int same = 0;
			for (int i = 0; i < f.objects.size; i++) {
				Frogger.LaneObject p = f.objects.get(i);
				float d = Math.abs(p.bounds.y + p.bounds.height / 2 - lane);
				if (d < 1) { // one lane, one way, one speed
					assertEquals(o.moveRight, p.moveRight);
					assertEquals(o.speed, p.speed, 0);
					same++;
				} else if (o.type == Frogger.WATER && p.type == Frogger.WATER && d < 61 && lane > strip.posY + 60 == p.bounds.y < lane)
					assertNotEquals(o.moveRight, p.moveRight); // the strip's other lane goes the other way
			}
			assertTrue(o.type != Frogger.WATER || same >= 2);
		}
		for (Frogger.FroggerCoin c : f.coins)
			assertFalse(f.inWater(c.bounds.y));
	}
}
