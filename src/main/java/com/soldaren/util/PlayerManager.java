package com.soldaren.util;

import com.aliyun.player.IPlayer;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.player.AudioPlayer;
import com.soldaren.player.MelnodexPlayer;
import com.soldaren.player.PlayerService;
import com.soldaren.player.RecordPlayer;
import com.soldaren.player.SystemPlayer;
import com.soldaren.util.widget.CustomTextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the running PlayerService (set by the main screen once it is bound) and the two players
 * the service plays with: the system player and the native-decoder player, made on first use.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private final List<AudioPlayer.PcmListener> pcmListeners = new CopyOnWriteArrayList<>();
    private volatile PlayerService playerService;
    private SystemPlayer systemPlayer;
    private MelnodexPlayer melnodexPlayer;
    private volatile CustomTextureView videoTextureView;
    private volatile IPlayer.OnRenderingStartListener renderingStartListener;
    private volatile RecordPlayer recording;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The bound player service, or null while none is bound. */
    public PlayerService getPlayerService() {
        return playerService;
    }

    public PlayerService getService() {
        return getPlayerService();
    }

    public void setPlayerService(PlayerService service) {
        this.playerService = service;
    }

    public synchronized AudioPlayer getSystemPlayer() {
        if (systemPlayer == null) {
            systemPlayer = new SystemPlayer();
        }
        return systemPlayer;
    }

    public synchronized AudioPlayer getMelnodexPlayer() {
        if (melnodexPlayer == null) {
            melnodexPlayer = new MelnodexPlayer(pcmListeners);
        }
        return melnodexPlayer;
    }

    /** Stops playback, if a service is bound. */
    public void stop() {
        PlayerService service = playerService;
        if (service != null) {
            service.stopPlay();
        }
    }

    /**
     * Frees what both players hold (MediaPlayer, AudioTrack, decoder). The player objects and
     * their listeners stay, and take new resources when they play again.
     */
    public synchronized void release() {
        if (systemPlayer != null) {
            systemPlayer.release();
        }
        if (melnodexPlayer != null) {
            melnodexPlayer.release();
        }
    }

    /** The listener gets the PCM blocks that the native-decoder player decodes. */
    public void addPcmListener(AudioPlayer.PcmListener listener) {
        if (!pcmListeners.contains(listener)) {
            pcmListeners.add(listener);
        }
    }

    public void removePcmListener(AudioPlayer.PcmListener listener) {
        pcmListeners.remove(listener);
    }

    /**
     * The ring maker's recording while one is kept (set by RecordPlayer, null when discarded): it
     * is then the source that getBlockBufferSize, getCurrentPath, getDuration and getSourcePath
     * describe, as the ring editor reads them.
     */
    public void setRecording(RecordPlayer recorder) {
        this.recording = recorder;
    }

    /** Hands a block of PCM samples from a source other than the two players to the PCM listeners. */
    public void dispatchPcm(AudioPlayer player, short[] samples) {
        for (AudioPlayer.PcmListener listener : pcmListeners) {
            listener.onPcmData(player, samples);
        }
    }

    /** Samples in each PCM block that the PCM listeners get. */
    public int getBlockBufferSize() {
        RecordPlayer recorder = recording;
        return recorder != null ? RecordPlayer.BLOCK_SAMPLES : MelnodexPlayer.BLOCK_SAMPLES;
    }

    /** The file of the ring being played (or of the recording), "" when there is none. */
    public String getCurrentPath() {
        RecordPlayer recorder = recording;
        if (recorder != null) {
            return recorder.getWavPath();
        }
        RingCacheData cache = currentCache();
        return cache == null || cache.getSongPath() == null ? "" : cache.getSongPath();
    }

    /** The duration of the ring being played (or of the recording) in ms, 0 when there is none. */
    public int getDuration() {
        RecordPlayer recorder = recording;
        if (recorder != null) {
            return recorder.getDuration();
        }
        PlayerService service = playerService;
        return service == null ? 0 : service.getDuration();
    }

    /** The file of the ring being played if it is in the given format, else null. */
    public String getSourcePath(String format) {
        RecordPlayer recorder = recording;
        if (recorder != null) {
            return "mp3".equalsIgnoreCase(format) ? recorder.getMp3Path() : null;
        }
        RingCacheData cache = currentCache();
        if (cache == null || cache.format == null || !cache.format.equalsIgnoreCase(format)) {
            return null;
        }
        return cache.getSongPath();
    }

    private RingCacheData currentCache() {
        PlayerService service = playerService;
        return service == null ? null : service.getCurrentCache();
    }

    /**
     * The view that shows ring videos in lists (the shared list video player's texture): a video
     * player draws the current ring's video into it.
     */
    public void setTextureView(CustomTextureView textureView) {
        this.videoTextureView = textureView;
    }

    /** The list video texture, or null while no list video view exists. */
    public CustomTextureView getTextureView() {
        return videoTextureView;
    }

    /** Told when the first frame of a ring video is drawn (the list hides the cover then). */
    public void setRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        this.renderingStartListener = listener;
    }

    public IPlayer.OnRenderingStartListener getRenderingStartListener() {
        return renderingStartListener;
    }
}
