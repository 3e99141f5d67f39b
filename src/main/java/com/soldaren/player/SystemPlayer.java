package com.soldaren.player;

import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.soldaren.ringtone.kernel.Logger;

import java.io.IOException;

/**
 * The player over the platform's MediaPlayer. A local file is prepared at once, so its duration is
 * known when play returns; a URL is prepared in the background and starts when ready. Create and
 * use it on a thread with a Looper (the main thread), which gets the MediaPlayer's callbacks.
 */
public class SystemPlayer extends AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "SystemPlayer";

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    // Whether playback should run once preparing ends; pause before then clears it.
    private boolean startWhenPrepared;
    private int bitrate;

    @Override
    public synchronized int play(String path) {
        this.path = path == null ? "" : path;
        prepared = false;
        startWhenPrepared = true;
        bitrate = 0;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setDataSource(this.path);
            if (isRemote(this.path)) {
                mediaPlayer.prepareAsync();
            } else {
                bitrate = readBitrate(this.path);
                mediaPlayer.prepare();
                onPrepared(mediaPlayer);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "play failed: " + this.path + ", " + e);
            mediaPlayer.reset();
            return -1;
        }
    }

    private static boolean isRemote(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /** The bitrate the file declares, 0 when it declares none. */
    private static int readBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Logger.warn(TAG, "release retriever: " + e);
            }
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startWhenPrepared) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Not handled here, so MediaPlayer goes on to onCompletion and the service moves on.
        Logger.error(TAG, "play error " + what + "/" + extra + ": " + path);
        synchronized (this) {
            prepared = false;
        }
        return false;
    }

    @Override
    public synchronized void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public synchronized void resume() {
        startWhenPrepared = true;
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public synchronized void stop() {
        startWhenPrepared = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public synchronized void seekTo(int milliseconds) {
        if (prepared) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    @Override
    public synchronized int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public synchronized int getDuration() {
        return prepared ? Math.max(mediaPlayer.getDuration(), 0) : 0;
    }

    @Override
    public synchronized int getBitrate() {
        return bitrate;
    }

    @Override
    public synchronized void release() {
        prepared = false;
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
