package com.briladex.mypet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

/**
 * The first-run tutorial, played as a player follows its highlight: buy food in the shop, feed
 * Moy, poke him, put him to sleep and wake him.
 */
public class TutorialTest {

	@Test
	public void followingTheHighlightFinishesTheTutorialOnce() {
		GameHarness h = new GameHarness().start(false).load();
		Tutorial t = h.game.tutorial;
		int coins = h.game.coins;
		for (int i = 0; i < 6000 && t.active; i++) {
			if (t.stage == 7 && !h.game.mainRoom.dragableFood.draging()) {
				h.frames(30);
				h.drag(240, 223, 240, 328);
			} else if (t.drawHand && t.highlight.x > 0) {
				h.tap(t.highlight.x, t.highlight.y);
			} else {
				h.frames(1);
			}
		}
		assertFalse(t.active);
		assertTrue(h.game.coins < coins);
		assertTrue(Gdx.app.getPreferences("mypet").getBoolean("tutorialCompleted"));
		h.main.pause();
		h.restart().load();
		assertFalse(h.game.tutorial.active);
	}
}
