/*
 * Builds physics blocks in the landscape blocks room. A colour is picked from the palette, and
 * shapes are dragged out of the menu into the room and moved there. The reset and exit buttons are
 * then checked.
 */
package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class BlocksTest {

	@Test
	public void blocksAreBuiltInTheChosenColourMovedAndCleared() {
		GameHarness h = RoomTouch.open(g -> g.blocks);
		Blocks b = h.game.blocks;
		assertFalse(h.main.portrait);
		RoomTouch.touch(h, 149, 369); // open the palette
		h.frames(70);
		RoomTouch.touch(h, 149, 175); // third colour
		assertSame(Blocks.GIRL_CLRS, b.activeColor);
		// Touches four points and holds still for 30 frames at the last one before letting go.
		RoomTouch.press(h, 30, 50, 205, 150, 200, 300, 200, 400, 200); // a box from the menu
		assertEquals(1, b.blocks.size);
		Blocks.Block box = b.blocks.get(0);
		assertEquals(Blocks.BOX, box.shape);
		assertSame(Blocks.GIRL_CLRS, box.color);
		h.frames(120);
		// After 120 frames the box's body rests at y 12, within half a unit.
		assertEquals(12, box.body.getPosition().y, 0.5f); // resting on the floor
		float x = box.body.getPosition().x;
		RoomTouch.touch(h, 400, 120, 430, 120, 460, 120, 490, 120, 520, 120, 550, 120, 580, 120);
		assertTrue(box.body.getPosition().x > x + 5); // dragged along
		RoomTouch.touch(h, 50, 27); // next page: shapes 3 to 5
		RoomTouch.touch(h, 50, 305, 150, 300, 300, 300, 600, 300);
		assertEquals(Blocks.TRIANGLE_L, b.blocks.get(1).shape);
		// A shape let go over the menu is dropped, so the count stays at two.
		RoomTouch.touch(h, 50, 105, 80, 105, 90, 105); // let go over the menu: no block
		assertEquals(2, b.blocks.size);
		RoomTouch.touch(h, 752, 303); // reset
		assertEquals(0, b.blocks.size);
		RoomTouch.touch(h, 752, 383); // exit
		h.settle();
		assertNull(h.game.room);
		assertTrue(h.main.portrait);
	}
}
