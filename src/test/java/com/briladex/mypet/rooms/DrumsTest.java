/*
 * Plays the landscape drum kit. Each pad touched plays its own mocked sound and swells its scale,
 * which settles back to 1. Music is muted in the room and returns to 0.3 on exit.
 */
package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.math.Vector3;
import com.briladex.mypet.GameHarness;

public class DrumsTest {

	@Test
	public void padsPlayTheirSoundsAndSwell() {
		GameHarness h = RoomTouch.open(g -> g.drums);
		Drums d = h.game.drums;
		assertFalse(h.main.portrait);
		assertEquals(0, h.main.musicVolume, 0);
		RoomTouch.touch(h, 220, 72); // snare
		// The hit enlarges the snare at once; ten frames later it is back to 1.
		assertTrue(d.drumScale[Drums.SNARE] > 1);
		RoomTouch.touch(h, 164, 227); // hi-hat
		RoomTouch.touch(h, 400, 110); // bass
		RoomTouch.touch(h, 620, 80); // floor tom
		RoomTouch.touch(h, 640, 330); // right cymbal
		verify(d.sound[1]).play();
		verify(d.sound[7]).play();
		verify(d.sound[0]).play();
		verify(d.sound[2]).play();
		verify(d.sound[6]).play();
		h.frames(10);
		assertEquals(1, d.drumScale[Drums.SNARE], 0);
		// The landscape projection maps the 800x480 corner to clip-space (1, 1).
		assertEquals(new Vector3(1, 1, -1), new Vector3(800, 480, 0).prj(h.main.spriteBatch.getProjectionMatrix()));
		RoomTouch.touch(h, 752, 383); // exit
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
		assertEquals(0.3f, h.main.musicVolume, 0);
	}
}
