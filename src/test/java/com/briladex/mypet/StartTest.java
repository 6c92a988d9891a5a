/*
 * Checks that one render after start leaves Main on its loading screen, not yet initialized, with
 * the loading background and bar regions already set.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheLoadingScreen() {
		GameHarness h = new GameHarness().start(true);
		h.main.render();
		assertEquals(Main.LOADING, h.main.screen);
		assertFalse(h.main.initializationDone);
		assertTrue(h.main.a.loadingBackgroundR != null && h.main.a.loadingBarR != null);
	}
}
