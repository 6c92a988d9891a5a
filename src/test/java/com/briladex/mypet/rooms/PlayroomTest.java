package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class PlayroomTest {
	static final float LEFT = 55, RIGHT = 205, UP = 740;

	GameHarness h = new GameHarness().start(true).load();
	Playroom p = h.game.playroom;

	/** A finger on or off a move button (y 50 of the 800x480 screen), as the input processor gets it. */
	void press(float x, boolean down) {
		int sx = (int) (x * 480 / 800), sy = 800 - 50 * 800 / 480;
		if (down)
			p.inputHandler.touchDown(sx, sy, 0, 0);
		else
			p.inputHandler.touchUp(sx, sy, 0, 0);
	}

	void jump() {
		press(UP, true);
		h.frames(1);
		press(UP, false);
	}

	@Test
	public void skipsTheRopeAndKicksTheBall() {
		// The playroom icon is the third on menu page 2.
		h.menuPage(true);
		h.menuPage(true);
		h.tap(300, 60);
		h.settle();
		assertEquals(p, h.game.room);
		assertFalse(h.main.portrait);
		// Jumping just before the rope comes down counts a skip each turn.
		for (int i = 0; i < 500; i++) {
			if (p.ropeDeg[0] > 150 && p.ropeDeg[0] < 165 && p.onGround)
				jump();
			h.frames(1);
		}
		assertTrue(p.skipScore >= 3);
		Playroom.Ball ball = p.balls.get(0);
		press(RIGHT, true);
		h.frames(40);
		press(RIGHT, false);
		assertTrue(p.moyBounds.x > 100);
		assertTrue(ball.velX > 0 || ball.ballBounds.x > 150);
		h.tap(752, 383);
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
	}

	@Test
	public void standingInTheRopeStopsItTrampolineBouncesAndTheShopSellsAWall() {
		h.game.roomToLoad = p;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		p.skipScore = 2;
		h.frames(120);
		assertTrue(p.ropeDeg[0] > 175 && p.ropeDeg[0] < 180);
		assertEquals(0, p.skipScore);
		press(RIGHT, true);
		for (int i = 0; i < 300 && p.moyBounds.x < 520; i++)
			h.frames(1);
		press(RIGHT, false);
		jump();
		float top = 0;
		for (int i = 0; i < 60; i++) {
			h.frames(1);
			top = Math.max(top, p.velocityY);
		}
		assertTrue(top >= 600);
		h.tap(42, 383);
		h.settle();
		assertEquals(Shop.PLAYROOM, h.game.shop.category);
		// A wall bought there is hung when the shortcut leads back.
		h.game.stats.level = 2;
		h.tap(80, 500);
		h.frames(45);
		h.tap(240, 500);
		h.frames(45);
		h.tap(313, 244);
		h.frames(45);
		assertEquals(530 - 300, h.game.coins);
		h.tap(278, 664);
		h.settle();
		assertEquals(p, h.game.room);
		assertEquals(1, p.wall);
	}
}
