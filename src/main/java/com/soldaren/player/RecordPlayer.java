package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.NativeMP3Lame;
import com.soldaren.util.PcmConverter;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.WavDataProcess;
import com.soldaren.util.WavHeaderWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The ring maker's recorder: records the microphone (mono, 16 bit, 11025 Hz) into a WAV file and,
 * when the native LAME encoder is loaded, into an mp3 beside it. While a recording is kept it is
 * the source that PlayerManager describes to the ring editor (duration, file, PCM blocks for the
 * waveform), until it is discarded or released.
 */
public class RecordPlayer extends RecorderEngine {
    private static final String TAG = "RecordPlayer";

    public static final int SAMPLE_RATE = 11025;
    /** Samples in each block handed to the PCM listeners (about a tenth of a second). */
    public static final int BLOCK_SAMPLES = 1024;
    private static final int MAX_READ_ERRORS = 5;

    private static final RecordPlayer INSTANCE = new RecordPlayer();

    private AudioRecord audioRecord;
    private Thread recordThread;
    private FileOutputStream wavStream;
    private String wavPath;
    private String mp3Path;
    private boolean encoding;
    private volatile long samplesRecorded;

    private RecordPlayer() {
    }

    public static RecordPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new recording; the bytes of the recorder's buffer (above 0) when it started, 0 or
     * less when the microphone cannot be opened (taken by another app, or no permission).
     */
    public synchronized int startRecord() {
        if (getRecordState() == RecordState.Start) {
            return -100;
        }
        resetRecord();
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            Logger.warn(TAG, "getMinBufferSize failed: " + bufferSize);
            return -2;
        }
        bufferSize = Math.max(bufferSize, BLOCK_SAMPLES * 2);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "create AudioRecord failed: " + e.getMessage());
            audioRecord = null;
            return 0;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.warn(TAG, "AudioRecord not initialized");
            audioRecord.release();
            audioRecord = null;
            return 0;
        }

        String base = StoragePaths.getDirectory(3) + "record_" + System.currentTimeMillis();
        wavPath = base + ".wav";
        mp3Path = base + ".mp3";
        try {
            wavStream = new FileOutputStream(wavPath);
        } catch (IOException e) {
            Logger.warn(TAG, "open " + wavPath + " failed: " + e.getMessage());
            audioRecord.release();
            audioRecord = null;
            return -1;
        }
        WavHeaderWriter.writeHeader(wavStream, 0, SAMPLE_RATE, 1);
        // The mp3 is made only by the native encoder; without it the recording stays a WAV.
        encoding = NativeMP3Lame.getInstance().initEncoder(1, SAMPLE_RATE, 128, 3, 5) >= 0
                && NativeMP3Lame.getInstance().setTargetFile(mp3Path) >= 0;
        if (!encoding) {
            Logger.info(TAG, "mp3 encoder not available, recording WAV only");
        }

        PlayerManager.getInstance().setRecording(this);
        // The editor's data source leaves the PCM listeners when the maker closes; a new recording
        // brings it back so the waveform gets the new blocks.
        PlayerManager.getInstance().addPcmListener(WavDataProcess.getInstance());
        if (!startThread()) {
            return 0;
        }
        return bufferSize;
    }

    /** Pauses; the recording so far is kept and resumeRecord appends to it. */
    public synchronized void pauseRecord() {
        if (getRecordState() != RecordState.Start) {
            return;
        }
        stopThread(RecordState.Pause);
    }

    /** Goes on recording after a pause. */
    public synchronized void resumeRecord() {
        if (getRecordState() == RecordState.Pause && audioRecord != null) {
            startThread();
        }
    }

    /** Stops any recording and deletes what was recorded, ready for a new start. */
    public synchronized void resetRecord() {
        if (getRecordState() == RecordState.Start) {
            stopThread(RecordState.Stop);
        }
        closeRecorder();
        deleteFiles();
        samplesRecorded = 0;
        if (getRecordState() != RecordState.Stop) {
            setRecordState(RecordState.Stop);
        }
    }

    /** The user threw the recording away: it is deleted and no longer the editor's source. */
    public synchronized void discardRecord() {
        resetRecord();
        PlayerManager.getInstance().setRecording(null);
    }

    /** Frees the microphone and the files, when the ring maker closes. */
    public synchronized void release() {
        discardRecord();
    }

    /** The length recorded so far in milliseconds. */
    public int getDuration() {
        return (int) (samplesRecorded * 1000L / SAMPLE_RATE);
    }

    /** The WAV file of the recording, "" when there is none. */
    public String getWavPath() {
        return wavPath == null ? "" : wavPath;
    }

    /** The mp3 file of the recording, or null when none was made (no native encoder). */
    public String getMp3Path() {
        return mp3Path != null && encoding && new File(mp3Path).exists() ? mp3Path : null;
    }

    private boolean startThread() {
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "startRecording failed: " + e.getMessage());
            setRecordState(RecordState.Error);
            return false;
        }
        setRecordState(RecordState.Start);
        final AudioRecord record = audioRecord;
        recordThread = new Thread(() -> recordLoop(record), "ThreadAudioRecord");
        recordThread.start();
        return true;
    }

    private void stopThread(RecordState state) {
        setRecordState(state);
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "stop failed: " + e.getMessage());
            }
        }
        if (wavStream != null) {
            try {
                wavStream.flush();
            } catch (IOException e) {
                Logger.warn(TAG, "flush failed: " + e.getMessage());
            }
            WavHeaderWriter.updateSizes(wavPath);
        }
    }

    private void recordLoop(AudioRecord record) {
        short[] block = new short[BLOCK_SAMPLES];
        int errors = 0;
        while (getRecordState() == RecordState.Start) {
            int read = record.read(block, 0, BLOCK_SAMPLES);
            if (read <= 0) {
                if (++errors > MAX_READ_ERRORS) {
                    Logger.warn(TAG, "no data from the microphone: " + read);
                    stopThread(RecordState.Error);
                    break;
                }
                continue;
            }
            errors = 0;
            try {
                wavStream.write(PcmConverter.shortsToBytes(block, 0, read));
            } catch (IOException e) {
                Logger.warn(TAG, "write failed: " + e.getMessage());
                stopThread(RecordState.Error);
                break;
            }
            if (encoding) {
                NativeMP3Lame.getInstance().encodeSamples(block, read);
            }
            short[] samples = new short[read];
            System.arraycopy(block, 0, samples, 0, read);
            samplesRecorded += read;
            PlayerManager.getInstance().dispatchPcm(null, samples);
            notifyRecordTime(getDuration());
        }
    }

    private void closeRecorder() {
        if (encoding) {
            NativeMP3Lame.getInstance().destroyEncoder();
        }
        if (wavStream != null) {
            try {
                wavStream.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close failed: " + e.getMessage());
            }
            wavStream = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void deleteFiles() {
        if (wavPath != null) {
            new File(wavPath).delete();
        }
        if (mp3Path != null) {
            new File(mp3Path).delete();
        }
        wavPath = null;
        mp3Path = null;
        encoding = false;
    }
}
