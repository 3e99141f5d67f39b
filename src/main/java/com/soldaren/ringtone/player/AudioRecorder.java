/*
 * Records 16-bit mono PCM at 44100 Hz from the microphone, appending the raw samples to a .wav
 * file whose header prepare writes, and feeding the same samples to a native LAME encoder aimed at
 * the same path stem. A single lazily created instance is used; start runs prepare once per
 * session and then spawns a RecordWriteTask thread that loops while the inherited recorderState is
 * Start. pause and stop change that state to end the loop; stop also joins the thread, calls
 * release to free the AudioRecord and delete both output files, and then destroys the encoder.
 * Each buffer read also produces a copy keeping one sample in 40, which goes to notifySamples.
 */
package com.soldaren.ringtone.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.format.Time;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PcmConverter;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.WavHeaderWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：采集PCM数据写入wav文件，同时用lame编码
 */
public class AudioRecorder extends
        AudioRecorderBase {

    private final String TAG = "AudioRecorder";

    /**
     * The size math below rests on these: 44100 samples per second, one channel and two bytes per
     * sample give 88200 bytes per second.
     */
    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLE_LIMIT = 300;
    public static final int FRAME_COUNT = 10;
    /**
     * Every 40th sample is kept for the copy sent to listeners, and the same divisor sets
     * getAmplitudeBlockSize.
     */
    public static final int BLOCK_DIVISOR = 40;
    public static final int CHANNEL_MONO = 1;
    public static final int BITRATE = 128;
    public static final int QUALITY = 3;
    /**
     * Also caps failed reads in RecordWriteTask: the sixth failure in one run sets Error and ends
     * the loop, and successful reads do not reset the count.
     */
    public static final int MAX_RETRY = 5;
    /**
     * 是否已经初始化AudioRecord
     */
    private boolean initialized = false;
    // 已录制的PCM字节数
    private long bytesRecorded;
    /**
     * Opened in append mode by the record thread after prepare has written the header.
     */
    private FileOutputStream outputStream;
    private AudioRecord audioRecord;
    // 音频录制线程
    private Thread recordThread;
    private String filePath;// 文件路径
    /**
     * Minimum AudioRecord buffer in bytes; the record thread reads bufferSize/2 shorts per call.
     */
    private int bufferSize;
    /**
     * Created on first getInstance call; the private constructor leaves that as the only way to
     * get a recorder.
     */
    private static AudioRecorder instance;

    // Lame
    static {
        System.loadLibrary("");
    }

    /**
     * Native encoder bridge: initEncoder runs in prepare before setTargetFile, encodeSamples runs
     * on the record thread, and destroyEncoder runs from stop after that thread has ended.
     */
    private native int initEncoder(int numChannels, int sampleRate,
                                   int bitRate, int mode, int quality);

    private native int encodeSamples(short[] buffer, int numSamples);

    private native int setTargetFile(String targetPath);

    private native void destroyEncoder();

    private AudioRecorder(){
    }
    /*
     * 获取实例（单例模式）
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * 对AudioRecord进行初始化
     *
     * @return 返回一个小于等于0的数字表示失败
     */
    private int prepare() {
        bytesRecorded = 0; // 录制大小
        this.position = 0;

        // start treats any result of 0 or less as failure and returns it, so -100 here tells the
        // caller a recording is already running.
        if (recorderState == RecorderState.Start) {
            // record already in progeress
            return -100;
        }
        // Size for 44100 Hz mono 16-bit; ERROR_BAD_VALUE means the device rejects these
        // parameters.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 音频录制流（录制格式为单声道、16bit的PCM编码）
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Logger.info(TAG,
                    "getMinBufferSize error, AudioRecord.ERROR_BAD_VALUE");

            return -2;
        } else {
            Logger.debug(TAG, "minBufferSize is " + bufferSize);
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A constructed AudioRecord can still be unusable, for instance without microphone
        // permission; returning 0 makes start fail.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.info(TAG,
                    "create audio record instance error, AudioRecord.STATE_UNINITIALIZED");
            return 0;
        }
        // The period is the sample rate in frames, so the listener fires about once per recorded
        // second, every 44100 frames.
        audioRecord.setPositionNotificationPeriod(audioRecord.getSampleRate());
        audioRecord.setRecordPositionUpdateListener(new RecordPositionListener(this));

        // An empty filePath makes the next getFilePathWithSuffix build a new timestamped name, so
        // each prepared session writes new files.
        filePath = "";
        resetState();

        // 写入wav文件头
        try {
            // The header is written with a data length of 0 and the stream closed; the record
            // thread later reopens the file in append mode. Failures here are only printed and
            // prepare carries on.
            FileOutputStream fos = new FileOutputStream(getFilePathWithSuffix("wav"));
            WavHeaderWriter.writeHeader(fos,0,SAMPLE_RATE,CHANNEL_MONO);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 出错处理
        int ret = initEncoder(CHANNEL_MONO, SAMPLE_RATE, BITRATE, QUALITY,
                MAX_RETRY);
        // Yields -1 if the encoder cannot start or cannot open its target, otherwise the positive
        // bufferSize that start checks for success.
        if (ret == -1) {
            Logger.warn(TAG, "lame encoder init error");
            ret = -1;
        } else {
            ret = setTargetFile(getFilePathWithSuffix(""));
            if (ret == -1) {
                Logger.warn(TAG, "lame encoder setTargetFile error");
                ret = -1;
            } else {
                ret = bufferSize;
            }
        }

        return ret;
    }

    // 通过计算字节数来计算时间
    public int getRecordTime() {
        // Milliseconds from the byte count, bytes*1000/88200; for example 882000 bytes give 10000
        // ms.
        return (int) ((bytesRecorded * 1000.0f) / (SAMPLE_RATE * CHANNEL_MONO * 2));
    }

    public String getWavPath() {

        return getFilePathWithSuffix("wav");
    }

    public int getAmplitudeBlockSize() {

        // bufferSize divided by 80; with a 3528-byte buffer that is 3528/80 = 44 after truncation.
        return bufferSize / (CHANNEL_MONO * 2 * BLOCK_DIVISOR);
    }

    public int getHalfBufferSize() {
        return bufferSize / 2;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 计算bufferBytes所占的时长
     */
    public int getBufferDurationMs() {
        // With a 3528-byte buffer: 1000*3528/88200 = 40 ms; integer division drops any fraction.
        int bufferDurationMs = (1000 * bufferSize / (CHANNEL_MONO * 2 * SAMPLE_RATE));
        return bufferDurationMs;
    }

    @Override
    public int start() {
        super.start();
        // 调用init
        if (!initialized) {
            // Only the first start of a session prepares; after a pause, start skips this and
            // reuses the existing AudioRecord and file.
            int result = prepare();
            if (result <= 0) {
                return result;
            }

            initialized = true;
        }
        // 以下是正常逻辑
        int result;
        // Returns -100 if already recording, -1 when there is no usable AudioRecord, otherwise
        // bufferSize after launching the record thread.
        if (recorderState == RecorderState.Start) {
            result = -100;
        } else {
            if (audioRecord == null) {
                Logger.warn(TAG, "audioRecord is null when start");
                result = -1;
            } else {
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    Logger.info(TAG, "audioRecord UNINITIALIZED");
                    result = -1;
                } else {
                    Logger.debug(TAG, "start:");
                    // Start is set before the thread launches so its loop condition holds on the
                    // first check.
                    setState(this, RecorderState.Start);

                    recordThread = new Thread(new RecordWriteTask());
                    recordThread.setName("ThreadAudioRecord");
                    recordThread.start();

                    result = bufferSize;
                }
            }
        }

        return result;
    }

    @Override
    public void resume() {
        // Like the tail of start but without prepare or a result, so it relies on an AudioRecord
        // left by an earlier start followed by pause.
        if (recorderState == RecorderState.Start) {
            Logger.warn(TAG, "resume: audioRecord is recording");
        } else {
            if (audioRecord == null) {
                Logger.warn(TAG, "resume: audioRecord is null when start");
            } else {
                if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    Logger.info(TAG, "resume: audioRecord UNINITIALIZED");
                } else {
                    Logger.debug(TAG, "resume:");
                    setState(this, RecorderState.Start);

                    recordThread = new Thread(new RecordWriteTask());
                    recordThread.setName("ThreadAudioRecord");
                    recordThread.start();
                }
            }
        }
    }

    @Override
    public void pause() {
        if (recorderState == RecorderState.Start) {
            if (audioRecord == null) {
                Logger.warn(TAG, "audioRecord is null when pause");
            } else {
                Logger.debug(TAG, "pauseRecord");

                // Pause ends the record loop after its current read, and that thread then closes
                // the stream; the thread reference is dropped without joining.
                setState(this, RecorderState.Pause);
                audioRecord.stop();
                recordThread = null;
            }
        }
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "stopRecord");
        this.position = 0;

        // A null state means recording never started; stop called twice returns here, after
        // position has already been reset above.
        if (recorderState == null
                || recorderState == RecorderState.Stop) {
            // recording is not started or already stopped
            return;
        }
        if (audioRecord == null) {
            Logger.warn(TAG, "audioRecord is null when stop");
        } else {

            // Stop has to be set before join, otherwise the record loop keeps running and join
            // never returns.
            setState(this, RecorderState.Stop);
            // 等录制线程退出读写循环，再释放AudioRecord和编码器
            if (recordThread != null) {
                try {
                    recordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // release also deletes the .wav file and the encoder output, so anything that must
            // keep the recording has to copy it before calling stop.
            release();
            initialized = false;

            bytesRecorded = 0;
            // Runs after the record thread has ended, so no encodeSamples call can still be in
            // progress.
            destroyEncoder();
        }
    }

    public void release() {
        Logger.info(TAG, "release");
        if (audioRecord != null) {
            // stop is tried only on an initialized record, and an IllegalStateException from it is
            // swallowed so the record is still released.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioRecord.release();
            audioRecord = null;
        }
        // Resets to none rather than Stop, so a later stop call gets past its state check and only
        // logs that audioRecord is null.
        recorderState = RecorderState.none;
        initialized = false;
        recordThread = null;
        clearFiles();
    }

    @Override
    public void setOutputPath(String path) {

    }

    private void resetState() {

    }

    public void clearFiles() {
        Logger.info(TAG, "clear");
        try {
            // Both names come from filePath; when it is empty a new name is built first, and
            // File.delete on a file that does not exist just returns false.
            File file = new File(getFilePathWithSuffix("wav"));
            file.delete();
            File file2 = new File(getFilePathWithSuffix(""));
            file2.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so the next session gets a new timestamped name.
        filePath = "";
    }

    public String getFilePathWithSuffix(String suffix) {
        // Builds the name once from the current time in the recordings directory and reuses it
        // until clearFiles or prepare empties filePath; each output is
        // FileUtils.getBasePath(filePath) plus a dot and the suffix, so all outputs share one
        // stem.
        if (filePath == null || filePath.equals("")) {
            Time now = new Time();
            now.setToNow();
            filePath = StoragePaths.getPath(StoragePaths.StorageDir.RECORDINGS)
                    + now.format("") + ".wav";
        }
        String basePath = FileUtils.getBasePath(filePath);
        return basePath + "." + suffix;
    }

    // 音频录制线程
    class RecordWriteTask implements Runnable {
        @Override
        public void run() {
            // bufferSize/2 shorts hold the same bufferSize bytes of 16-bit PCM.
            short[] buffer = new short[bufferSize / 2];
            int bufferReadResult;
            // 获取录制的文件
            String path = getFilePathWithSuffix("wav");
            try {
                // Append mode keeps the header prepare wrote, and a thread started by resume keeps
                // adding to the same file.
                outputStream = new FileOutputStream(path,
                        true);
            } catch (FileNotFoundException e) {
                Logger.exception(e);
            }
            // Returns without starting the microphone when no stream is available.
            if (outputStream == null) {
                return;
            }
            audioRecord.startRecording();
            Logger.info(TAG, "start recroding");
            setState(AudioRecorder.this, RecorderState.Start);
            int errCount = 0;
            while (AudioRecorder.this.recorderState == RecorderState.Start
                    && audioRecord != null) {
                synchronized (audioRecord) {
                    bufferReadResult = audioRecord.read(buffer, 0,
                            bufferSize / 2);
                }

                // Error codes are negative, so the last test already covers them; a zero-length
                // read also counts as a failure.
                if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION
                        || bufferReadResult == AudioRecord.ERROR_BAD_VALUE
                        || bufferReadResult <= 0) {
                    errCount++;
                    if (errCount > MAX_RETRY) { // 错误次数>5,则认为是录制错误
                        Logger.warn(TAG, "录制无法读取到数据，认为出错了");
                        setState(AudioRecorder.this, RecorderState.Error);
                        break;
                    }
                    continue;
                }

                try {
                    // bufferReadResult counts shorts, so the bytes are twice that; for example
                    // 1764 shorts add 3528 bytes, 40 ms at 88200 bytes per second.
                    bytesRecorded += bufferReadResult * 2;
                    encodeSamples(buffer, bufferReadResult); // 把pcm编码成lame

                    // 把buffer转换成byte类型
                    byte[] bytes = PcmConverter.shortsToBytes(buffer, 0, buffer.length);
                    // The whole buffer is converted but only the bytes actually read are written,
                    // so a short read does not append old samples.
                    outputStream.write(bytes, 0, bufferReadResult * 2); // 把缓冲区数据写入到文件

                    // For example 1764 samples read give 1764/40 = 44 kept values, taken from
                    // indices 0, 40, 80 and onward.
                    short[] simpleBuffer = new short[bufferReadResult / BLOCK_DIVISOR];
                    // 调用委托，将降低采样的数据传出去
                    for (int i = 0, j = 0; i < simpleBuffer.length
                            && j < buffer.length; i++, j = i * BLOCK_DIVISOR) {
                        simpleBuffer[i] = buffer[j];
                    }
                    // Listeners are skipped when pause switched the state during this iteration.
                    if (!recorderState.equals(RecorderState.Pause)) {
                        notifySamples(AudioRecorder.this, simpleBuffer);
                    }
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }// end while
            // 录制结束
            try {
                // Reached on every loop exit, whether by pause, stop or error; the file is then
                // reopened at offsets 4 and 40, where a standard 44-byte WAV header keeps the RIFF
                // size and the data size.
                outputStream.flush();
                outputStream.close();
                try {
                    RandomAccessFile waveFile = new RandomAccessFile(
                            getFilePathWithSuffix("wav"), "");
                    waveFile.seek(4);
                    waveFile.write(new byte[]{});
                    waveFile.seek(40);
                    waveFile.write(new byte[]{});
                    waveFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "writeAudioDataToFile end");
            } catch (IOException e) {
                Logger.warn(TAG, "record ioexception");
                Logger.exception(e);
            }
        }// end run
    }// end RecordWriteTask class
}// end AudioRecorder class
