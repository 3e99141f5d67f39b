/*
 * Backs a ringtone editor as one shared instance: it supplies waveform data for drawing and saves
 * the part of a track between beginRate and endRate. In mode 0 the data is PCM blocks pushed by
 * the player through onPcmData; in mode 1 a local file is either decoded on a worker thread into a
 * temporary WAV, with downsampled blocks fed into the same block list, or parsed into per-frame
 * gains that computeWaveform normalizes. The block list and sample count are shared between the
 * listener callback, the decode thread and drawing readers under dataLock. Saving runs on its own
 * thread and posts status codes to the caller's Handler, so callers set the rates first and then
 * call cutAndSave.
 */
package com.soldaren.util;

import android.os.Handler;
import android.os.Message;

import com.soldaren.player.AudioDecoder;
import com.soldaren.player.AudioPlayer;
import com.soldaren.player.NativeAACDecoder;
import com.soldaren.player.NativeMP3Decoder;
import com.soldaren.player.RecordPlayer;
import com.soldaren.util.PlayerManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.mp3.CutException;
import com.soldaren.util.mp3.Mp3Cutter;
import com.soldaren.util.soundfile.AudioFile;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered with PlayerManager as a PCM listener in the constructor, so the player's blocks
 * arrive through onPcmData for as long as the instance is not released.
 */
public class WavDataProcess implements AudioPlayer.PcmListener{
    private static final String LOG_TAG = "WavDataProcess";

    public static class LogBaseCalc {
        //根据换底公式，求以一个数为底的对数；
        public static double logBase(double value, double base) {
            // Change-of-base formula, ln(value) / ln(base); for example logBase(8, 2) gives 2.079
            // / 0.693 = 3. A value of zero or below gives what Math.log gives, negative infinity
            // or NaN.
            return Math.log(value) / Math.log(base);
        }
    }

    static {
        try {
            // Runs once, when the class is initialized; the link error is caught and logged rather
            // than rethrown, so class initialization and the singleton still succeed without the
            // native library.
            NativeLibLoader.loadLibrary("mp3lame");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(LOG_TAG, "加载libmp3lame失败");
            e.printStackTrace();
        }
    }

    /**
     * Total number of shorts received through onPcmData since the last reset, counted even for
     * empty arrays; changed only under dataLock and returned by getDataLength in mode 0.
     */
    private long sampleCount;
    // 波形数据
    private double[] gainData = null;

    // default = 0，表示正在播放, 1 表示本地剪切，目前只有剪切一种方式
    private int sourceMode = 0;

    // 从原文件中，截取的开头时间句点，0<beginRate<1
    private float beginRate;

    // 从原文件中，截取的结束时间句点, 0<endRate<1
    private float endRate;

    // 当前缓存的数据
    private ArrayList<short[]> pcmBlocks;

    // 每个缓存块的采样个数
    private int blockCount;

    /**
     * Guards pcmBlocks and sampleCount: onPcmData appends from the player or decode thread,
     * getDrawData reads, and the start and reset methods clear.
     */
    private Object dataLock;

    private final int initialFlag = 0;
    private final int initialLevel = 1;

    // decode的变量
    private volatile boolean cancelled;
    private String audioPath;
    private int channels;
    private int sampleRate;
    private int bitrate;
    private int durationSec;
    /**
     * Kept across decodes: the decode task reuses it when its supported extensions include the new
     * file's extension, and reset closes it.
     */
    private AudioDecoder decoder;
    /**
     * Set by the parse task; supplies duration, frame offsets and gains in mode 1 and is also the
     * writer for the frame-based save paths.
     */
    private AudioFile audioFile;
    private String savePath;

    // decode线程
    private Thread decodeThread;
    /**
     * The caller's Handler, replaced by each start method and by cutAndSave; worker threads post
     * their status codes to whichever Handler is stored at the time they post.
     */
    private Handler handler;
    private Thread waitThread;



    /**
     * Codes 1 to 4 are posted by the save and encode paths; 11 to 13 are posted by the background
     * decode and parse tasks.
     */
    public static final int MSG_START = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_SUCCESS = 3;
    public static final int MSG_ERROR = 4;

    public static final int MSG_DECODE_FAILED = 11;
    public static final int MSG_DECODE_FINISHED = 12;
    public static final int MSG_DECODE_START = 13;

    public static class InstanceHolder {
        /**
         * Created the first time InstanceHolder is touched, which happens in getInstance; JVM
         * class initialization makes that creation happen once.
         */
        public static WavDataProcess INSTANCE = new WavDataProcess();
    }

    public static WavDataProcess getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Defaults select the whole track in mode 0; registering in the constructor means player data
     * can arrive as soon as the instance exists.
     */
    private WavDataProcess() {
        sourceMode = 0;
        beginRate = 0f;
        endRate = 1f;
        dataLock = new Object();
        pcmBlocks = new ArrayList<short[]>();

        // set listener
        PlayerManager.getInstance().addPcmListener(this);

    }


    /* ==================
     *  发送进度progress，发送结果
     * ==================
     */
    private void sendErrorMessage(Handler handler, String msg) {
        // With a null handler the message is dropped without notice; the error text travels as a
        // String in obj.
        if (handler != null) {
            Message errorMessage = handler.obtainMessage();
            errorMessage.what = MSG_ERROR;
            errorMessage.obj = msg;
            handler.sendMessage(errorMessage);
        }
    }



    /* ==================
     *  剪切功能
     * ==================
     */
    private boolean cutMp3(String srcPath, String dstPath, float startRate, float endRate, Handler handler) {
        // Returns true only after posting MSG_SUCCESS; the three outcomes are same path,
        // whole-range copy and time-based cut with a frame-based fallback. Every failure posts
        // MSG_ERROR and returns false, which lets cutAndSave retry through saveEdited in mode 1.
        Logger.debug(LOG_TAG, "cutMp3, beginRate:" + startRate + ", endRate:" + endRate);
        Logger.debug(LOG_TAG, "cutMp3, inPath:" + srcPath + ", outPath:" + dstPath);
        try {
            handler.sendEmptyMessage(MSG_START);
            // 首先，判断输入路径和目的路径
            // 如果输入路径和目的路径相同，则认为保存成功
            if (srcPath.equals(dstPath)) {
                handler.sendEmptyMessage(MSG_SUCCESS);
                return true;
            }
            //查看是否需要剪切
            if (startRate == 0 && endRate == 1f) {
                Logger.debug(LOG_TAG,"不需要剪切");
                File inFile = new File(srcPath);
                File outFile = new File(dstPath);

                // 当源文件和目的文件所在的目录相同时，同样拷贝文件，保留源文件
                Logger.debug(LOG_TAG,"parent path:" + inFile.getParent());
                Logger.debug(LOG_TAG,"parent path:" + FileUtils.getParentPath(srcPath));
                if (FileUtils.getParentPath(srcPath).equals(FileUtils.getParentPath(dstPath))) {
                    if (FileUtils.copyFile(inFile, outFile)) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        return true;
                    }
                    else {
                        sendErrorMessage(handler, "保存失败，文件重命名出错");
                    }
                }
                else {
                    if (FileUtils.copyFile(inFile, outFile)) {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        return true;
                    }
                    else {
                        sendErrorMessage(handler, "保存失败，文件拷贝出错");
                    }
                }
            }
            else {
                // getDurationMs depends on the mode; zero or less means the length is unknown,
                // which is reported as an error instead of cutting an empty range.
                int duration = getDurationMs();
                if (duration > 0)  {
                    try {
                        Mp3Cutter cutter = new Mp3Cutter(srcPath);
                        // Rates are turned into milliseconds of the track; for example duration
                        // 30000, startRate 0.25 and endRate 0.5 give 7500 to 15000.
                        long beginTime = (long)(startRate*duration);
                        long endTime = (long)(endRate*duration);
                        Logger.debug(LOG_TAG, "需要剪切, duration:" + duration + ", beginTime:" + beginTime + ", endTime:" + endTime);
                        cutter.cut(beginTime, endTime, dstPath);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("res", "success");
                        map.put("type", sourceMode + "");
                        // Analytics event recording the outcome and the source mode.
                        MobclickAgent.onEvent(RingDDApp.getContext(),
                                "MP3File_cut", map);
                        return true;
                    } catch (CutException e) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("res", "fail");
                        map.put("type", sourceMode + "");
                        map.put("error", sourceMode + "");
                        MobclickAgent.onEvent(RingDDApp.getContext(),
                                "MP3File_cut", map);
                        e.printStackTrace();
                        // 用自家的截取工具失败了，用 CheapSound 重试一下
                        Logger.debug(LOG_TAG, "MP3File 剪切失败，用CheapSound 重试一下");
                        // The fallback cuts through AudioFile frames; it returns false when no
                        // AudioFile has been parsed, and then MSG_ERROR is posted.
                        boolean isCheapSoundCut = cutWithCheapSound(dstPath);
                        Logger.debug(LOG_TAG, "CheapSound 剪切结果：" + isCheapSoundCut);
                        HashMap<String, String> cheapSoundMap = new HashMap<String, String>();
                        cheapSoundMap.put("res", isCheapSoundCut ? "success" : "fail");
                        MobclickAgent.onEvent(RingDDApp.getContext(),
                                "CheapSound_cut", cheapSoundMap);

                        if (isCheapSoundCut) {
                            Logger.debug(LOG_TAG, "CheapSound 剪切成功");
                            handler.sendEmptyMessage(MSG_SUCCESS);
                            return true;
                        }
                        sendErrorMessage(handler, "保存失败，IOException");
                        return false;
                    }


                } else {
                    sendErrorMessage(handler, "保存失败，获取文件时长错误");
                }
            }
        } catch (IOException e) {
            // Reached for I/O failures outside the cutter's own CutException handling; the caller
            // then sees MSG_ERROR and a false result.
            Logger.error(LOG_TAG, "IOException");
            sendErrorMessage(handler, "保存失败，IOException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMessage(handler, "保存失败，Exception");
        }
        return false;
    }


    /** Saves the part of the recorder's WAV between the rates as a WAV (mono 16-bit, as recorded). */
    private boolean cutWav(String srcPath, String dstPath, Handler handler) {
        handler.sendEmptyMessage(MSG_START);
        try (RandomAccessFile in = new RandomAccessFile(srcPath, "r");
             FileOutputStream out = new FileOutputStream(dstPath)) {
            // The data after the header is 16-bit mono, 2 bytes per sample. Example: HEADER_SIZE +
            // 160000 bytes is 80000 samples; rates 0.1 and 0.6 give begin 8000, end 48000, 80000
            // bytes of data, read from byte HEADER_SIZE + 16000.
            long samples = (in.length() - WavHeaderWriter.HEADER_SIZE) / 2;
            long begin = (long) (beginRate * samples);
            byte[] data = new byte[(int) ((long) (endRate * samples) - begin) * 2];
            // Seeking by whole samples (begin * 2) keeps the read on a sample boundary; readFully
            // throws EOFException, an IOException, if the file is shorter than the range.
            in.seek(WavHeaderWriter.HEADER_SIZE + begin * 2);
            in.readFully(data);
            // The header is written before the data with the exact data length, at
            // RecordPlayer.SAMPLE_RATE and 1 channel.
            WavHeaderWriter.writeHeader(out, data.length, RecordPlayer.SAMPLE_RATE, 1);
            out.write(data);
            handler.sendEmptyMessage(MSG_SUCCESS);
            return true;
        } catch (IOException e) {
            Logger.error(LOG_TAG, "cut wav failed: " + e.getMessage());
            sendErrorMessage(handler, "保存失败，IOException");
            return false;
        }
    }

    /* 功能：剪切铃声
     *
     */
    private boolean saveEdited(String savePath, Handler mp3SaveHandler) {

        File outFile;
        // Called only from cutAndSave, which stores the same Handler and path in the handler and
        // savePath fields, so in that call the field and parameter names refer to the same
        // objects.
        handler.sendEmptyMessage(MSG_START);
        Logger.debug(LOG_TAG, "begin to save, edit mode, save file path:" + this.savePath);

        // Whole range: copy the source unchanged, keeping the original file even when both sit in
        // the same directory.
        if (beginRate == 0 && endRate == 1f) {
            File inFile = new File(audioPath);
            File outFilePath = new File(savePath);

            // 当源文件和目的文件所在的目录相同时，同样拷贝文件，保留源文件
            if (inFile.getParent().equals(outFilePath.getParent())) {
                if (FileUtils.copyFile(inFile, outFilePath)) {
                    mp3SaveHandler.sendEmptyMessage(MSG_SUCCESS);
                    return true;
                }
                else {
                    Message errMsg = mp3SaveHandler.obtainMessage();
                    errMsg.what = MSG_ERROR;
                    errMsg.obj = "保存失败，拷贝文件出错";
                    mp3SaveHandler.sendMessage(errMsg);
                    Logger.error(LOG_TAG, "保存失败，拷贝文件出错， audio path:" + audioPath + ", savePath:" + savePath);
                    return false;
                }
            } else if (FileUtils.copyFile(inFile, outFilePath)) {
                mp3SaveHandler.sendEmptyMessage(MSG_SUCCESS);
                return true;
            } else {
                Message errMsg = mp3SaveHandler.obtainMessage();
                errMsg.what = MSG_ERROR;
                errMsg.obj = "保存失败，拷贝文件出错";
                mp3SaveHandler.sendMessage(errMsg);
                Logger.error(LOG_TAG, "保存失败，拷贝文件出错， audio path:" + audioPath + ", savePath:" + savePath);
                return false;
            }
        } else {
            // Milliseconds times rate times 0.001 gives seconds, then a frame index. Example:
            // duration 20000, rates 0.25 and 0.75 give 5 s and 15 s; at 44100 Hz and 1152 samples
            // per frame these become frames 191 and 574, so 383 frames are written.
            double outputBegin = getDurationMs() * beginRate * 0.001; // in seconds
            double outputEnd = getDurationMs() * endRate * 0.001; // in seconds
            int beginSample = secondsToSampleIndex(outputBegin);
            int endSample = secondsToSampleIndex(outputEnd);

            Logger.debug(LOG_TAG, "save ring, duration:" + (int)(outputEnd - outputBegin + 0.5) + "秒");
            Logger.debug(LOG_TAG, "save ring, beginRate:" + beginRate  + ", endRate:" + endRate);
            outFile = new File(this.savePath);
            try {
                audioFile.writeFile(outFile, beginSample, endSample - beginSample);
                AudioFile.ProgressListener progressListener = new AudioFile.ProgressListener() {
                    @Override
                    public boolean reportProgress(double fractionComplete) {
                        return true;
                    }
                };
                // The written file is opened again through AudioFile.create with a listener that
                // always returns true; an exception there is handled like a write error.
                AudioFile.create(this.savePath, progressListener);
            } catch (final Exception e) {
                String realMsg = "";
                // Only this exact exception message selects the disk-full text; any other failure
                // gets the general save-error string.
                if ("No space left on device".equals(e.getMessage())) {
                    realMsg = RingDDApp.getContext().getResources().getString(R.string.record_ring_sd_full);
                } else {
                    realMsg = RingDDApp.getContext().getResources().getString(R.string.record_save_error);
                }
                Message m = new Message();
                m.what = MSG_ERROR;
                m.obj = realMsg;
                handler.sendMessage(m);
                Logger.debug(LOG_TAG, "begin to save, edit mode, save error, msg:" + realMsg);
                return false;
            }
            Logger.debug(LOG_TAG, "begin to save, edit mode, save complete");
            handler.sendEmptyMessage(MSG_SUCCESS);
            return true;
        }
    }

    private boolean cutWithCheapSound(String savePath) {
        // Same frame arithmetic as saveEdited, but it posts no messages; the caller reports the
        // result from the returned boolean.
        double outputBegin = getDurationMs() * beginRate * 0.001; // in seconds
        double outputEnd = getDurationMs() * endRate * 0.001; // in seconds
        int beginSample = secondsToSampleIndex(outputBegin);
        int endSample = secondsToSampleIndex(outputEnd);

        Logger.debug(LOG_TAG, "save ring, duration:" + (int)(outputEnd - outputBegin + 0.5) + "秒");
        Logger.debug(LOG_TAG, "save ring, beginRate:" + beginRate  + ", endRate:" + endRate);
        // Checked after the index math; with no AudioFile in mode 1, getDurationMs returns 0, so
        // the indices computed above are harmless.
        if (audioFile == null) {
            return false;
        }

        File outFile = new File(savePath);
        try {
            audioFile.writeFile(outFile, beginSample, endSample - beginSample);
            AudioFile.ProgressListener progressListener = new AudioFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            };
            AudioFile.create(savePath, progressListener);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    /* ==================
     *  编码功能（WAV-->MP3）
     * ==================
     */

    private void encodeWavToMp3(String outputPath, Handler handler) {
        // Encodes the chosen byte range of the temporary decode WAV through the native encoder,
        // using the channel count and sample rate left by the decode task, so a decode must have
        // run first.
        Logger.info(LOG_TAG, "encodeWavToMp3 in");
        RandomAccessFile inputfile = null;
        long beginTime = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_START);
        try {
            // Channel count and sample rate come from the last decode; the mode argument is chosen
            // by channel count, 3 for one channel and 0 otherwise.
            NativeMP3Lame.getInstance().initEncoder(channels, sampleRate, 128, (channels == 1) ? 3 : 0, 5);
            NativeMP3Lame.getInstance().setTargetFile(outputPath);

            inputfile = new RandomAccessFile(this.getDecodeWavPath(), "r");
            int buffersize = 16*1024;
            long totalSize;      //整个wav文件总共多长
            long curreadsize = 0; //当前读取到哪个位置
            int read = 0;
            long startReadPos;//开始读取的文件指针

            totalSize = inputfile.length();
            // The start byte is rounded up to an even offset so reading begins on a 16-bit sample
            // boundary; for example total 10002 and beginRate 0.5 give 5001, moved to 5002.
            if ((long)(totalSize * beginRate) % 2 != 0) {
                startReadPos = (long)(totalSize * beginRate) + 1;
            } else {
                startReadPos = (long)(totalSize * beginRate);
            }
            inputfile.seek(startReadPos);

            final byte[] buffer = new byte[buffersize];
            // Approximate number of full buffers in the range, used only for progress; for example
            // 1638400 bytes with rates 0 and 0.5 give 819200 / 16384 = 50.
            int count = (int) ((totalSize*(endRate - beginRate))/buffersize);//得到大概的循环次数
            int process = 0;

            // 读取 wav pcm 数据并编码
            for (;;) {
                if (cancelled) {
                    Logger.debug(LOG_TAG, "cancel");
                    break;
                }
                curreadsize = inputfile.getFilePointer();
                // The end check applies only when endRate is below 1; at 1 the loop reads until
                // read returns -1.
                if (endRate != 1.0f) {
                    if (curreadsize >= (long)(totalSize * endRate)) {
                        Logger.warn(LOG_TAG,"decoding to the edit end pos");
                        break;
                    }
                }
                // The last read is cut to the bytes left before the end; for example total 1000000
                // and endRate 0.5 end at 500000, and at position 491520 only 8480 bytes are read.
                if (endRate != 1.0f && (long)(totalSize*endRate - curreadsize) < buffersize) {
                    Logger.warn(LOG_TAG, "remaining data not enough, read:" + (int) (totalSize*endRate-curreadsize) + "  " + "curreadsize:" + curreadsize + "  " + "totalSize:" + totalSize );
                    int lessRead = (int)(totalSize*endRate-curreadsize);
                    read = inputfile.read(buffer, 0, lessRead);
                } else {
                    read = inputfile.read(buffer);
                }

                if (read > 0) {
                    short[] shortArray = PcmConverter.bytesToShorts(buffer, 0, read);
                    // Bytes become shorts and read / 2 samples are encoded; the counter process is
                    // increased inside the log string, so the progress message depends on that
                    // line.
                    int result = NativeMP3Lame.getInstance().encodeSamples(shortArray, read / 2);
                    Logger.debug(LOG_TAG, "process:" + (int)(((float)process++ / (float)count)*100) + " encode code:" + result);

                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    // Progress percentage in obj as an Integer; with count 50, the 25th buffer
                    // reports 50.
                    msg.obj = (int)(((float)process/(float)count)*100);
                    handler.sendMessage(msg);
                } else {
                    Logger.warn(LOG_TAG, "decoding to the file end");
                    break;
                }
            }

            // Success is posted only for an uncancelled run; a cancelled encode posts nothing.
            if (!cancelled) {
                handler.sendEmptyMessage(MSG_SUCCESS);
                long endTime = System.currentTimeMillis();
                Logger.info(LOG_TAG, "decode wav to mp3 success, cost time:" + (endTime - beginTime));
            }
        } catch (FileNotFoundException e) {
            handler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
            Logger.error(LOG_TAG, "FileNotFoundException");
        } catch (IOException e) {
            handler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
            Logger.error(LOG_TAG, "IOException");
        } finally {
            // The encoder is destroyed on every path, including cancel and I/O errors.
            NativeMP3Lame.getInstance().destroyEncoder();
            if (inputfile != null) {
                try {
                    inputfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    private String getDecodeWavPath() {
        // Fixed temporary WAV: the decode task writes it and the encoder reads it, and each new
        // decode overwrites it.
        String wavPath = StoragePaths.getDirectory(3) + "decode.wav";
        return wavPath;
    }


    // 获取波形数据
    private void computeWaveform() {
        // One gain value per frame from the parsed file; the result is one value in 0 to 1 per
        // frame.
        int numSamples = audioFile.getNumFrames();
        int[] samples = audioFile.getFrameGains();

        // 对数据进行平滑处理
        double smoothed_amplitudeArr[] = new double[numSamples];
        // Three-point moving average, with two-point averages at the ends; gains 10, 40, 70 become
        // 25, 40, 55. With no frames the array stays empty.
        if (numSamples == 1) {
            smoothed_amplitudeArr[0] = samples[0];
        } else if (numSamples == 2) {
            smoothed_amplitudeArr[0] = samples[0];
            smoothed_amplitudeArr[1] = samples[1];
        } else if (numSamples > 2) {
            smoothed_amplitudeArr[0] = (samples[0] / 2.0 + samples[1] / 2.0);
            for (int i = 1; i < numSamples - 1; i++) {
                smoothed_amplitudeArr[i] = (samples[i - 1] / 3.0 + samples[i] / 3.0 + samples[i + 1] / 3.0);
            }
            smoothed_amplitudeArr[numSamples - 1] = (samples[numSamples - 2] / 2.0 + samples[numSamples - 1] / 2.0);
        }

        // 将平滑后的数据缩放到 0~255，并统计直方图
        double spc = 0;
        // maxValue starts at 1, so the scale factor is never above 1; a peak of 510 gives factor
        // 0.5, mapping values into 0 to 255 for the histogram.
        double maxValue = 1;
        for (int i = 0; i < numSamples; i++) {
            if (smoothed_amplitudeArr[i] > maxValue) {
                maxValue = smoothed_amplitudeArr[i];
            }
        }
        double scaledownfactor = (maxValue > 255) ? (255 / maxValue) : 1;
        int histogram[] = new int[256];

        for (int i = 0; i < numSamples; i++) {
            int smoothedScaledValue = (int)(smoothed_amplitudeArr[i] * scaledownfactor);
            if (smoothedScaledValue < 0) {
                smoothedScaledValue = 0;
            }
            if (smoothedScaledValue > 255) {
                smoothedScaledValue = 255;
            }

            // spc ends as the highest bucket in use, the starting point for the upper bound.
            if (smoothedScaledValue > spc) {
                spc = smoothedScaledValue;
            }
            histogram[smoothedScaledValue]++;
        }

        double lowerValue = 0;
        double upperValue = spc;
        int total = 0;

        // Walks up the histogram until about 5% of frames (numSamples / 20, integer division) are
        // counted; with 1000 frames that is 50. Under 20 frames the threshold is 0, so lowerValue
        // stays 0.
        for (; lowerValue < 255.0; lowerValue += 1) {
            if (total < numSamples / 20) {
                total += histogram[(int) lowerValue];
            } else {
                break;
            }
        }
        total = 0;
        // Walks down from the top bucket until about 1% of frames are counted, never going below
        // 2, so the loudest outliers are clipped.
        for (; upperValue > 2; upperValue -= 1) {
            if (total < numSamples / 100) {
                total += histogram[(int) upperValue];
            } else {
                break;
            }
        }

        // Scaled gains are mapped onto lowerValue to upperValue and clamped; with bounds 10 and
        // 210 a scaled gain of 110 gives 0.5, then 0.25 after squaring.
        double normalization = (upperValue - lowerValue);
        double[] normalized_gainValue = new double[numSamples];

        for (int i = 0; i < numSamples; i++) {
            double gainValue = smoothed_amplitudeArr[i] * scaledownfactor;
            double normalized = (gainValue - lowerValue) / normalization;
            if (normalized < 0) {
                normalized = 0;
            }
            if (normalized > 1) {
                normalized = 1;
            }
            // Squaring lowers quiet values more than loud ones, which makes peaks stand out in the
            // drawing.
            normalized_gainValue[i] = normalized * normalized; // 为了看得更清楚
        }

        // The field is assigned a fresh array, so a reader gets either the previous array or the
        // complete new one.
        gainData = new double[numSamples];
        for (int i = 0; i < numSamples; i++) {
            gainData[i] = normalized_gainValue[i];
        }
    }

    // 返回每个缓存块的大小
    public int getBlockBufferSize() {
        // Mode 1 returns blockCount, which the decode task overwrites on each read, so it reflects
        // the most recent chunk.
        if (sourceMode == 0) {
            return PlayerManager.getInstance().getBlockBufferSize();
        }
        else {
            return blockCount;
        }
    }

    // 时间转换成索引
    public int timeToFrame(int time) {
        // Mode 0 returns a byte position in the player's current file; mode 1 returns an AudioFile
        // frame offset. Example for mode 0: time 5000 of 20000 ms with 800000 bytes of data gives
        // 200000.
        if (sourceMode == 0) {
            File dataFile = new File(PlayerManager.getInstance().getCurrentPath());
            long fileLength = dataFile.length();
            // Excludes a 44-byte (0x2c) header from the file length, then scales by time /
            // the player's duration in milliseconds.
            return (int)(time/(float)getDurationMs()*(fileLength - 0x2c));
        }
        else {
            // Milliseconds to seconds, then to a frame index; 0 is returned when nothing has been
            // parsed.
            int pos = secondsToSampleIndex(time*0.001);
            if (audioFile != null) {
                return audioFile.getFrameOffset(pos);
            }
            else {
                return 0;
            }
        }
    }

    public short[] getDrawData(int startBlock, int endBlock, int resamplesize) {
        // The outer lock serializes drawing callers; the inner dataLock stops onPcmData from
        // appending during the copy. onPcmData takes only dataLock, so the two locks are always
        // taken in the same order.
        synchronized (this) {
            if (getSourceMode() == 0) {
                // 如果队列不够长，怎么办？应该把所有的数据拷贝一下，然后进行重采样。
                if (getBlockBufferSize() == 0) {
                    Logger.error(LOG_TAG, "getBlockBufferSize == 0");
                    return null;
                }

                synchronized(dataLock) {
                    try {
                        // An end of 0 means up to the last stored block.
                        if (endBlock == 0) {
                            endBlock = pcmBlocks.size();
                        }
                        if (endBlock <= startBlock) {
                            Logger.error(LOG_TAG, "getDrawData  end <= begin");
                            return null;
                        }
                        // The count assumes every block holds getBlockBufferSize samples; an index
                        // error from a shorter block is caught below and null is returned.
                        int realBlockSize = (endBlock - startBlock) * getBlockBufferSize();
                        int blockSize = getBlockBufferSize();

                        // Small ranges are copied sample by sample; block size 100 with blocks 2
                        // to 5 gives 300 samples.
                        if (realBlockSize <= resamplesize) {
                            short[] convertedData = new short[realBlockSize];
                            for (int i = 0; i < realBlockSize; i++) {
                                int blockIndex = i / blockSize;
                                int sampleIndex = i % blockSize;
                                convertedData[i] = pcmBlocks.get(blockIndex + startBlock)[sampleIndex];
                            }
                            return convertedData;
                        } else {
                            //resample
                            short[] resampledData = new short[resamplesize];
                            // Larger ranges are point-sampled; 3000 samples into 500 gives step 6,
                            // taking every sixth sample. The loop also stops when the block index
                            // passes the list end, leaving the remaining slots 0.
                            float sampleStep = (float) realBlockSize / (float) resamplesize;
                            for (int i = 0, idx = 0; i < resamplesize && idx / blockSize + startBlock < pcmBlocks.size(); i++, idx = (int) (i * sampleStep)) {
                                resampledData[i] = pcmBlocks.get(idx / blockSize + startBlock)[idx % blockSize];
                            }
                            return resampledData;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e3) {
                        e3.printStackTrace();
                    }
                    Logger.error(LOG_TAG, "getDrawData  return null");
                    return null;
                }
            } else {
                if (gainData == null) {
                    return null;
                } else if (gainData.length == 0) {
                    return null;
                }
                // 先放大，后缩小，避免短音频波形图太小，难以看清楚
                if (gainData.length < resamplesize) {
                    // Short tracks are stretched: gain i goes to slot floor(i * ratio), scaled so
                    // 1.0 becomes 32767. With 100 gains and size 250, ratio 2.5 puts them at slots
                    // 0, 2, 5, 7 and so on, and the slots between get a linear ramp; slots after
                    // the last placed one stay 0.
                    double ratio = resamplesize / (double) gainData.length;
                    short[] data = new short[resamplesize];
                    int lastIndex = 0;
                    for (int i = 0; i < gainData.length; i++) {
                        int idx = (int) (i * ratio);
                        if (idx >= resamplesize) {
                            break;
                        }
                        int val = (int) (gainData[i] * Short.MAX_VALUE);
                        data[idx] = (short) val;
                        if (i != 0) {
                            for (int j = lastIndex + 1; j < idx; j++) {
                                data[j] = (short) (data[j - 1] + ((data[idx] - data[lastIndex]) / ratio));
                            }
                        }
                        lastIndex = idx;
                    }
                    Logger.debug(LOG_TAG, "mTotalGainData.length < resamplesize, length:" + gainData.length);
                    return data;
                }

                // 缩小波形图：按比例抽样，并与前一个点取平均
                short[] cutdata = new short[resamplesize];
                // Long tracks are thinned: 1000 gains into 250 gives step 4, reading gains 0, 4, 8
                // and so on; each is averaged with the gain before it, except the first, which has
                // none.
                float sampleStep = gainData.length / (float) resamplesize;
                for (int i = 0, idx = 0; i < resamplesize && idx < gainData.length; i++, idx = (int) (i * sampleStep)) {
                    int val;
                    if (i == 0) {
                        val = (int) (gainData[idx] * Short.MAX_VALUE);
                        cutdata[i] = (short) val;
                    } else {
                        val = (int) ((gainData[idx] + gainData[idx - 1]) * 0.5 * Short.MAX_VALUE);
                        cutdata[i] = (short) val;
                    }
                }
                Logger.debug(LOG_TAG, "mTotalGainData.length > resamplesize, length:" + gainData.length + " resample size:" + resamplesize);
                return cutdata;
            }
        }
    }

    // 获取结果信息
    public String getFileExtension() {
        // An empty string means no file has been opened; the decode task uses this to pick a
        // decoder.
        if (audioPath == null || audioPath.equals("")) {
            return "";
        }
        else {
            return FileUtils.getExtension(audioPath);
        }
    }

    public String getFileName() {
        if (audioPath == null || audioPath.equals("")) {
            return "";
        }
        else {
            return FileUtils.getFileName(audioPath);
        }
    }

    /**
     * Mode 1 length is frames times samples per frame over sample rate; 3000 frames of 1152
     * samples at 44100 Hz give 78367 ms. A sample rate of 0 gives 0.
     */
    public int getDurationMs() {
        if (sourceMode == 0) {
            return PlayerManager.getInstance().getDuration();
        }
        else if (audioFile != null) {
            double rate = 0;
            if (audioFile.getSampleRate() > 0) {
                rate = (audioFile.getSamplesPerFrame() * 1.0) / audioFile.getSampleRate();
            }
            return (int)(rate * audioFile.getNumFrames() * 1000);
        }
        else {
            return 0;
        }
    }

    public String getCurrentPath() {
        if (sourceMode == 0) {
            return PlayerManager.getInstance().getCurrentPath();
        }
        else {
            return audioPath;
        }
    }

    public int getSelectedDurationMs() {
        // The selected span; for example 60000 ms with rates 0.2 and 0.5 gives 18000.
        return (int)(getDurationMs() * (endRate - beginRate));
    }

    public int getSourceMode() {
        return sourceMode;
    }

    /**
     * Units differ by mode: total shorts received in mode 0, number of per-frame gains in mode 1.
     */
    public long getDataLength() {
        if (getSourceMode() == 0) {
            return sampleCount;
        }
        else if (gainData != null) {
            return gainData.length;
        }
        else {
            return 0;
        }
    }

    /**
     * Set by the parse task and used as the divisor in secondsToSampleIndex; until a parse runs it
     * holds 0.
     */
    private  int samplesPerFrame;

    // decode线程
    private class LocalAudioDecodeTask implements Runnable {
        /**
         * Set once the decoder reports that it is finished after a read returned no samples.
         */
        private boolean finished = false;

        public void run() {
            long beginTime = System.currentTimeMillis();
            handler.sendEmptyMessage(MSG_DECODE_START);
            Logger.info(LOG_TAG, "begin decode local audio, path:" + audioPath);

            short[] recvBuffer = new short[8192];

            // check if we can use the current decoder or not.
            // 1: check if current decoder can decode the format.
            if (decoder != null) {
                // Reuses the current decoder when one of its supported extensions matches the
                // file's extension, ignoring case; otherwise it is closed and a new one is made
                // for aac or mp3, and any other extension fails.
                String[] sp = decoder.getSupportedExtensions();
                boolean matchFormat = false;
                for (int i = 0; i < sp.length; i++) {
                    if (sp[i].equalsIgnoreCase(getFileExtension())) {
                        matchFormat = true;
                        Logger.debug(LOG_TAG, "useCurrentDecoder = true!");
                        break;
                    }
                }

                if (!matchFormat) {
                    decoder.close();
                    decoder = null;
                }
            }
            if (decoder == null) {
                if (getFileExtension().equalsIgnoreCase("aac")) {
                    decoder = new NativeAACDecoder();
                } else if (getFileExtension().equalsIgnoreCase("mp3")) {
                    decoder = new NativeMP3Decoder();
                } else {
                    handler.sendEmptyMessage(MSG_DECODE_FAILED);
                    Logger.error(LOG_TAG, "begin decode not support format");
                    return;
                }
            }
            // A negative result from open is treated as failure, with MSG_DECODE_FAILED posted.
            if (decoder.open(audioPath) < 0) {
                handler.sendEmptyMessage(MSG_DECODE_FAILED);
                Logger.error(LOG_TAG, "decode mp3, load file failed");
                return;
            }

            channels = decoder.getChannelCount();
            sampleRate = decoder.getSampleRate();
            bitrate = decoder.getStreamBitrate();
            durationSec = decoder.getTotalDuration();
            // Zero channels is treated as failure; this also keeps the later divisor 40 * channels
            // from being zero.
            if (channels == 0) {
                handler.sendEmptyMessage(MSG_DECODE_FAILED);
                Logger.error(LOG_TAG, "decode mp3, load file failed");
                return;
            }

            // 在片头增加wav文件头
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(getDecodeWavPath());
                // The header's sizes are estimated from the reported duration in seconds; 30 s at
                // 44100 Hz stereo gives 5292000 bytes. The header is not rewritten after the loop,
                // so its sizes stay the estimate.
                WavHeaderWriter.writeHeader(outputStream, durationSec * sampleRate * channels * 2, sampleRate, channels);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DECODE_FAILED);
                Logger.error(LOG_TAG, "decode mp3, create decode wav temp file failed");
                return;
            }

            // The loop ends on cancel, on finish, which posts MSG_DECODE_FINISHED, or on a write
            // failure; a cancel posts nothing.
            for (;;) {
                if (cancelled) {
                    Logger.info(LOG_TAG,"cancel");
                    break;
                }

                if (finished) {
                    Logger.debug(LOG_TAG, "finish decoding!");
                    handler.sendEmptyMessage(MSG_DECODE_FINISHED);

                    break;
                }

                // Zero samples does not by itself end the decode; the decoder is asked whether it
                // has finished.
                int readSize = decoder.readShortSamples(recvBuffer);
                if (readSize == 0) {
                    finished = decoder.isFinished();
                } else {
                    try {
                        outputStream.write(PcmConverter.shortsToBytes(recvBuffer, 0, readSize));
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_DECODE_FAILED);
                        break;
                    }

                    // Keeps one short per 40 interleaved frames, taken from the first channel;
                    // 8192 stereo shorts give step 80 and 102 kept values. A read shorter than one
                    // step gives an empty block, which onPcmData does not store.
                    blockCount = readSize/(40*channels);
                    short[] blockBuffer = new short[blockCount];
                    int blockBufferSize = blockBuffer.length;
                    int inputBlockSize = 40*channels;

                    for (int i = 0, idx = 0; i < blockBufferSize && idx < readSize; i++, idx = (i*inputBlockSize)) {
                        blockBuffer[i] = recvBuffer[idx];
                    }

                    // A null player marks decoder-fed data, so onPcmData leaves sourceMode
                    // unchanged.
                    onPcmData(null, blockBuffer);
                }
            }

            // The stream is flushed and closed after the loop, on cancel as well as on finish.
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            long endTime = System.currentTimeMillis();
            Logger.info(LOG_TAG, "finish decode local audio, cost time:" + (endTime - beginTime));
        }
    }

    private class LocalAudioParseTask implements Runnable {
        LocalAudioParseTask() {
        }
        public void run() {
            long beginTime = System.currentTimeMillis();
            Logger.debug(LOG_TAG, "begin parse local audio file");
            handler.sendEmptyMessage(MSG_DECODE_START);
            try {
                // computeWaveform runs before MSG_DECODE_FINISHED is posted, so gainData and the
                // format fields are set when the Handler sees it.
                audioFile = AudioFile.create(audioPath, null);
                sampleRate = audioFile.getSampleRate();
                channels = audioFile.getChannels();
                samplesPerFrame = audioFile.getSamplesPerFrame();

                computeWaveform();
                handler.sendEmptyMessage(MSG_DECODE_FINISHED);
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
                Logger.debug(LOG_TAG, "file not found exp");
                handler.sendEmptyMessage(MSG_DECODE_FAILED);
            } catch (java.io.IOException e) {
                handler.sendEmptyMessage(MSG_DECODE_FAILED);
                e.printStackTrace();
                Logger.debug(LOG_TAG, "IO exp");
            }

            long endTime = System.currentTimeMillis();
            Logger.debug(LOG_TAG, "end parse local audio file, cost time:" + (endTime - beginTime));
        }
    }

    public int secondsToSampleIndex(double seconds) {
        // Seconds to frame index, rounded half up; 2.5 s at 44100 Hz and 1152 samples per frame
        // gives 95.7 + 0.5, so 96.
        return (int)(1.0*seconds*sampleRate/(double)samplesPerFrame + 0.5);
    }

    public void startDecodeLocal(String path, Handler callerHandler) {
        // Both tasks ignore the interrupt flag. The decode task stops at cancelled, and join waits
        // for the previous task to end.
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
            cancelled = true;
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Old blocks are cleared before the new worker starts, so data from different files is
        // never mixed.
        synchronized (dataLock) {
            pcmBlocks.clear();
        }

        File srcFile = new File(path);
        // A missing file is only logged; the task itself fails later when the decoder cannot open
        // it.
        if (!srcFile.exists()) {
            Logger.error(LOG_TAG, "file not exist, :" + path);
        }
        audioPath = path;	//文件路径
        handler = callerHandler;	//消息句柄
        cancelled = false;
        decodeThread = new Thread(new LocalAudioDecodeTask());
        decodeThread.setName("decode local audio thread");
        decodeThread.start();
        // Mode 1 is set after start; the task's own onPcmData calls pass a null player, so they do
        // not change the mode.
        sourceMode = 1;
    }

    public void startParseLocal(String path, Handler callerHandler) {
        // Same handoff as startDecodeLocal, but the worker parses the file into gains and fills
        // gainData instead of the block list.
        if (decodeThread != null && decodeThread.isAlive()) {
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (dataLock) {
            pcmBlocks.clear();
        }

        File srcFile = new File(path);
        if (!srcFile.exists()) {
            Logger.error(LOG_TAG, "file not exist, :" + path);
        }
        audioPath = path;
        Logger.info(LOG_TAG, "local file path:" + audioPath);
        handler = callerHandler;

        cancelled = false;
        decodeThread = new Thread(new LocalAudioParseTask());
        decodeThread.setName("decode local audio thread");
        decodeThread.start();
        sourceMode = 1;
    }

    /**
     * After release the player no longer delivers data to this instance.
     */
    public void release() {
        Logger.debug(LOG_TAG, "release");
        reset();
        PlayerManager.getInstance().removePcmListener(this);
    }

    /**
     * Setting cancelled before join makes the decode loop exit, so the join can return; defaults
     * and data are restored only after that.
     */
    public void reset() {
        //1.先确定是否有子线程开启
        if (decodeThread != null && decodeThread.isAlive()) {
            cancelled = true;
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sourceMode = 0;
        beginRate = 0f;
        endRate = 1f;

        synchronized(dataLock) {
            pcmBlocks.clear();
            sampleCount = 0;
        }

        if (decoder != null) {
            decoder.close();
            decoder = null;
            Logger.debug(LOG_TAG, "decoder release");
        }
    }

    // 输出的mp3
    public void cutAndSave(final String savePath, final Handler handler) {
        // In mode 0 the player is asked for the mp3 form of its current source; in mode 1 the
        // opened file is used. The save runs on a new thread, so this returns at once.
        this.savePath = savePath;
        this.handler = handler;
        String srcPath;
        if (sourceMode == 0) {
            srcPath = PlayerManager.getInstance().getSourcePath("mp3");
        } else {
            srcPath = audioPath;
        }
        final String sourcePath = srcPath;
        Thread savethread = new Thread(new Runnable(){
            @Override
            public void run() {
                // A recording without an mp3 (the encoder's library could not load) is cut from its WAV.
                if (sourcePath == null && sourceMode == 0) {
                    cutWav(PlayerManager.getInstance().getCurrentPath(), savePath, handler);
                    return;
                }
                // Only mode 1 gets the frame-based retry after a failed cut; in mode 0 the error
                // already posted is the final result.
                if (!cutMp3(sourcePath, savePath, beginRate, endRate, handler)) {
                    if (sourceMode == 1) {
                        Logger.debug(LOG_TAG, "剪切铃声失败，重试一次，重试方法会导致mp3 tag 信息丢失");
                        saveEdited(savePath, handler);
                    }
                }
            }
        });
        savethread.start();
    }


    /**
     * Stored as given; read by the next save and by getSelectedDurationMs.
     */
    public void setBeginRate(float rate) {
        beginRate = rate;
    }

    public void setEndRate(float rate) {
        endRate = rate;
    }

    @Override
    public void onPcmData(AudioPlayer audioPlayer, short[] samples) {
        // A non-null player means live playback data, which switches the instance back to mode 0.
        if (audioPlayer != null) {
            sourceMode = 0;
        }
        synchronized(dataLock) {
            sampleCount += samples.length;
            if (pcmBlocks != null && samples.length > 0) {
                // The array is copied before it is stored, so a caller reusing its buffer cannot
                // change blocks already stored.
                pcmBlocks.add(samples.clone());
            }
        }
    }

    // 等待完成
    public void waitForThread() {
        // Sets cancelled, then waits for waitThread to end before returning.
        if (waitThread != null && waitThread.isAlive()) {
            cancelled = true;
            try {
                waitThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
