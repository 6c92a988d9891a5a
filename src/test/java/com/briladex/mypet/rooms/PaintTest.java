package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

public class PaintTest {
	static final int GREEN = 0x8dd35fff, N1 = 0x3737c8ff, WHITE = 0xffffffff;

	GameHarness h = new GameHarness().start(true).load();
	Paint p = h.game.paint;

	/** The colour under a screen point of the canvas. */
	int pixel(int x, int y) {
		return p.pixmap.getPixel(x - 55, 650 - y);
	}

	@Test
	public void drawsSavesAndSharesADrawing() {
		Gdx.files.local("bin/img/pixmap0.cim").delete();
		Gdx.files.external("mypet/drawing.png").delete();
		// The paint icon is the second on the last menu page, one arrow to the left.
		h.menuPage(false);
		h.tap(180, 60);
		h.settle();
		assertEquals(p, h.game.room);
		h.tap(455, 408);
		assertEquals(4, p.currentColor);
		h.drag(100, 300, 300, 300);
		assertEquals(GREEN, pixel(200, 300));
		h.tap(25, 600);
		h.frames(70);
		h.tap(140, 460);
		assertTrue(p.saveSlotUsed[0]);
		assertTrue(Gdx.files.local("bin/img/pixmap0.cim").exists());
		h.frames(70);
		h.tap(25, 440);
		assertTrue(Gdx.files.external("mypet/drawing.png").exists());
		h.tap(432, 657);
		h.settle();
		assertNull(h.game.room);
	}

	@Test
	public void bucketFillsTrashClearsAndASlotLoadsBack() {
		h.game.roomToLoad = p;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		h.tap(25, 281);
		h.tap(341, 46);
		assertEquals(N1, pixel(60, 600));
		h.tap(25, 600);
		h.frames(70);
		h.tap(240, 300);
		h.frames(70);
		h.tap(422, 46);
		assertEquals(WHITE, pixel(60, 600));
		// After the trash the brush still paints in the chosen colour.
		h.drag(100, 300, 300, 300);
		assertEquals(N1, pixel(200, 300));
		// A drawing loaded from a slot takes the chosen colour too.
		h.tap(455, 408);
		h.tap(25, 520);
		h.frames(70);
		h.tap(240, 300);
		assertEquals(N1, pixel(60, 600));
		h.frames(70);
		h.drag(100, 300, 300, 300);
		assertEquals(GREEN, pixel(200, 300));
	}
}
