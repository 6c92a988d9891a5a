/*
 * Drives the game through harness taps and preference edits, then checks fields on Game and
 * verifies calls on the mocked communicator. Each test builds its own GameHarness. The save test
 * must call main.pause before restart().load(): values survive the restart only because pause
 * wrote them.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

/**
 * The settings panel and the rate prompt; what the game saves on pause and reads on the next
 * start.
 */
public class SettingsTest {

	@Test
	public void theSettingsPanelSwitchesAndOpensPrivacyAndFeedback() {
		GameHarness h = new GameHarness().start(true).load();
		Game g = h.game;
		h.menuPage(true);
		// The 70 frames after the tap at (60, 60) give the settings panel time to come up before
		// its buttons are tapped.
		h.tap(60, 60);
		h.frames(70);
		h.tap(142, 393);
		h.tap(240, 393);
		h.tap(332, 393);
		// One tap each turned all three off, so all three start on.
		assertFalse(g.soundOn || g.musicOn || g.notificationsOn);
		// A second tap on the same button turns sound back on, so the button toggles rather than
		// only clears.
		h.tap(142, 393);
		assertTrue(g.soundOn);
		h.tap(236, 293);
		verify(h.communicator).showPrivacy();
		h.tap(330, 293);
		verify(h.communicator).feedback();
		h.tap(142, 293);
		// This button's toast is checked only for its second argument, false.
		verify(h.communicator).showToast(anyString(), org.mockito.ArgumentMatchers.eq(false));
	}

	@Test
	public void theRatePromptOpensTheStoreOnAcceptAndClosesOnDeny() {
		// Built without start so the preferences can be seeded before the first load.
		GameHarness h = new GameHarness();
		// Preferences are reached through Gdx.app and can outlive a test, so they are cleared
		// first.
		Gdx.app.getPreferences("mypet").clear();
		// With the tutorial done and timePlayed at 31 * 60 = 1860, the prompt is up right after
		// load.
		Gdx.app.getPreferences("mypet").putBoolean("tutorialCompleted", true).putString("name", "Moy")
				.putBoolean("soundOn", true).putFloat("timePlayed", 31 * 60);
		h.restart().load();
		assertTrue(h.game.showRatePrompt);
		// The deny button closes the prompt without opening any URL.
		h.tap(387, 444);
		assertFalse(h.game.showRatePrompt);
		verify(h.communicator, never()).openURL(anyString());

		// rated is set back to false before the second start so that the prompt shows again.
		Gdx.app.getPreferences("mypet").putBoolean("rated", false);
		h.restart().load();
		h.tap(240, 272);
		assertFalse(h.game.showRatePrompt);
		assertTrue(h.game.twoHoursRated);
		verify(h.communicator).openURL("market://details?id=com.briladex.mypet.aligames");
	}

	@Test
	public void whatIsSavedOnPauseIsReadOnTheNextStart() {
		GameHarness h = new GameHarness().start(true).load();
		h.game.coins = 777;
		h.game.diamonds = 9;
		h.game.musicOn = false;
		h.game.stats.level = 4;
		h.game.stats.stat[Stats.FUN] = 0.35f;
		// The same two arguments are read back with getFoodQuantity after the reload, which
		// expects 1.
		h.game.mainRoom.addFood(31, 2);
		h.main.pause();

		h.restart().load();
		assertEquals(777, h.game.coins);
		assertEquals(9, h.game.diamonds);
		assertFalse(h.game.musicOn);
		assertEquals(4, h.game.stats.level);
		assertEquals(0.35f, h.game.stats.stat[Stats.FUN], 0.001f);
		assertEquals(1, h.game.mainRoom.getFoodQuantity(31, 2));
	}
}
