package com.soldaren.player;

/**
 * A player of one audio file or URL at a time, used by PlayerService: SystemPlayer (the
 * platform's MediaPlayer) and MelnodexPlayer (the native decoders, which can play a file that is
 * still being downloaded). Positions and durations are in milliseconds.
 */
public abstract class AudioPlayer {

    /** Told when a ring has played to its end. */
    public interface PlayerListener {
        void onPlayComplete(AudioPlayer player);
    }

    /** Gets each block of decoded 16-bit PCM samples while a ring plays (waveform drawing). */
    public interface PcmListener {
        void onPcmData(AudioPlayer player, short[] samples);
    }

    /** Told when a player has gone idle (nothing loaded or playing). */
    public interface OnIdleListener {
        void onPlayerIdle(AudioPlayer player);
    }

    /** Told when a player's state (preparing, playing, paused, stopped) changes. */
    public interface OnStateChangedListener {
        void onPlayerStateChanged(AudioPlayer player);
    }

    /** Told when a player fails; what and extra as MediaPlayer reports them; true when handled. */
    public interface OnErrorListener {
        boolean onPlayerError(AudioPlayer player, int what, int extra);
    }

    protected volatile PlayerListener playerListener;

    /** The file or URL given to the last play, "" before the first. */
    protected volatile String path = "";

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public String getPath() {
        return path;
    }

    /** Starts playing the file or URL from its beginning; 0 when it started, else an error code. */
    public abstract int play(String path);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void seekTo(int milliseconds);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    /** The stream's bitrate in bits per second, 0 when unknown. */
    public abstract int getBitrate();

    /** Stops and frees what the player holds; a later play takes new resources. */
    public abstract void release();

    protected void notifyComplete() {
        PlayerListener listener = playerListener;
        if (listener != null) {
            listener.onPlayComplete(this);
        }
    }
}
