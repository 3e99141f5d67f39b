package com.soldaren.ringtone.player;

import com.soldaren.player.RecorderEngine;
import com.soldaren.util.PlayerManager;

/**
 * The older recorder's base, in the form AudioRecorder calls it: its own state field and static
 * setters. The state listeners and time listeners are RecorderEngine's, and the recorded PCM
 * blocks go to PlayerManager's PCM listeners, as the program's recorder sends them.
 */
public abstract class AudioRecorderBase extends RecorderEngine {

    /** none: not prepared (idle, Stop to the listeners). */
    public enum RecorderState {
        none,
        Start,
        Pause,
        Stop,
        Error
    }

    protected volatile RecorderState recorderState = RecorderState.none;
    /** Frames recorded so far, counted by the position notifications. */
    protected int position;

    /** Starts recording; the subclass does the work, the base has nothing to set up. */
    public int start() {
        return 0;
    }

    public abstract void resume();

    public abstract void pause();

    public abstract void stop();

    public abstract void setOutputPath(String path);

    protected static void setState(AudioRecorderBase recorder, RecorderState state) {
        recorder.recorderState = state;
        recorder.setRecordState(state == RecorderState.none
                ? RecordState.Stop : RecordState.valueOf(state.name()));
    }

    protected static void notifySamples(AudioRecorderBase recorder, short[] samples) {
        PlayerManager.getInstance().dispatchPcm(null, samples);
    }

    /** Adds the frames of one notification period and tells the time listeners. */
    void onPosition(int frames, int sampleRate) {
        position += frames;
        notifyRecordTime(position * 1000L / sampleRate);
    }
}
