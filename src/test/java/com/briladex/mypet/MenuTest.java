/*
 * Walks the menu bar page by page with taps, checking that each icon opens its room, toggles its
 * mode or calls the Communicator. opens does the enter-and-leave round trip that each room icon
 * needs.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.briladex.mypet.handlers.RoomHandler;

/**
 * The menu bar: five pages of four icons behind the arrows, each icon doing its own case.
 */
public class MenuTest {

	/**
	 * Reads only fields declared on the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void opens(GameHarness h, int column, RoomHandler room) {
		// Icons are 120 units apart, so column 3 is tapped at x 420.
		h.tap(column * 120 + 60, 60);
		assertSame(room, h.game.roomToLoad);
		h.settle();
		assertSame(room, h.game.room);
		h.game.roomTransition.start(Game.ROOM_TO_GAME);
		h.settle();
		// Leaving with ROOM_TO_GAME must end on the main room in portrait, whatever orientation
		// the room used.
		assertEquals(null, h.game.room);
		assertTrue(h.main.portrait);
	}

	@Test
	public void theArrowsWrapAroundFivePages() {
		GameHarness h = new GameHarness().start(true).load();
		h.menuPage(false);
		// From the first page the left arrow wraps to the last, index 4, and two rights then go 4,
		// 0, 1.
		assertEquals(4, field(h.game.menu, "activeMenu"));
		h.menuPage(true);
		h.menuPage(true);
		assertEquals(1, field(h.game.menu, "activeMenu"));
	}

	@Test
	public void everyIconDoesItsCase() {
		GameHarness h = new GameHarness().start(true).load();
		Game g = h.game;
		opens(h, 0, g.shop);
		opens(h, 1, g.arcade);
		h.tap(300, 60);
		assertTrue((Boolean) field(g.mainRoom, "foodActive"));
		h.frames(150);
		h.tap(300, 60);
		h.frames(60);
		assertFalse((Boolean) field(g.mainRoom, "foodActive"));
		h.tap(420, 60);
		assertTrue(g.menu.sleeping);
		// A tap in the room wakes Moy, as MainRoomTest shows, so the next page starts with him
		// awake.
		h.tap(240, 500);

		h.menuPage(true);
		h.tap(60, 60);
		h.frames(70);
		assertTrue(g.settings());
		h.tap(374, 512);
		h.frames(70);
		assertFalse(g.settings());
		opens(h, 1, g.shop);
		assertEquals(1, field(g.shop, "category"));
		h.tap(300, 60);
		h.frames(60);
		assertEquals(130, g.mainRoom.cleanTween.getX(), 0);
		opens(h, 3, g.outdoor);

		h.menuPage(true);
		opens(h, 0, g.petEvolve);
		opens(h, 1, g.aquarium);
		opens(h, 2, g.playroom);
		h.tap(420, 60);
		// The share icon passes the screen capture path to the Communicator spy.
		verify(h.communicator).share(anyString(), anyString(), anyString(), eq(Main.screenCapturePath));

		h.menuPage(true);
		opens(h, 0, g.piano);
		opens(h, 1, g.drums);
		opens(h, 2, g.guitar);
		h.tap(420, 60);
		verify(h.communicator).requiresRecordPermission();

		h.menuPage(true);
		opens(h, 0, g.garden);
		opens(h, 1, g.paint);
		opens(h, 2, g.blocks);
		opens(h, 3, g.stickers);
	}
}
