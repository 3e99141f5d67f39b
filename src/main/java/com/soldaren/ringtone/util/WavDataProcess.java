/*
 * Gathers audio samples to draw a waveform, and later saves or encodes the part the user has
 * selected. In recorder mode (sourceMode 0), AudioRecorder pushes PCM blocks into onPcmData. In
 * file mode (sourceMode 1), a background thread does one of two things: it parses a WAV into
 * smoothed per-second gains (parseLocalFile), or it decodes MP3/AAC to a temporary WAV while
 * feeding downsampled blocks into the same pcmBlocks list (decodeLocalFile). getDrawData resamples
 * the active source to a requested length, and startRatio/endRatio mark the selected fraction that
 * saving and encoding use. Results reach the caller's Handler as the MSG_ codes, and reset clears
 * the blocks, sample count, ratios and decoder.
 */
package com.soldaren.ringtone.util;

import com.soldaren.util.StoragePaths;
import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.player.AudioDecoder;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.player.AudioRecorderBase;
import com.soldaren.ringtone.player.NativeAACDecoder;
import com.soldaren.ringtone.player.NativeMP3Decoder;
import com.soldaren.ringtone.util.soundfile.WaveReader;
import com.soldaren.ringtone.util.mp3.Mp3Cutter;
import com.soldaren.ringtone.util.mp3.Mp3Exception;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 数据处理
 * 读取音频数据用于绘制，编辑后保存文件
 */
public class WavDataProcess implements AudioRecorderBase.PcmListener {

    /**
     * Codes sent as Message.what to the caller's Handler. MSG_PROGRESS carries a boxed int percent
     * in obj; the other codes are sent as empty messages.
     */
    public static final int MSG_STARTED = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_SUCCESS = 3;
    public static final int MSG_FAILED = 4;
    /**
     * MSG_BEGIN, MSG_COMPLETE and MSG_ERROR come from the background parse and decode tasks.
     * MSG_STARTED through MSG_FAILED come from the save and MP3 encode paths.
     */
    public static final int MSG_ERROR = 11;
    public static final int MSG_COMPLETE = 12;
    public static final int MSG_BEGIN = 13;
    private static final String TAG = "WavDataProcess";
    /**
     * Created lazily by getInstance. release() sets it back to null, so the next getInstance
     * builds a fresh object that registers itself as a PCM listener again.
     */
    private static WavDataProcess instance;
    /**
     * Assigned only by LocalParseTask. getCurrentPosition and timeToByteOffset read it in file
     * mode and fall back to 0 while it is null.
     */
    WaveReader waveReader;
    /**
     * sampleRate and channels are set by whichever parse or decode task ran last. toFrameIndex and
     * the MP3 encoder setup read them.
     */
    private int sampleRate;
    private int channels;
    /**
     * Thread that is running encodeWavToMp3, stored so that cancelEncoding, called from another
     * thread, can wait for it to end.
     */
    private volatile Thread encodeThread;
    /**
     * Taken from decoder.getDuration2() and multiplied out into the data size written in the temp
     * WAV header.
     */
    private int totalSteps;//wav总时间，秒
    /**
     * Frame count from the WaveReader, which toFrameIndex divides by.
     */
    private int frameCount;
    /**
     * Gains in 0..1, one per second of audio, built by computeGains. They are both the file-mode
     * drawing data and the file-mode total length.
     */
    private double[] gainData;
    /**
     * Polled at the top of the encode loop and the decode loop. cancelEncoding and reset set it;
     * parseLocalFile and decodeLocalFile clear it before starting a task.
     */
    private volatile boolean cancelled;
    /**
     * Size of the downsampled block the decode task most recently produced. getBlockBufferSize
     * returns it in file mode.
     */
    private int blockBufferSize;
    /**
     * Source path of the last parseLocalFile or decodeLocalFile call. The background tasks read it
     * rather than taking it as a parameter.
     */
    String filePath;
    String targetPath;
    /**
     * Running sum of the lengths of all blocks passed to onPcmData, guarded by lock. Zero-length
     * blocks add nothing here and are not stored.
     */
    private long totalSamples;
    private Thread decodeThread;
    /**
     * Replaced by each parse, decode or save call. The tasks and the encode progress messages read
     * this field, so a later call redirects their messages.
     */
    Handler handler;
    /**
     * 0 means recorder data and the recorder's WAV file; 1 means a local file opened with
     * parseLocalFile or decodeLocalFile. Most getters branch on it.
     */
    private int sourceMode = 0; //source audio data mode

    /**
     * Fractions of the source length. saveEditedFile turns them into times, encodeWavToMp3 into
     * byte offsets and getEditedDuration into selected milliseconds.
     */
    float startRatio;//比例，取值0~1
    float endRatio;//比例，取值0~1（mp3文件编辑用）

    /**
     * Change-of-base logarithm: y 8 with base 2 gives about 3. A y of zero gives negative infinity
     * and a negative y gives NaN, because that is what Math.log returns.
     */
    public static class MathUtil {
        public static double logBase(double y, double base) {
            return Math.log(y) / Math.log(base);
        }
    }

    static {
        // Loads the native library that backs initEncoder, setTargetFile, encodeSamples and
        // destroyEncoder. A load failure is only logged, and class initialisation still completes.
        try {
            System.loadLibrary("mp3lame");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(TAG, "加载libmp3lame失败");
            e.printStackTrace();
        }
    }

    private int bitsPerSample;

    /**
     * Starts with the whole source selected (0 to 1) in recorder mode. It registers with the
     * recorder so recorded PCM reaches onPcmData from construction on.
     */
    private WavDataProcess() {
        sourceMode = 0;
        startRatio = 0;
        endRatio = 1f;
        AudioRecorder.getInstance().addPcmListener(this);
    }

    /**
     * Guards pcmBlocks and totalSamples. The recorder or decode thread appends to them while
     * getDrawData reads them and reset or the parse/decode calls clear them.
     */
    private Object lock = new Object();

    /**
     * Each entry is a copy of one block given to onPcmData. getDrawData indexes them as if every
     * block held getBlockBufferSize samples.
     */
    private ArrayList<short[]> pcmBlocks = new ArrayList<>();

    /**
     * Returns the shared instance, building it, and with it the recorder listener registration, on
     * the first call or after release.
     */
    public static WavDataProcess getInstance() {
        if (instance == null) {
            instance = new WavDataProcess();
        }
        return instance;
    }

    public void setStartRatio(float startRatio) {
        this.startRatio = startRatio;
    }

    public void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
    }

    @Override
    public void onPcmData(AudioRecorderBase recorder, short[] data) {
        // A non-null recorder means live recording and switches back to recorder mode.
        // LocalDecodeTask passes null, so file mode is kept.
        if (recorder != null) {
            sourceMode = 0;
        }
        synchronized (lock) {
            totalSamples += data.length;
            if (pcmBlocks != null && data.length > 0) {
                // Cloned so that later writes by the caller into the same array do not change the
                // stored block.
                pcmBlocks.add(data.clone());
            }
        }
    }

    public int getSourceMode() {
        return sourceMode;
    }

    /**
     * 在后台线程中解析本地文件并计算绘图用的增益数据
     *
     * @param filePath
     */
    public void parseLocalFile(String filePath, Handler handler) {
        // Stops any earlier parse or decode thread first. The interrupt asks it to stop, and the
        // join waits for it to end whether or not it checks the interrupt, so only one task writes
        // the shared fields.
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (lock) {
            pcmBlocks.clear();
        }
        // A missing file is only logged; the parse task is started anyway.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error(TAG, "file not exist, :" + filePath);
        }

        this.filePath = filePath;
        Logger.debug(TAG, "local file path:" + this.filePath);
        this.handler = handler;
        cancelled = false;
        // LocalParseTask reads filePath and handler from the fields, so both are assigned before
        // the thread starts.
        decodeThread = new Thread(new LocalParseTask());
        decodeThread.setName("decode local audio thread");
        decodeThread.start();
        // File mode is selected once the thread has started; from here the getters take their
        // file-mode branches.
        sourceMode = 1;
    }

    /**
     * decode mp3 or aac file to pcm on a background thread, then write a temp wav file to storage
     *
     * @param filePath
     * @param handler
     */
    public void decodeLocalFile(String filePath, Handler handler) {
        // Same stop-and-join as parseLocalFile, needed because the decode task writes pcmBlocks,
        // blockBufferSize and the decoder field.
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (lock) {
            pcmBlocks.clear();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error(TAG, "file not exist, :" + filePath);
        }

        this.filePath = filePath;
        this.handler = handler;
        cancelled = false;
        // LocalDecodeTask uses filePath for both the extension check and decoder.open, and it
        // posts to handler, so both fields are set first.
        decodeThread = new Thread(new LocalDecodeTask());
        decodeThread.setName("decode local audio thread");
        decodeThread.start();
        sourceMode = 1;
    }

    /**
     * decode wav temp file path
     *
     * @return decode temp file path
     */
    private String getTempWavPath() {
        // A fixed name inside the recordings directory, so each decode overwrites the previous
        // temp WAV, which encodeWavToMp3 later reads back.
        return StoragePaths.getPath(StoragePaths.StorageDir.RECORDINGS) + "decode.wav";
    }

    /**
     * save decode audio data to file
     *
     * @param filePath
     * @param handler
     */
    public void saveAudio(String filePath, Handler handler) {
        // Stores the target and handler, then picks the save task by mode. Recorder mode wraps
        // RecordingSaveTask in a new Thread; file mode calls start() on DecodedSaveTask directly.
        this.targetPath = filePath;
        this.handler = handler;
        if (sourceMode == 0) {
            new Thread(new RecordingSaveTask(this, filePath, handler)).start();
        } else {
            new DecodedSaveTask(this, filePath, handler).start();
        }
    }

    /**
     * Returns the total length in milliseconds. Recorder mode asks the recorder for its record
     * time; file mode divides frames by sample rate, so 441000 frames at 44100 Hz give 10.0 s,
     * which is 10000 ms. The result is 0 without a reader or with a non-positive rate.
     */
    public int getCurrentPosition() {
        int totalmsec;
        long filelen;
        double lenInSec;
        if (sourceMode == 0) {
            totalmsec = AudioRecorder.getInstance().getRecordTime();
        } else if (waveReader != null) {
            filelen = waveReader.getFrameCount();
            lenInSec = 0;
            double framerate = waveReader.getSampleRate();
            if (framerate > 0) {
                lenInSec = filelen * 1.0 / framerate;
            }
            totalmsec = (int) (lenInSec * 1000);
        } else {
            totalmsec = 0;
        }
        return totalmsec;
    }

    public int getEditedDuration() {
        // Length of the selection in milliseconds: a 10000 ms source with ratios 0.25 and 0.75
        // gives 5000. The int cast truncates.
        return (int) (getCurrentPosition() * (endRatio - startRatio));
    }

    public String getSourcePath() {
        // The recorder's WAV in recorder mode, otherwise the last path given to parseLocalFile or
        // decodeLocalFile.
        return sourceMode == 0 ? AudioRecorder.getInstance().getWavPath() : filePath;
    }

    /**
     * 根据秒数计算frame对应的index
     *
     * @param second
     */
    public int toFrameIndex(double second) {
        // Multiplies seconds by sampleRate, divides by frameCount and adds 0.5 before the int
        // cast, which rounds to the nearest index. With 2.0 s, 44100 Hz and frameCount 1024 the
        // value is 86.13 + 0.5, which casts to 86.
        return (int) ((1.0 * second * sampleRate / frameCount) + 0.5);
    }

    /**
     * 根据到开始的时间计算字节偏移量
     *
     * @param time
     */
    public int timeToByteOffset(int time) {
        if (sourceMode == 0) {
            File file = new File(AudioRecorder.getInstance().getWavPath());
            float ratio = time / (float) AudioRecorder.getInstance().getRecordTime();
            // Skips the 44-byte WAV header and scales the data length by time / recording time.
            // 88200 data bytes at 1000 of 4000 ms give 22050.
            return (int) ((file.length() - 44) * ratio);
        } else {
            // File mode converts milliseconds to seconds and then to a frame index, and lets the
            // WaveReader map that frame to a byte offset. Without a reader the method falls
            // through to 0.
            int frameIndex = toFrameIndex(time * 0.001);
            if (waveReader != null) {
                return waveReader.getOffsetForFrame(frameIndex);
            }
        }
        return 0;
    }

    /**
     * Posts MSG_STARTED, then MSG_SUCCESS or MSG_FAILED. An identical target counts as done, a
     * full selection is copied whole, and anything else is cut between the selection times.
     * Mp3Exception and IOException both turn into MSG_FAILED.
     */
    private void saveEditedFile(final String srcFile, final String targetFile, final Handler handler) {
        try {
            handler.sendEmptyMessage(MSG_STARTED);
            // Same source and target: success is reported at once, without looking at the ratios.
            if (srcFile.equals(targetFile)) {
                handler.sendEmptyMessage(MSG_SUCCESS);
            } else if (startRatio == 0 && endRatio == 1) {
                // Full selection: no cutting is needed. The boolean returned by the copy decides
                // between success and failure.
                File sourceFile = new File(srcFile);
                File targetFileIns = new File(targetFile);
                boolean copyFile = false;
                if (sourceFile.getParent().equals(targetFileIns.getParent())) {//同一目录下按路径复制，否则按File复制
                    copyFile = FileUtils.copyFile(srcFile, targetFile);
                    if (copyFile) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                } else {
                    copyFile = FileUtils.copyFile(sourceFile, targetFileIns);
                    if (copyFile) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                }
            } else {
                //截取文件的开头和结尾
                int time = getCurrentPosition();
                // Selection bounds come from the total duration, so 60000 ms with ratios 0.1 and
                // 0.5 give 6000 and 30000. Mp3Cutter then receives them as the start and end.
                long startTime = (long) (time * startRatio);
                long endTime = (long) (time * endRatio);

                Mp3Cutter mp3Cutter = new Mp3Cutter(srcFile);
                mp3Cutter.cut(startTime, endTime, targetFile);
                handler.sendEmptyMessage(MSG_SUCCESS);
            }

        } catch (Mp3Exception e) {
            Logger.error(TAG, "MP3Exception");
            handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(TAG, "IOException");
            handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * 将临时wav文件中选中的部分编码为mp3
     *
     * @param targetFile
     * @param handler
     */
    private void encodeWavToMp3(String targetFile, Handler handler) {
        // Runs on the calling thread. It initialises the native encoder and points it at the
        // target, then reads the temp WAV in chunks of up to 16384 bytes until the selection end,
        // the file end or a cancel. The finally block tears the encoder down whatever the exit
        // path.
        Logger.debug(TAG, "encodeWavToMp3 in");
        // Stored so that cancelEncoding on another thread can set cancelled and join this thread.
        encodeThread = Thread.currentThread();
        long beginTime = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_STARTED);
        RandomAccessFile randomAccessFile = null;
        try {
            // Channel count and sample rate come from the last parse or decode, so one of them
            // must have run for the encoder to get real values. The bitrate is 128 kbps.
            initEncoder(channels,//1 or 2
                    sampleRate,
                    128,
                    channels == 1 ? 3 : 0,//3 single channel ; 0 Stereo
                    5);//0 - 9
            setTargetFile(targetFile);
            randomAccessFile = new RandomAccessFile(getTempWavPath(), "r");
            // Audio data size, taken as file length minus the 44-byte header. The offsets below
            // are counted from the start of the data.
            long compressFileSize = randomAccessFile.length() - 44;
            //文件开头和结束的制定是按字节来的，所以mp3编码的时候要按byte转成short
            long skipLength = 0;
            // The start offset is rounded up to an even byte so that reads begin on a 16-bit
            // sample boundary: a computed 10001 becomes 10002.
            skipLength = (long) (compressFileSize * startRatio);
            if (skipLength % 2 != 0) {
                skipLength++;
            }
            randomAccessFile.seek(44 + skipLength);
            //最小读取单元
            int miniUnitSize = 16384;
            byte[] miniUnitBuffer = new byte[miniUnitSize];
            // Estimated chunk count, used only for the progress percent: 1638400 data bytes with
            // ratios 0 and 0.5 give 50 chunks.
            int encodeSize = (int) (compressFileSize * (endRatio - startRatio) / miniUnitBuffer.length);
            int currentPosition = 0;
            int readLengthThisTime = 0;
            while (true) {
                if (cancelled) {
                    Logger.info(TAG, "cancel");
                    break;
                }
                // Data bytes consumed so far, measured from the file pointer.
                long curReadSize = randomAccessFile.getFilePointer() - 44;
                // When endRatio is not 1 the loop stops at the selection end; with endRatio 1 it
                // runs until read reports end of file.
                if (endRatio != 1 && curReadSize >= (long) (compressFileSize * endRatio)) {
                    Logger.verbose(TAG, "decoding to the edit end pos");
                    break;
                }

                int encodeCode = -1;
                // Last partial chunk: the read is capped at the selection end so no bytes past it
                // are encoded. With the end at 50000 and 40000 bytes already read, the read is
                // limited to 10000 bytes.
                if (endRatio != 1 && (long) (compressFileSize * endRatio - curReadSize) < miniUnitBuffer.length) {
                    Logger.verbose(TAG, "remaining data not enough, read:" + (int) (compressFileSize * endRatio - curReadSize) + "  curreadsize:" + curReadSize + "  totalSize:" + compressFileSize);
                    readLengthThisTime = randomAccessFile.read(miniUnitBuffer, 0, (int) (compressFileSize * endRatio - curReadSize));
                } else {
                    readLengthThisTime = randomAccessFile.read(miniUnitBuffer);
                }
                if (readLengthThisTime <= 0) {
                    Logger.verbose(TAG, "decoding to the file end");
                    break;
                }
                // The sample count is bytes divided by two, so an odd read length leaves its last
                // byte out of the count.
                encodeCode = encodeSamples(PcmConverter.bytesToShorts(miniUnitBuffer, 0, readLengthThisTime), readLengthThisTime / 2);
                Logger.info(TAG, "process:" + (int) ((float) currentPosition / (float) encodeSize * 100) + " encode code:" + encodeCode);
                // The percent is chunks done over the estimate: after 25 of 50 chunks the
                // message's obj is 50.
                currentPosition++;
                Message message = new Message();
                message.what = MSG_PROGRESS;
                message.obj = (int) ((float) currentPosition / (float) encodeSize * 100);
                
                this.handler.sendMessage(message);
            }
            // A cancelled run posts neither success nor failure.
            if (!cancelled) {
                handler.sendEmptyMessage(MSG_SUCCESS);
                Logger.debug(TAG, "decode wav to mp3 success, cost time:" + (System.currentTimeMillis() - beginTime));
            }
        } catch (FileNotFoundException e) {
            handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
            Logger.error(TAG, "FileNotFoundException");
        } catch (IOException e) {
            handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
            Logger.error(TAG, "IOException");
        } finally {
            // Runs on success, cancel and exceptions alike, so the native encoder is destroyed and
            // the temp file closed each time.
            destroyEncoder();
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getFileName() {
        String fPath = filePath;
        // No path yet (null or empty) gives an empty name instead of calling FileUtils.
        if (fPath == null || fPath.equals("")) {
            return "";
        }
        return FileUtils.getFileName(fPath);
    }

    /**
     * LocalDecodeTask uses this to choose and reuse decoders. It is empty when no path has been
     * set.
     */
    public String getFileExtension() {
        String fPath = filePath;
        if (fPath == null || fPath.equals("")) {
            return "";
        }
        return FileUtils.getFileExtension(fPath);
    }

    /**
     * Sets the flag, joins the encode thread until its loop sees the flag and returns, then clears
     * the flag so the next encode can run. It does nothing if no encode thread is alive.
     */
    public void cancelEncoding() {
        if (encodeThread != null && encodeThread.isAlive()) {
            cancelled = true;
            try {
                encodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelled = false;
        }
    }

    public void reset() {
        // Uses the cancelled flag rather than an interrupt; LocalDecodeTask leaves at its next
        // loop check. LocalParseTask has no such check, so the join simply waits for it to finish.
        if (decodeThread != null && decodeThread.isAlive()) {
            cancelled = true;
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sourceMode = 0;
        startRatio = 0;
        endRatio = 1f;
        synchronized (lock) {
            pcmBlocks.clear();
            totalSamples = 0;
        }

        // Otherwise the decoder survives between decodes, which is what lets LocalDecodeTask reuse
        // it.
        if (decoder != null) {
            decoder.close();
            decoder = null;
            Logger.info(TAG, "decoder release");
        }
    }

    /**
     * Beyond reset, unregisters from the recorder and drops the shared instance, so getInstance
     * builds a new one.
     */
    public void release() {
        Logger.info(TAG, "release");
        reset();
        AudioRecorder.getInstance().removePcmListener(this);
        instance = null;
    }

    public long getTotalLength() {
        // Recorder mode returns the total samples received. File mode returns the number of
        // per-second gains, or 0 before any parse.
        return getSourceMode() == 0 ? totalSamples : gainData != null ? gainData.length : 0;
    }

    public int getBlockBufferSize() {
        // Samples per stored block. Recorder mode uses the recorder's amplitude block size; file
        // mode uses the size of the decode task's latest downsampled block.
        return sourceMode == 0 ? AudioRecorder.getInstance().getAmplitudeBlockSize() : blockBufferSize;
    }

    //取出pcm数据用于绘制
    public synchronized short[] getDrawData(int begin, int end, int resampleSize) {
        // Recorder mode treats blocks begin..end as one run of samples and either returns it whole
        // or keeps every step-th sample. File mode stretches or shrinks gainData to resampleSize,
        // scaling each 0..1 gain to 0..32767. Bad ranges and missing data return null.
        if (getSourceMode() == 0) {
            int blockBufferSize = getBlockBufferSize();
            if (blockBufferSize == 0) {
                Logger.error(TAG, "getBlockBufferSize == 0");
                return null;
            }
            synchronized (lock) {
                try {
                    // end 0 asks for everything stored so far, and end <= begin returns null.
                    if (end == 0) {//end为0表示取到当前全部数据
                        end = pcmBlocks.size();
                    }
                    if (end <= begin) {
                        Logger.error(TAG, "getDrawData  end <= begin");
                        return null;
                    }
                    // Assumes every block holds blockBufferSize samples. A shorter block throws an
                    // IndexOutOfBoundsException, which is caught below and turned into null.
                    int totalLength = (end - begin) * blockBufferSize;
                    if (totalLength <= resampleSize) {//数据量小于需要调整的采样数，直接返回
                        short[] resampleData = new short[totalLength];
                        for (int j = 0; j < totalLength; j++) {
                            // Sample j lives in block j / blockBufferSize at offset j %
                            // blockBufferSize. With a block size of 100, j = 250 is offset 50 of
                            // block begin + 2.
                            int blockBufferIndex = j / blockBufferSize;//在block index
                            resampleData[j] = pcmBlocks.get(blockBufferIndex + begin)[j % blockBufferSize];
                        }
                        return resampleData;
                    }
                    short[] resampleData = new short[resampleSize];
                    // Decimation step: 10 blocks of 100 samples resampled to 200 give a step of 5,
                    // so samples 0, 5, 10 and so on are taken.
                    float step = (float) totalLength / resampleSize;
                    int currentIndex = 0;
                    // The loop also stops when the index passes the last stored block, leaving the
                    // remaining entries at 0.
                    for (int j = 0; j < resampleSize && currentIndex / blockBufferSize + begin < pcmBlocks.size(); j++, currentIndex = (int) (j * step)) {
                        int blockBufferIndex = currentIndex / blockBufferSize;//在block index
                        resampleData[j] = pcmBlocks.get(blockBufferIndex + begin)[currentIndex % blockBufferSize];
                    }
                    return resampleData;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            Logger.error(TAG, "getDrawData  return null");
            return null;
        } else {
            if (gainData == null) {
                return null;
            } else if (gainData.length == 0) {
                return null;
            } else if (gainData.length < resampleSize) {//文件很短，实际数据量小于所需数据量，使用线性插值的思想
                // Upsampling: gain i lands at index floor(i * ratio), and the gaps between landing
                // points are filled from the previous one. Four gains into 10 slots give a ratio
                // of 2.5 and landing points 0, 2, 5 and 7. Slots after the last landing point stay
                // 0.
                double resampleRatio = (double) resampleSize / (double) gainData.length;
                short[] ret = new short[resampleSize];
                int preIndex = 0;
                for (int i = 0; i < gainData.length; i++) {
                    // Stops if a landing index would fall outside ret.
                    if ((int) (i * resampleRatio) >= resampleSize) {
                        break;
                    }
                    ret[(int) (i * resampleRatio)] = (short) (gainData[i] * 32767);
                    //线性插值
                    if (i != 0) {
                        for (int j = preIndex + 1; j < (int) (i * resampleRatio); j++) {//数据填充从preIndex + 1 开始填充
                            // Each filled slot adds (current landing value - previous landing
                            // value) / ratio to its left neighbour. A jump from 0 to 1000 with
                            // ratio 2.5 puts 400 in the slot between them.
                            ret[j] = (short) (ret[j - 1] + (ret[(int) (i * resampleRatio)] - ret[preIndex]) / resampleRatio);
                        }
                    }
                    preIndex = (int) (i * resampleRatio);
                }
                Logger.info(TAG, "mTotalGainData.length < resamplesize, length:" + gainData.length);
                return ret;
            } else {//文件很长，实际数据量大于所需数据量，使用加权平均的思想
                short[] ret = new short[resampleSize];
                // Downsampling: output i reads gain floor(i * ratio) and averages it with the gain
                // before it. With 1000 gains into 250 the ratio is 4, so output 1 is the mean of
                // gains 3 and 4; output 0 uses gain 0 alone.
                float resampleRatio = (float) gainData.length / (float) resampleSize;
                int tempi = 0;
                for (int i = 0; i < resampleSize && tempi < gainData.length; i++, tempi = (int) (i * resampleRatio)) {
                    if (i == 0) {
                        ret[i] = (short) (gainData[tempi] * 32767);
                    } else {
                        ret[i] = (short) ((gainData[tempi] + gainData[tempi - 1]) * 0.5 * 32767);
                    }
                }
                Logger.info(TAG, "mTotalGainData.length > resamplesize, length:" + gainData.length + " resample size:" + resampleSize);
                return ret;
            }
        }
    }

    /**
     * Computes the gain values.
     */
    private void computeGains() {
        //直接读取波峰数组以及总时间
        int totalTimeInSeconds = waveReader.getDurationSeconds();
        // Turns the reader's per-second peaks into gains for drawing. Each value is smoothed with
        // its neighbours, and the set is scaled so the largest fits 0..255. A 256-bin histogram
        // then sets cutoffs that trim the quietest twentieth and loudest hundredth of the seconds,
        // and each value is stretched to 0..1 and squared.
        int[] peaks = waveReader.getFrameValues();
        // One value per second. A file under one second leaves every array empty, so gainData is
        // empty and getDrawData returns null.
        double[] unlogged_values = new double[totalTimeInSeconds];

        // 相邻数据平滑
        if (totalTimeInSeconds == 1) {
            unlogged_values[0] = peaks[0];
        } else if (totalTimeInSeconds == 2) {
            unlogged_values[0] = peaks[0];
            unlogged_values[1] = peaks[1];
        } else if (totalTimeInSeconds > 2) {
            // Three-point moving average, with two points at the ends: peaks 3, 6, 9 become 4.5,
            // 6, 7.5.
            unlogged_values[0] = peaks[0] / 2.0 + peaks[1] / 2.0;
            for (int i = 1; i < totalTimeInSeconds - 1; i++) {
                unlogged_values[i] = peaks[i - 1] / 3.0 + peaks[i] / 3.0 + peaks[i + 1] / 3.0;
            }
            unlogged_values[totalTimeInSeconds - 1] = peaks[totalTimeInSeconds - 2] / 2.0 + peaks[totalTimeInSeconds - 1] / 2.0;
        }

        double maxGain = 1.0;
        for (int i = 0; i < totalTimeInSeconds; i++) {
            double gain = unlogged_values[i];
            if (gain > maxGain) {
                maxGain = gain;
            }
        }

        double scaleFactor = 1.0;
        // The scale only ever shrinks values: a maximum of 510 gives a factor of 0.5 so that it
        // maps to 255, and smaller maxima keep factor 1.
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }
        // build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        // Each bin counts the seconds whose whole scaled gain falls there. Clamping keeps indices
        // in 0..255, and maxGain becomes the highest bin used.
        int gainHist[] = new int[256];
        for (int i = 0; i < totalTimeInSeconds; i++) {
            int smoothedGain = (int) (unlogged_values[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainHist[smoothedGain]++;
        }

        // re-calibrate based on histogram
        double minGain = 0;
        int sum = 0;
        // Walks up from bin 0 until about a twentieth of the seconds are passed; with 100 seconds
        // it stops once 5 are counted. Under 20 seconds the target is 0 and minGain stays 0.
        while (minGain < 255 && sum < totalTimeInSeconds / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        sum = 0;
        // Walks down from the top until about a hundredth of the seconds are passed, never going
        // below 2. Under 100 seconds the target is 0 and maxGain stays at the top bin.
        while (maxGain > 2 && sum < totalTimeInSeconds / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        // resample
        double gains[] = new double[totalTimeInSeconds];
        double range = maxGain - minGain;
        for (int i = 0; i < totalTimeInSeconds; i++) {
            // Maps minGain..maxGain onto 0..1, clamps, then squares so quieter seconds draw lower.
            // With min 10 and max 210, a scaled 110 gives 0.5 and then 0.25.
            double value = (unlogged_values[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;

            value = (value * value);

            gains[i] = value;
        }
        gainData = new double[totalTimeInSeconds];
        for (int i = 0; i < totalTimeInSeconds; i++) {
            gainData[i] = gains[i];
        }
    }

    /**
     * decode mp3 AAC or other compressed audio format to pcm raw data, write raw data to temp wav file
     */
    private class LocalDecodeTask implements Runnable {

        /**
         * Set from decoder.isFinished() only after a read returns no samples. The next loop pass
         * then posts MSG_COMPLETE.
         */
        private boolean finished = false;

        @Override
        public void run() {
            // Chooses or reuses a decoder, opens the file and writes a WAV header sized from the
            // reported duration. It then loops, appending each chunk of up to 8192 shorts to the
            // temp WAV and sending a downsampled copy to onPcmData. Failures before the loop post
            // MSG_ERROR and return.
            long beginTime = System.currentTimeMillis();
            handler.sendEmptyMessage(MSG_BEGIN);
            Logger.debug(TAG, "begin decode local audio, path:" + filePath);
            short[] readSamples = new short[8192];
            boolean useCurrentDecoder = false;
            if(decoder != null) {
                // The existing decoder is kept when one of its metadata strings matches the file
                // extension, ignoring case; otherwise it is closed and dropped.
                String[] metas = decoder.getMetadata();
                for (String meta : metas) {
                    if (meta.equalsIgnoreCase(getFileExtension())) {
                        useCurrentDecoder = true;
                        Logger.info(TAG, "useCurrentDecoder = true!");
                        break;
                    }
                }

                if(!useCurrentDecoder) {
                    decoder.close();
                    decoder = null;
                }
            }

            if(decoder == null) {
                // Only the aac and mp3 extensions get a decoder; anything else posts MSG_ERROR.
                if (getFileExtension().equalsIgnoreCase("aac")) {
                    decoder = new NativeAACDecoder();
                } else if (getFileExtension().equalsIgnoreCase("mp3")) {
                    decoder = new NativeMP3Decoder();
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                    Logger.error(TAG, "begin decode not support format");
                    return;
                }
            }

            int fd = decoder.open(filePath);
            if (fd == -1) {
                handler.sendEmptyMessage(MSG_ERROR);
                Logger.error(TAG, "decode mp3, load file failed");
                return;
            }
            int channels = decoder.getChannelCount();
            // Shared fields are filled before the channel check, so even a failed load overwrites
            // them.
            WavDataProcess.this.channels = channels;
            WavDataProcess.this.sampleRate = decoder.getSampleRate();
            WavDataProcess.this.bitsPerSample = decoder.getBitrate2();
            WavDataProcess.this.totalSteps = decoder.getDuration2();
            // A channel count of 0 is treated as a failed load even though open did not return -1.
            if (channels == 0) {
                handler.sendEmptyMessage(MSG_ERROR);
                Logger.error(TAG, "decode mp3, load file failed");
                return;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(getTempWavPath());
                // The data size is computed up front as duration × rate × channels × 2 bytes: 30 s
                // of stereo at 44100 Hz gives 5292000. This method does not rewrite it after
                // decoding.
                WavHeaderWriter.writeHeader(
                        outputStream,
                        totalSteps * sampleRate * channels * 2/*sample*/,
                        sampleRate,
                        channels);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                handler.sendEmptyMessage(MSG_ERROR);
                Logger.error(TAG, "decode mp3, create decode wav temp file failed");
                return;
            }
            while (true) {
                // cancelled comes from reset and the interrupt from a new parse or decode call.
                // Either way the loop ends without a completion message.
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    Logger.debug(TAG, "cancel");
                    break;
                }
                if (finished) {
                    Logger.info(TAG, "finish decoding!");
                    handler.sendEmptyMessage(MSG_COMPLETE);
                    break;
                }
                int readResult = decoder.readShorts(readSamples);
                // A read that returns no samples is not an error: the task asks the decoder
                // whether it is done and loops again.
                if (readResult == 0) {
                    finished = decoder.isFinished();
                    continue;
                }
                try {
                    outputStream.write(PcmConverter.shortsToBytes(readSamples, 0, readResult));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_ERROR);
                    break;
                }
                //将读出来的数据先降采样，再存入绘图数据
                int blockBufferSize = readResult / (channels * 20 * 2);
                // Overwritten for every chunk, so a short final chunk changes what
                // getBlockBufferSize reports.
                WavDataProcess.this.blockBufferSize = blockBufferSize;
                short[] data = new short[blockBufferSize];
                for (int i = 0, j = 0; i < blockBufferSize && j < readResult; i++, j = i * (channels * 20 * 2)) {//这种方式得到的是全部数据的取样
                    data[i] = readSamples[j];
                }
                // Passing a null recorder keeps sourceMode at 1 while still appending to pcmBlocks
                // and totalSamples.
                onPcmData(null, data);
            }
            try {
                // Reached after a cancel, completion or write error. Failures while closing are
                // only printed.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "finish decode local audio, cost time:" + (System.currentTimeMillis() - beginTime));
        }
    }

    /**
     * Kept between decodes so LocalDecodeTask can reuse it; reset closes it and sets it to null.
     */
    private AudioDecoder decoder;

    /**
     * use wave reader to parse the local file, then compute gains
     */
    private class LocalParseTask implements Runnable {
        @Override
        public void run() {
            // Opens the file with WaveReader, copies rate, channels and frame count into the
            // shared fields, builds gainData, then posts MSG_COMPLETE. Any IOException,
            // file-not-found included, posts MSG_ERROR instead.
            long beginTime = System.currentTimeMillis();
            Logger.info(TAG, "begin parse local audio file");
            handler.sendEmptyMessage(MSG_BEGIN);
            try {
                waveReader = WaveReader.open(filePath, null);
                sampleRate = waveReader.getSampleRate();
                channels = waveReader.getChannels();
                frameCount = waveReader.getFrameCount();
                WavDataProcess.this.computeGains();//解析
                handler.sendEmptyMessage(MSG_COMPLETE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.info(TAG, "file not found exp");
                handler.sendEmptyMessage(MSG_ERROR);
            } catch (IOException e) {
                handler.sendEmptyMessage(MSG_ERROR);
                e.printStackTrace();
                Logger.info(TAG, "IO exp");
            }
            Logger.info(TAG, "end parse local audio file, cost time:" + (System.currentTimeMillis() - beginTime));
        }
    }

    // load library first then use these jni method
    // mp3 encoder methods

    /**
     * @param channels Numbers of channels, 1 or 2
     * @param samples  sample rate
     * @param kbps     bitrate in kilobits per second
     * @param mode     0 Stereo, 3 Single channel
     * @param quality  0..9
     */
    private native int initEncoder(int channels, int samples, int kbps, int mode, int quality);

    /**
     * encodeWavToMp3 calls this right after initEncoder and before it opens the temp WAV.
     */
    private native int setTargetFile(String file);

    /**
     * @param encodeData if num channels is 1, it's mono
     *                   else is is stereo, left and right channels are interleaved
     * @param numSamples
     */
    private native int encodeSamples(short[] encodeData, int numSamples);

    /**
     * Called from the finally block of encodeWavToMp3, once per encode attempt.
     */
    private native void destroyEncoder();

}
