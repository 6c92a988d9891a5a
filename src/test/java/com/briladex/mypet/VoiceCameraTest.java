/*
 * Moves the menu to the camera or microphone page and taps its icon, then checks the file written,
 * the share call and, for recording, the toast or the mocked recorder and device calls. Recording
 * runs alongside the frames; a return of the music volume to its default marks its end.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.briladex.mypet.misc.Language;

/**
 * The camera icon shares a capture of the screen; the microphone icon records, then Moy plays
 * the recording back, or a toast tells that recording failed.
 */
public class VoiceCameraTest {

	/**
	 * Each menuPage(true) call moves one page, so page counts calls from the first page.
	 */
	static void toPage(GameHarness h, int page) {
		for (int i = 0; i < page; i++)
			h.menuPage(true);
	}

	@Test
	public void theCameraSharesACaptureOfTheScreen() {
		GameHarness h = new GameHarness().start(true).load();
		// Deleted first so that the exists check proves this tap wrote the capture.
		Gdx.files.external(Main.screenCapturePath).delete();
		toPage(h, 2);
		h.tap(420, 60);
		assertTrue(Gdx.files.external(Main.screenCapturePath).exists());
		verify(h.communicator).share(Language.shareScreen_title, Language.shareScreen_subject,
				Language.shareScreen_text, Main.screenCapturePath);
	}

	static void waitForTheEnd(GameHarness h) {
		// Bounded at 500 frames; Thread.yield gives the recording thread a turn between frames.
		for (int i = 0; i < 500 && h.main.musicVolume != Main.DEFAULT_MUSIC_VOLUME; i++) {
			h.frames(1);
			Thread.yield();
		}
		assertEquals(Main.DEFAULT_MUSIC_VOLUME, h.main.musicVolume, 0);
	}

	@Test
	public void theMicrophoneRecordsThenMoyTalksOrAToastTellsTheFailure() {
		GameHarness h = new GameHarness().start(true).load();
		toPage(h, 3);
		// Gdx.audio is a Mockito mock not yet stubbed here, so its recorder comes back null and
		// this attempt fails with the toast.
		h.tap(420, 60);
		verify(h.communicator).requiresRecordPermission();
		waitForTheEnd(h);
		verify(h.communicator).showToast(Language.recordTip, true);

		AudioRecorder recorder = mock(AudioRecorder.class);
		AudioDevice device = mock(AudioDevice.class);
		// Stubbed now, so the second tap records from the mock and plays back through the mock
		// device.
		when(Gdx.audio.newAudioRecorder(anyInt(), anyBoolean())).thenReturn(recorder);
		when(Gdx.audio.newAudioDevice(anyInt(), anyBoolean())).thenReturn(device);
		h.tap(420, 60);
		waitForTheEnd(h);
		verify(recorder).read(any(short[].class), anyInt(), anyInt());
		verify(device).writeSamples(any(short[].class), anyInt(), anyInt());
		// times(1) shows the second, successful attempt did not show the failure toast again.
		verify(h.communicator, times(1)).showToast(Language.recordTip, true);
		// Moy is back on idle0 after playback.
		assertTrue(h.game.moy.anim("idle0"));
	}
}
