package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;
import com.briladex.mypet.handlers.RoomHandler;

public class PianoTest {

	@Test
	public void keysPlayTheirNotesInEitherSoundSet() {
		GameHarness h = RoomTouch.open(g -> g.piano);
		Piano p = h.game.piano;
		assertFalse(h.main.portrait);
		RoomTouch.touch(h, 50, 50); // white key 0
		RoomTouch.touch(h, 100, 200); // black key 0, over white keys 0 and 1
		verify(p.pianoS[0]).play();
		verify(p.pianoS[1]).play();
		verify(p.pianoS[2], never()).play();
		RoomTouch.touch(h, 531, 357); // next sound set
		RoomTouch.touch(h, 250, 50); // white key 2
		verify(p.funnyS[4]).play();
		verify(p.pianoS[4], never()).play();
		RoomTouch.touch(h, 752, 383); // exit
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
		assertEquals(0.3f, h.main.musicVolume, 0);
	}

	@Test
	public void aDragOnABlackKeyOverAWhiteOnePlaysOnlyTheBlackKey() {
		GameHarness h = RoomTouch.open(g -> g.piano);
		Piano p = h.game.piano;
		RoomTouch.touch(h, 80, 130, 85, 170, 90, 210, 95, 250); // black key 0, over white key 0
		verify(p.pianoS[1]).play();
		verify(p.pianoS[0], never()).play();
	}
}

/**
 * A finger as the platform delivers it: the polled touch of GameHarness together with the events
 * to the input processor the room set; the window turns with the orientation as on the desktop.
 */
class RoomTouch {
	interface Room {
		RoomHandler of(Game g);
	}

	/**
	 * A started game with the room opened through Game's room transition, as the menu does.
	 */
	static GameHarness open(Room room) {
		GameHarness h = new GameHarness().start(true).load();
		h.game.roomToLoad = room.of(h.game);
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		return h;
	}

	/**
	 * Presses at the first point, moves through the others and lets go.
	 */
	static void touch(GameHarness h, float... xy) {
		press(h, 0, xy);
	}

	/**
	 * As touch, holding still at the last point for some frames before letting go.
	 */
	static void press(GameHarness h, int hold, float... xy) {
		h.touch(hold, xy);
	}
}
