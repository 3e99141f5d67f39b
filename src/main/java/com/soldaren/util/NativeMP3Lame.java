package com.soldaren.util;

/**
 * The native mp3 encoder (LAME, libmp3lame). When the library did not load, every call answers
 * -1 (failed) and does nothing, so callers that check the answers take their own way.
 */
public class NativeMP3Lame {

    private static final boolean LOADED = NativeLibLoader.loadLibrary("mp3lame");
    private static final NativeMP3Lame INSTANCE = new NativeMP3Lame();

    public static NativeMP3Lame getInstance() {
        return INSTANCE;
    }

    /** True when libmp3lame is loaded and the encoder can be used. */
    public static boolean isLoaded() {
        return LOADED;
    }

    /** Sets up the encoder; mode is LAME's channel mode (0 stereo, 3 mono); -1 when it failed. */
    public int initEncoder(int channels, int sampleRate, int bitrate, int mode, int quality) {
        return LOADED ? nativeInitEncoder(channels, sampleRate, bitrate, mode, quality) : -1;
    }

    /** The mp3 file the encoded frames go to; -1 when it failed. */
    public int setTargetFile(String path) {
        return LOADED ? nativeSetTargetFile(path) : -1;
    }

    /** Encodes count samples of the buffer; -1 when it failed. */
    public int encodeSamples(short[] samples, int count) {
        return LOADED ? nativeEncodeSamples(samples, count) : -1;
    }

    /** Flushes the last frames and closes the target file. */
    public void destroyEncoder() {
        if (LOADED) {
            nativeDestroyEncoder();
        }
    }

    private native int nativeInitEncoder(int channels, int sampleRate, int bitrate, int mode, int quality);

    private native int nativeSetTargetFile(String path);

    private native int nativeEncodeSamples(short[] samples, int count);

    private native void nativeDestroyEncoder();
}
