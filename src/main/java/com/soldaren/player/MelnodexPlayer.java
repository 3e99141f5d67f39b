package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.FileUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The player over the native decoders (NativeAACDecoder, NativeMP3Decoder) and an AudioTrack. A
 * decode thread reads the file block by block, so it can play a file that is still being
 * downloaded: when no data can be read yet it waits and reads again. Each decoded block also goes
 * to the PCM listeners. Only used when both native codecs loaded.
 */
public class MelnodexPlayer extends AudioPlayer {
    private static final String TAG = "MelnodexPlayer";

    /** Samples in each decoded block handed to the AudioTrack and the PCM listeners. */
    public static final int BLOCK_SAMPLES = 4096;

    // How long the decode thread waits for more downloaded data before reading again.
    private static final int WAIT_FOR_DATA_MS = 100;

    private final List<PcmListener> pcmListeners;
    private final Object decodeLock = new Object();

    private volatile AudioDecoder decoder;
    private AudioTrack track;
    private Thread decodeThread;
    private volatile boolean paused;
    private volatile boolean stopped = true;
    private int duration;
    private int bitrate;

    /** pcmListeners is read on every decoded block; pass a list that is safe to share. */
    public MelnodexPlayer(List<PcmListener> pcmListeners) {
        this.pcmListeners = pcmListeners;
    }

    @Override
    public synchronized int play(String path) {
        stop();
        this.path = path == null ? "" : path;
        AudioDecoder newDecoder = createDecoder(this.path);
        if (newDecoder == null) {
            Logger.error(TAG, "no decoder for " + this.path);
            return -1;
        }
        if (newDecoder.open(this.path) < 0 || newDecoder.getChannelCount() <= 0
                || newDecoder.getSampleRate() <= 0) {
            Logger.error(TAG, "decoder cannot open " + this.path);
            newDecoder.close();
            return -2;
        }
        int channelConfig = newDecoder.getChannelCount() == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuffer = AudioTrack.getMinBufferSize(newDecoder.getSampleRate(), channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            newDecoder.close();
            return -3;
        }
        decoder = newDecoder;
        duration = decoder.getTotalDuration() * 1000;
        bitrate = decoder.getStreamBitrate();
        track = new AudioTrack(AudioManager.STREAM_MUSIC, decoder.getSampleRate(), channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer * 2, BLOCK_SAMPLES * 2),
                AudioTrack.MODE_STREAM);
        paused = false;
        stopped = false;
        track.play();
        decodeThread = new Thread(new DecodeTask(decoder, track), "melnodex player decode");
        decodeThread.start();
        return 0;
    }

    /** The decoder whose extensions include the file's, or null. */
    private static AudioDecoder createDecoder(String path) {
        String ext = FileUtils.getExtension(path).toLowerCase();
        for (String supported : NativeAACDecoder.supportedExtensions) {
            if (supported.equals(ext)) {
                return new NativeAACDecoder();
            }
        }
        for (String supported : NativeMP3Decoder.supportedExtensions) {
            if (supported.equals(ext)) {
                return new NativeMP3Decoder();
            }
        }
        return null;
    }

    private class DecodeTask implements Runnable {
        private final AudioDecoder decoder;
        private final AudioTrack track;

        DecodeTask(AudioDecoder decoder, AudioTrack track) {
            this.decoder = decoder;
            this.track = track;
        }

        @Override
        public void run() {
            short[] block = new short[BLOCK_SAMPLES];
            boolean completed = false;
            try {
                while (!stopped) {
                    if (paused) {
                        sleep(WAIT_FOR_DATA_MS);
                        continue;
                    }
                    int read;
                    synchronized (decodeLock) {
                        read = decoder.readShortSamples(block);
                    }
                    if (read > 0) {
                        track.write(block, 0, read);
                        short[] samples = Arrays.copyOf(block, read);
                        for (PcmListener listener : pcmListeners) {
                            listener.onPcmData(MelnodexPlayer.this, samples);
                        }
                    } else if (decoder.isFinished()) {
                        completed = true;
                        break;
                    } else {
                        // The downloaded part is used up; wait for more data.
                        sleep(WAIT_FOR_DATA_MS);
                    }
                }
            } finally {
                synchronized (decodeLock) {
                    decoder.close();
                }
            }
            if (completed && !stopped) {
                notifyComplete();
            }
        }

        private void sleep(int ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public synchronized void pause() {
        paused = true;
        if (track != null) {
            track.pause();
        }
    }

    @Override
    public synchronized void resume() {
        if (track != null && !stopped) {
            track.play();
        }
        paused = false;
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        Thread thread = decodeThread;
        decodeThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (track != null) {
            track.pause();
            track.flush();
            track.release();
            track = null;
        }
        decoder = null;
    }

    @Override
    public synchronized void seekTo(int milliseconds) {
        if (decoder != null && !stopped) {
            synchronized (decodeLock) {
                decoder.seek(milliseconds);
            }
            if (track != null) {
                track.flush();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        AudioDecoder current = decoder;
        if (current == null) {
            return 0;
        }
        synchronized (decodeLock) {
            return current.getPosition();
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public void release() {
        stop();
    }
}
