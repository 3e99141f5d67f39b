package com.soldaren.ringtone.player;

import android.media.AudioRecord;

/** Counts the recorder's periodic position notifications (one a second) as recorded time. */
class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    private final AudioRecorderBase recorder;

    RecordPositionListener(AudioRecorderBase recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onMarkerReached(AudioRecord audioRecord) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord audioRecord) {
        recorder.onPosition(audioRecord.getPositionNotificationPeriod(), audioRecord.getSampleRate());
    }
}
