package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class ArcadeTest {

	@Test
	public void aSwipeMovesTheGamesAndATapOpensTheOneUnderIt() {
		GameHarness h = RoomTouch.open(g -> g.arcade);
		Arcade a = h.game.arcade;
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
		RoomTouch.touch(h, 100, 400, 130, 400, 300, 400);
		assertEquals(0, a.menuPos, 0);
		RoomTouch.touch(h, 450, 400, 420, 400, 100, 400);
		RoomTouch.touch(h, 450, 400, 420, 400, 100, 400);
		assertEquals(-420, a.menuPos, 0);
		RoomTouch.touch(h, 420, 300); // the slot after the last game
		assertFalse(h.game.roomTransition.active());
		RoomTouch.touch(h, 432, 655); // exit
		h.settle();
		assertNull(h.game.room);
	}
}
