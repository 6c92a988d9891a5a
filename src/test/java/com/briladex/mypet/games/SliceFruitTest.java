/*
 * Plays SliceFruit by feeding drag events straight to the game's input processor while the harness
 * finger follows a target. One stroke first cuts three fruit, each paying a coin, and the combo
 * bonus lifts the score to at least what was paid. The same stroke then cuts a stone, which ends
 * the round. The test checks the record, the reset score, the countdown and that the stone paid
 * nothing.
 */
package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.briladex.mypet.GameHarness;

public class SliceFruitTest {

	@Test
	public void swipedFruitPaysAndASwipedStoneEndsTheRound() {
		GameHarness h = ArcadeHelper.play(ArcadeHelper.SLICE_FRUIT);
		SliceFruit s = (SliceFruit) h.game.room;
		int coins = h.game.coins;
		InputProcessor swipe = h.inputProcessor();
		h.touched = true;
		// The stroke starts here, and every later move in both swipes is a drag of this one touch.
		swipe.touchDown(240, 700, 0, 0);
		swipeAt(h, s, swipe, false, 3);
		int paid = h.game.coins - coins; // a coin a fruit
		assertTrue(paid >= 3);
		// The score is read only after one frame with the finger still, once the combo is added.
		h.frames(1); // the finger stops: a stroke's combo bonus is counted
		int score = s.score;
		assertTrue(score >= paid);

		swipeAt(h, s, swipe, true, 1);
		h.touched = false;
		swipe.touchUp(Gdx.input.getX(), Gdx.input.getY(), 0, 0);
		assertEquals(score, h.game.prefs.getInteger("fruitRecord"));
		assertEquals(0, s.score);
		assertTrue(s.displayCountDown);
		assertEquals(coins + paid, h.game.coins);
		h.frames(60);
		PlayHelper.exit(h, 443, 632);
	}

	/**
	 * Swipes to and fro, 20 across, over fruit (or stones) clear of the other kind until that
	 * many are cut.
	 */
	static void swipeAt(GameHarness h, SliceFruit s, InputProcessor swipe, boolean stone, int cuts) {
		int cut = 0;
		for (int i = 0; i < 1800 && cut < cuts; i++) {
			SliceFruit.Fruit target = null;
			for (SliceFruit.Fruit f : s.fruits) {
				// A target must lie between y 50 and 560, and it must be a stone (type 4) only
				// when stones are wanted.
				boolean clear = f.pos.y > 50 && f.pos.y < 560 && (f.type == 4) == stone;
				for (int j = 0; j < s.fruits.size; j++)
					clear &= (s.fruits.get(j).type == 4) == stone || s.fruits.get(j).pos.dst(f.pos) > 100;
				if (clear)
					target = f;
			}
			if (target != null) {
				// Alternating 10 left and right of the target makes each frame's drag cross it.
				h.touchX = target.pos.x + (i % 2 == 0 ? 10 : -10);
				// y is moved ahead by one frame's fall or rise at 60 frames a second.
				h.touchY = target.pos.y + target.vel.y / 60;
			}
			swipe.touchDragged(Gdx.input.getX(), Gdx.input.getY(), 0);
			h.frames(1);
			// A cut is counted once the target has left the fruit list.
			if (target != null && !s.fruits.contains(target, true))
				cut++;
		}
		assertEquals(cuts, cut);
	}
}
