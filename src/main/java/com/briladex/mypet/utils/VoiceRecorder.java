package com.briladex.mypet.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.briladex.mypet.Game;
import com.briladex.mypet.interfaces.VoiceListener;

/**
 * Records a few seconds from the microphone, then plays them back, on a thread of its own so the
 * game loop goes on. The music is silenced meanwhile; the listener puts it back when told that
 * playback finished or recording failed. The listener is told from update, on the game thread.
 */
public class VoiceRecorder extends BaseClass {
    static final int SAMPLING_RATE = 22050;
    static final int SECONDS = 3;
    /**
     * Steps in the order the thread reaches them. FAILED can follow IDLE or RECORDING.
     */
    static final int IDLE = 0, RECORDING = 1, PLAYBACK = 2, FINISHED = 3, FAILED = 4;
    volatile int step = IDLE;
    int toldStep = IDLE;
    VoiceListener listener;
    Thread thread;

    public VoiceRecorder(Game game) {
        super(game);
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    /**
     * A tap while a recording or its playback is still going is ignored.
     */
    public void start() {
        if (thread != null && thread.isAlive())
            return;
        main.musicVolume = 0;
        if (assets.music != null)
            assets.music.setVolume(0);
        step = toldStep = IDLE;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[SAMPLING_RATE * SECONDS];
                try {
                    AudioRecorder recorder = Gdx.audio.newAudioRecorder(SAMPLING_RATE, true);
                    step = RECORDING;
                    recorder.read(samples, 0, samples.length);
                    recorder.dispose();
                    step = PLAYBACK;
                    AudioDevice device = Gdx.audio.newAudioDevice(SAMPLING_RATE, true);
                    device.writeSamples(samples, 0, samples.length);
                    device.dispose();
                    step = FINISHED;
                } catch (Exception e) {
                    // No microphone, or no permission to use it.
                    step = FAILED;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void update(float delta) {
        int step = this.step;
        if (step == FAILED && toldStep != FAILED) {
            toldStep = FAILED;
            listener.failedToRecord();
        }
        // Steps the thread passed between two frames are each told, in order.
        while (toldStep < step && step != FAILED) {
            toldStep++;
            if (toldStep == RECORDING)
                listener.startRecording();
            else if (toldStep == PLAYBACK)
                listener.startPlayback();
            else
                listener.finished();
        }
    }
}
