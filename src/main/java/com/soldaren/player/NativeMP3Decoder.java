package com.soldaren.player;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.NativeLibLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * MP3 decoder backed by the mad native library. Each instance holds one native file handle; -1
 * means no file is open.
 */
public class NativeMP3Decoder implements AudioDecoder {
    private static final String TAG = NativeMP3Decoder.class.getSimpleName();
    private FloatBuffer floatBuffer;
    private int fileHandle = -1;
    private static boolean codecLoaded = false;

    static {
        codecLoaded = NativeLibLoader.loadLibrary("mad");
        Logger.log(TAG, "load mp3 codec, res:" + codecLoaded);
    }

    public static boolean isCodecLoaded() {
        return codecLoaded;
    }

    static String[] supportedExtensions = {"mp3"};

    @Override
    public int open(String path) {
        fileHandle = openFile(path);
        Logger.log(TAG, "load mp3 file, return:" + fileHandle);
        return fileHandle;
    }

    @Override
    public int getChannelCount() {
        if (fileHandle != -1)
            return getChannelNum(fileHandle);
        else
            return 0;
    }

    @Override
    public int getStreamBitrate() {
        return getBitrate(fileHandle);
    }

    @Override
    public int getSampleRate() {
        return getSamplerate(fileHandle);
    }

    @Override
    public int getTotalDuration() {
        if (fileHandle != -1)
            return getDuration(fileHandle);
        else
            return 0;
    }

    @Override
    public int getPosition() {
        if (fileHandle != -1)
            return getCurrentPosition(fileHandle);
        else
            return 0;
    }

    @Override
    public void seek(int milliseconds) {
        if (fileHandle != -1)
            seekTo(fileHandle, milliseconds);
    }

    @Override
    public int getSamplesPerFrame() {
        return getSamplePerFrame(fileHandle);
    }

    @Override
    public void close() {
        if (fileHandle != -1) {
            closeFile(fileHandle);
            fileHandle = -1;
        }
    }

    @Override
    public boolean isClosed() {
        return fileHandle == -1;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    @Override
    public int readFloatSamples(float[] samples) {
        // A direct buffer in native byte order, 4 bytes per float, reallocated only when the
        // requested length changes.
        if (floatBuffer == null || floatBuffer.capacity() != samples.length) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(samples.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            floatBuffer = byteBuffer.asFloatBuffer();
        }
        int read = fileHandle == -1 ? 0 : readSamples(fileHandle, floatBuffer, samples.length);
        if (read <= 0) {
            return 0;
        }
        floatBuffer.position(0);
        floatBuffer.get(samples, 0, read);
        return read;
    }

    @Override
    public int readShortSamples(short[] samples) {
        if (fileHandle != -1)
            return readSamples(fileHandle, samples, samples.length);
        else
            return 0;
    }

    @Override
    public boolean isFinished() {
        return isClosed() || isReadFinished(fileHandle) == 1 || (getPosition() / 1000 == getTotalDuration());
    }

    @Override
    public String[] getSupportedExtensions() {
        return supportedExtensions;
    }

    private native int openFile(String fileName);

    private native int getChannelNum(int handler);

    private native int getBitrate(int handler);

    private native int getSamplerate(int handler);

    private native int getDuration(int handler);

    private native int getCurrentPosition(int handler);

    private native int getSamplePerFrame(int handler);

    private native int seekTo(int handler, int milliseconds);

    private native void closeFile(int handler);

    public native int readSamples(int handler, FloatBuffer samples, int numSamples);

    public native int readSamples(int handler, ShortBuffer samples, int numSamples);

    public native int readSamples(int handler, short[] samples, int numSamples);

    private native int isReadFinished(int handler);
}
