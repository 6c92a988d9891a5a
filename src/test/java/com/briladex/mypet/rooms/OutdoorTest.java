package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class OutdoorTest {
	static final float RIGHT = 205, UP = 740;

	GameHarness h = new GameHarness().start(true).load();
	Outdoor o = h.game.outdoor;

	/** A finger on or off a move button (y 50 of the 800x480 screen), as the input processor gets it. */
	void press(float x, boolean down) {
		int sx = (int) (x * 480 / 800), sy = 800 - 50 * 800 / 480;
		if (down)
			o.inputHandler.touchDown(sx, sy, 0, 0);
		else
			o.inputHandler.touchUp(sx, sy, 0, 0);
	}

	@Test
	public void ridesTheSkateboardAndClimbsTheLadderToSlide() {
		// The outdoor icon is the last on menu page 1.
		h.menuPage(true);
		h.tap(420, 60);
		h.settle();
		assertEquals(o, h.game.room);
		assertFalse(h.main.portrait);
		// Moy starts beside the board: a jump lands on it.
		press(UP, true);
		h.frames(1);
		press(UP, false);
		boolean boarded = false;
		for (int i = 0; i < 60; i++, h.frames(1))
			boarded |= o.onSkateboard;
		assertTrue(boarded);
		press(RIGHT, true);
		for (int i = 0; i < 600 && !o.onLadder; i++)
			h.frames(1);
		press(RIGHT, false);
		press(UP, true);
		for (int i = 0; i < 200 && !o.sliding; i++)
			h.frames(1);
		press(UP, false);
		assertTrue(o.sliding);
		for (int i = 0; i < 200 && o.sliding; i++)
			h.frames(1);
		assertEquals(170, o.moyBounds.y, 0);
		assertTrue(o.moyBounds.x < 1378);
		h.tap(752, 383);
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
	}

	@Test
	public void trampolineBouncesABallThroughTheHoopScoresShopOpensOutdoor() {
		h.game.roomToLoad = o;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		press(RIGHT, true);
		for (int i = 0; i < 300 && o.moyBounds.x < 600; i++)
			h.frames(1);
		press(RIGHT, false);
		press(UP, true);
		h.frames(1);
		press(UP, false);
		float top = 0;
		for (int i = 0; i < 60; i++, h.frames(1))
			top = Math.max(top, o.velocityY);
		assertTrue(top >= 500);
		// A ball Moy has sent up that drops through the hoop swishes the net.
		Outdoor.Ball ball = o.balls.get(2);
		ball.ableToScore = true;
		ball.ballBounds.setPosition(o.basketGoalBottom.x + 23, 450);
		ball.velX = ball.velY = 0;
		h.frames(30);
		verify(h.main.assets.basketball_netS).play(1);
		h.tap(42, 383);
		h.settle();
		assertEquals(Shop.OUTDOOR, h.game.shop.category);
	}
}
