package com.soldaren.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a microphone recorder: its state, and the listeners told when the state changes and
 * as the recorded time grows. Listeners are called on the recorder's own thread.
 */
public abstract class RecorderEngine {

    /** Recording, paused (the recording so far is kept), stopped (nothing recorded), failed. */
    public enum RecordState {
        Start,
        Pause,
        Stop,
        Error
    }

    /** Told of each state change. */
    public interface RecordStateListener {
        void onRecordStateChanged(RecorderEngine recorder, RecordState state);
    }

    /** Told of the length recorded so far, in milliseconds, as it grows. */
    public interface RecordTimeListener {
        void onRecordTimeUpdate(RecorderEngine recorder, long msec);
    }

    private final List<RecordStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<RecordTimeListener> timeListeners = new CopyOnWriteArrayList<>();
    private volatile RecordState recordState = RecordState.Stop;

    public RecordState getRecordState() {
        return recordState;
    }

    public void addRecordStateListener(RecordStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeRecordStateListener(RecordStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addRecordTimeListener(RecordTimeListener listener) {
        if (listener != null && !timeListeners.contains(listener)) {
            timeListeners.add(listener);
        }
    }

    public void removeRecordTimeListener(RecordTimeListener listener) {
        timeListeners.remove(listener);
    }

    /** Sets the state and tells the state listeners. */
    protected void setRecordState(RecordState state) {
        recordState = state;
        for (RecordStateListener listener : stateListeners) {
            listener.onRecordStateChanged(this, state);
        }
    }

    protected void notifyRecordTime(long msec) {
        for (RecordTimeListener listener : timeListeners) {
            listener.onRecordTimeUpdate(this, msec);
        }
    }
}
