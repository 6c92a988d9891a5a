package com.briladex.mypet.rooms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class GuitarTest {

	@Test
	public void stringsSoundByTheChordColumnAndChordButtonsPlayTheirChord() {
		GameHarness h = RoomTouch.open(g -> g.guitar);
		Guitar gt = h.game.guitar;
		assertFalse(h.main.portrait);
		RoomTouch.touch(h, 50, 317); // string 0 in the Em column: open string
		verify(gt.stringS[0]).play();
		RoomTouch.touch(h, 50, 207); // string 2 under Em
		verify(gt.emS[1]).play();
		RoomTouch.touch(h, 200, 207); // string 2 under Am
		verify(gt.amS[0]).play();
		RoomTouch.touch(h, 600, 42, 600, 97, 600, 152); // strum strings 5, 4, 3 under C
		verify(gt.stringS[5]).play();
		verify(gt.cS[2]).play();
		verify(gt.stringS[3]).play();
		verify(gt.cS[0], never()).play();
		RoomTouch.touch(h, 220, 385); // the Am chord button
		verify(gt.chordS[1]).play();
		RoomTouch.touch(h, 763, 385); // exit
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
	}
}
