/*
 * Drives the arcade room through RoomTouch, which opens it by Game's room transition. The first
 * test taps a game open, comes back to the portrait arcade, swipes the list and opens another
 * game. The second test pushes the list past both ends and checks the empty slot and the exit
 * button.
 */
package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.math.Vector3;
import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class ArcadeTest {

	@Test
	public void aTapOpensTheGameUnderItAndASwipeMovesThem() {
		GameHarness h = RoomTouch.open(g -> g.arcade);
		Arcade a = h.game.arcade;
		RoomTouch.touch(h, 70, 540); // top left: game 19, in landscape
		h.settle();
		assertSame(a.hillClimb, h.game.room);
		assertFalse(h.main.portrait);
		h.game.roomToLoad = a; // back, as the games leave
		h.game.roomTransition.start(Game.ROOM_TO_ROOM);
		h.settle();
		assertTrue(h.main.portrait);
		// Back in portrait, the projection maps the 480x800 top right corner to clip-space (1, 1).
		assertEquals(new Vector3(1, 1, -1), new Vector3(480, 800, 0).prj(h.main.spriteBatch.getProjectionMatrix()));
		// A 300-pixel drag to the left moves the list by the same amount, to -300 within one
		// pixel.
		RoomTouch.touch(h, 400, 400, 370, 400, 300, 400, 200, 400, 100, 400);
		assertEquals(-300, a.menuPos, 1);
		RoomTouch.touch(h, 150, 500); // top row, fourth column: game 12
		assertSame(a.birdJump, h.game.roomToLoad);
		h.settle();
		assertSame(a.birdJump, h.game.room);
		verify(h.communicator).sendAnalyticsData("Games Played", "BirdJump");
	}

	@Test
	public void theListStopsAtItsEndsTheEmptySlotDoesNothingAndExitLeaves() {
		GameHarness h = RoomTouch.open(g -> g.arcade);
		Arcade a = h.game.arcade;
		// A rightward drag at the start leaves the list at 0.
		RoomTouch.touch(h, 100, 400, 130, 400, 300, 400);
		assertEquals(0, a.menuPos, 0);
		RoomTouch.touch(h, 450, 400, 420, 400, 100, 400);
		RoomTouch.touch(h, 450, 400, 420, 400, 100, 400);
		// Two 350-pixel swipes would pass -700, but the list stops at its end, -420.
		assertEquals(-420, a.menuPos, 0);
		RoomTouch.touch(h, 420, 300); // the slot after the last game
		assertFalse(h.game.roomTransition.active());
		RoomTouch.touch(h, 432, 655); // exit
		h.settle();
		assertNull(h.game.room);
	}
}
