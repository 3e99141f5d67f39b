package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Writes the 44-byte header of a 16-bit PCM WAV file, and fixes its sizes once the data is written. */
public class WavHeaderWriter {
    private static final String TAG = "WavHeaderWriter";

    /** The size of the header that writeHeader writes. */
    public static final int HEADER_SIZE = 44;

    /**
     * Writes the header for dataLength bytes of 16-bit samples; false when the stream fails (the
     * failure is logged).
     */
    public static boolean writeHeader(OutputStream out, long dataLength, int sampleRate, int channels) {
        try {
            out.write(header(dataLength, sampleRate, channels));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "write wav header failed: " + e.getMessage());
            return false;
        }
    }

    /** Rewrites the two size fields of a WAV file from its real length; false when that fails. */
    public static boolean updateSizes(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            long dataLength = Math.max(0, file.length() - HEADER_SIZE);
            file.seek(4);
            file.write(intBytes(36 + dataLength));
            file.seek(40);
            file.write(intBytes(dataLength));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "update wav sizes failed: " + e.getMessage());
            return false;
        }
    }

    private static byte[] header(long dataLength, int sampleRate, int channels) {
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[HEADER_SIZE];
        put(h, 0, "RIFF");
        System.arraycopy(intBytes(36 + dataLength), 0, h, 4, 4);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        h[16] = 16; // size of the fmt chunk
        h[20] = 1; // PCM
        h[22] = (byte) channels;
        System.arraycopy(intBytes(sampleRate), 0, h, 24, 4);
        System.arraycopy(intBytes(byteRate), 0, h, 28, 4);
        h[32] = (byte) (channels * 2); // block align
        h[34] = 16; // bits per sample
        put(h, 36, "data");
        System.arraycopy(intBytes(dataLength), 0, h, 40, 4);
        return h;
    }

    private static void put(byte[] h, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) tag.charAt(i);
        }
    }

    private static byte[] intBytes(long v) {
        return new byte[] {(byte) (v & 0xff), (byte) ((v >> 8) & 0xff), (byte) ((v >> 16) & 0xff),
                (byte) ((v >> 24) & 0xff)};
    }
}
