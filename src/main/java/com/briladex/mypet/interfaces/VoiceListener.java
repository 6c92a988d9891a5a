package com.briladex.mypet.interfaces;

/**
 * Told of each step of a VoiceRecorder: recording, playback, the end, or a failure.
 */
public interface VoiceListener {
	void startRecording();

	void startPlayback();

	void finished();

	void failedToRecord();
}
