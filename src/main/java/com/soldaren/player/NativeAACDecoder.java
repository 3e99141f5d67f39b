/*
 * Wraps a native AAC decoder from the opencore_aac library behind the AudioDecoder interface. The
 * library loads once when the class initialises, and isCodecLoaded reports whether that load
 * succeeded. open stores the int handle returned by native code in fileHandle, and the other
 * methods pass that handle back to native calls. The value -1 marks the decoder as closed, and
 * most methods then return 0 instead of calling native code. readFloatSamples moves decoded floats
 * through a reused direct buffer.
 */
package com.soldaren.player;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.NativeLibLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NativeAACDecoder implements AudioDecoder {
    private static final String TAG = NativeAACDecoder.class.getSimpleName();
    private FloatBuffer floatBuffer;
    private int fileHandle = -1;
    private static boolean codecLoaded = false;

    static {
        // Runs once per class load; if this fails, every native method below throws on its first
        // call, so callers should check isCodecLoaded first.
        codecLoaded = NativeLibLoader.loadLibrary("opencore_aac");
        Logger.log(TAG,"load aac codec, res:" + codecLoaded);
    }

    public static boolean isCodecLoaded() {
        return codecLoaded;
    }

    @Override
    public int open(String path) {
        // Whatever openFile returns becomes the handle; -1 is the value the rest of the class
        // treats as closed.
        fileHandle = openFile(path);
        Logger.log(TAG,"load aac file, return:" + fileHandle);
        return fileHandle;
    }

    static String[] supportedExtensions = {"aac", "m4a", "m4b", "mp4"};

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
    public void seek(int milisecons) {
        if (fileHandle != -1)
            seekTo(fileHandle, milisecons);
    }
    @Override
    public int getSamplesPerFrame(){
       return getSamplePerFrame(fileHandle);
    }

    @Override
    public void close() {
        if (fileHandle != -1) {
            closeFile(fileHandle);
            // Resetting to -1 makes a second close a no-op and makes the guarded getters return 0
            // instead of using a freed handle.
            fileHandle = -1;
        }
    }

    @Override
    public boolean isClosed() {
        return fileHandle == -1;
    }

    public int downsample(String savePath) {
        if (fileHandle != -1)
            return downsampling(fileHandle, savePath);
        else
            return 0;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    @Override
    public int readFloatSamples(float[] samples) {
        if (floatBuffer == null || floatBuffer.capacity() != samples.length) {
            // Four bytes per float, so 1024 samples need 4096 bytes; native byte order lets native
            // code write floats directly, and the buffer is reallocated only when the requested
            // length changes.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(samples.length * 32 / 8);
            byteBuffer.order(ByteOrder.nativeOrder());
            floatBuffer = byteBuffer.asFloatBuffer();
        }
        int returnNum = 0;


        // A read result of 0 closes the decoder, so the handle is released at end of data and
        // later calls see isClosed.
        if (readSamples(fileHandle, floatBuffer, samples.length) == 0) {

            close();
        } else {
            // get copies from the buffer's current position, so rewinding to 0 makes the copy
            // start at the first decoded sample.
            floatBuffer.position(0);
            floatBuffer.get(samples);
            returnNum = samples.length;
        }
        return returnNum;
    }

    @Override
    public int readShortSamples(short samples[]) {
        if (fileHandle != -1)
            return readSamples(fileHandle, samples, samples.length);
        else
            return 0;
    }

    @Override
    public boolean isFinished() {
        // isClosed is tested first, so a -1 handle never reaches isReadFinished. The last test
        // truncates position/1000, so a position of 30999 against a total duration of 30 counts as
        // finished.
        return isClosed() || isReadFinished(fileHandle) == 1 || (getPosition() / 1000 == getTotalDuration());
    }

    @Override
    public String[] getSupportedExtensions() {
        return supportedExtensions;
    }

    public static int findValidFramePosition(String path) {
        return native_get_valid_frame_position(path);
    }

    private native int openFile(String fileName);

    private native int getChannelNum(int handler);

    private native int getBitrate(int handler);

    private native int getSamplerate(int handler);

    private native int getDuration(int handler);

    private native int getCurrentPosition(int handler);

    private native int getSamplePerFrame(int handler);

    private native int seekTo(int handler, int milisecons);

    private native void closeFile(int handler);

    public native int readSamples(int handler, FloatBuffer samples, int numSamples);

    public native int readSamples(int handler, ShortBuffer samples, int numSamples);

    public native int readSamples(int handler, short samples[], int numSamples);

    private native int downsampling(int handle, String saveFileName);

    private native int isReadFinished(int handler);

    private static native int native_get_valid_frame_position(String filepath);
}
