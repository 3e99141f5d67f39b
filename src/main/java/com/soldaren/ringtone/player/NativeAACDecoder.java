/*
 * Wraps a native AAC decoder from the opencore_aac library behind AudioDecoder: open stores the
 * native handle, and each query, seek and read passes that handle back to native code. A handle of
 * -1 marks a closed or never-opened decoder; several getters then return 0 without calling native
 * code, and close resets the handle to -1. readFloats reuses a direct float buffer shared with
 * native code and closes the decoder when a read returns nothing, which isFinished then reports.
 */
package com.soldaren.ringtone.player;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 音乐解码，拿到原始数据，自行解码
 */
public class NativeAACDecoder  implements AudioDecoder{
    static {
        System.loadLibrary("opencore_aac");
    }

    private static final String TAG = NativeAACDecoder.class.getSimpleName();
    /**
     * Static and returned as is by getMetadata, so changes made through one decoder's array are
     * seen by every decoder.
     */
    static String[] metadata = new String[] { "", "", "", "" };

    private FloatBuffer floatBuffer;
    // native解码器的句柄，-1表示未打开
    private int handle = -1;

    // 打开文件，返回句柄
    private native int openFile(String filePath);

    // 音频处理，降采样,downsample
    private native int downsampling(int handle,String tempFile);

    // 获取通道数量
    private native int getChannelNum(int handle);

    // 比率
    private native int getBitrate(int handle);

    // 总时长
    private native int getDuration(int handle);

    // 每一帧的大小，初始化buffer的时候用到
    private native int getSamplePerFrame(int handle);

    // 当前的位置position
    private native int getCurrentPosition(int handle);

    // 采样率
    private native int getSamplerate(int handle);

    // 关闭文件，释放native的内存
    private native void closeFile(int handle);

    // 是否已经读完
    private native int isReadFinished(int handle);

    // 读取样本，样本放在FloatBuffer中，样本大小是size
    public native int readSamples(int handle, FloatBuffer samples, int size);

    // 读取样本，样本放在ShortBuffer中，样本大小是size
    public native int readSamples(int handle, ShortBuffer samples, int size);

    // 读取样本，样本放在short类型的array中，样本大小是size
    public native int readSamples(int handle, short[] samples, int size);

    // 跳到指定位置
    private native int seekTo(int handle, int position);

    // 返回文件中有效帧的位置，input参数是文件路径
    private native static int native_get_valid_frame_position(String filePath);

    /**
     * Works without an open decoder, taking a path instead of a handle.
     */
    public static int getValidFramePosition(String filePath){
        // 调用native function
        return NativeAACDecoder.native_get_valid_frame_position(filePath);
    }

    @Override
    public int open(String resPath) {
        // The native result is stored and returned unchanged, so -1 leaves the decoder counted as
        // closed.
        handle = openFile(resPath);
        return handle;
    }

    @Override
    public int getChannelCount() {
        if(handle != -1)
            return getChannelNum(handle);
        return 0;
    }

    @Override
    public int getBitrate2() {
        // Unlike getChannelCount, this one passes the handle to native code even when it is -1.
        return getBitrate(handle);
    }

    @Override
    public int getSampleRate() {
        return getSamplerate(handle);
    }

    @Override
    public int getDuration2() {
        if(handle != -1)
            return getDuration(handle);
        else
            return 0;
    }

    @Override
    public int getPosition() {
        if(handle != -1) {
            return getCurrentPosition(handle);
        }
        else
            return 0;
    }

    @Override
    public void seek(int position) {
        if(handle != -1) {
            seekTo(handle, position);
        }
    }

    @Override
    public int getSamplesPerFrame() {
        return getSamplePerFrame(handle);
    }

    @Override
    public void close() {
        // The guard makes a second close a no-op, so closeFile runs once per opened handle.
        if(handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    @Override
    public boolean isClosed() {
        return handle == -1;
    }

    // 音频处理，降采样
    public int downsample(String tempFile) {
        // Returns 0 without any native call when the decoder is closed.
        if(handle != -1) {
            return downsampling(handle, tempFile);
        }
        return 0;
    }

    public int getHandle(){
        return handle;
    }

    @Override
    public int readFloats(float[] samples) {
        int result = 0;
        // 如果样本数量有变化或floatBuffer没有被初始化,重新创建
        if (floatBuffer == null || floatBuffer.capacity() != samples.length) {
            // 创建samples长度的native的byteBuffer
            ByteBuffer buffer = ByteBuffer.allocateDirect(samples.length * 32 / 8);
            // A direct buffer in native byte order lets native code write floats that Java reads
            // back correctly; samples.length*32/8 is 4 bytes per float, so 1024 samples need 4096
            // bytes. The buffer is recreated only when the requested length changes.
            buffer.order(ByteOrder.nativeOrder());
            // 每个float占4个字节
            floatBuffer = buffer.asFloatBuffer();
        }

        // 调用JNI读取数据，读不到数据时关闭文件
        if (readSamples(handle, floatBuffer, samples.length) == 0) {
            // A zero result closes the decoder, so later reads pass -1 and isFinished returns
            // true.
            close();
        } else {
            ((Buffer) floatBuffer).position(0);
            // The buffer is read from index 0, and on any nonzero read the result is
            // samples.length.
            floatBuffer.get(samples);
            result = samples.length;
        }

        return result;
    }

    @Override
    public int readShorts(short[] samples) {
        int result = 0;
        // Native sample count, or 0 when closed.
        if(handle != -1)
            result = readSamples(handle, samples, samples.length);
        return result;
    }

    /**
     * isClosed short-circuits, so isReadFinished is never reached with -1; the last test divides
     * the position by 1000 with integer division, so for example 59999/1000 = 59 matches a
     * duration of 59.
     */
    @Override
    public boolean isFinished() {
        // 已关闭(handle=-1),Native读完(返回1),或解码位置达到总时长
        return isClosed() || isReadFinished(handle) == 1
                || (getPosition()/1000 == getDuration2());
    }

    @Override
    public String[] getMetadata() {
        return metadata;
    }
}
