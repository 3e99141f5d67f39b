package com.soldaren.player;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.WavHeaderWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Tests once per device whether the platform MediaPlayer can play a part of a file given as a
 * file descriptor with an offset and a length (the ring editor then plays just the selection).
 * The answer is kept in the given preferences, so the test runs only once.
 */
public class SeekTestUtil {
    private static final String TAG = "SeekTestUtil";
    private static final String PREF_KEY = "seek_test_result_";

    /** True when a file part can be played; runs the test on first use (call it off the main thread). */
    public static boolean canSeek(SharedPreferences prefs) {
        String key = PREF_KEY + Build.MODEL;
        if (prefs != null && prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        boolean result = runTest();
        if (prefs != null) {
            prefs.edit().putBoolean(key, result).apply();
        }
        return result;
    }

    /** Prepares the first half of a one-second WAV file through an fd range; true when it has a duration. */
    private static boolean runTest() {
        File file = new File(RingDDApp.getContext().getCacheDir(), "seektest.wav");
        MediaPlayer player = new MediaPlayer();
        try (FileOutputStream out = new FileOutputStream(file)) {
            int sampleRate = RecordPlayer.SAMPLE_RATE;
            WavHeaderWriter.writeHeader(out, sampleRate * 2L, sampleRate, 1);
            out.write(new byte[sampleRate * 2]);
        } catch (Exception e) {
            Logger.warn(TAG, "cannot write the test file: " + e.getMessage());
            player.release();
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            player.setDataSource(in.getFD(), 0, file.length() / 2);
            player.prepare();
            boolean ok = player.getDuration() > 0;
            Logger.info(TAG, "seek test result: " + ok);
            return ok;
        } catch (Exception e) {
            Logger.info(TAG, "seek test failed: " + e.getMessage());
            return false;
        } finally {
            player.release();
            file.delete();
        }
    }
}
