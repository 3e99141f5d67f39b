package com.soldaren.util;

import com.aliyun.player.IPlayer;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.player.AudioPlayer;
import com.soldaren.player.MelnodexPlayer;
import com.soldaren.player.PlayerService;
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

    /** Samples in each PCM block that the PCM listeners get. */
    public int getBlockBufferSize() {
        return MelnodexPlayer.BLOCK_SAMPLES;
    }

    /** The file of the ring being played, "" when there is none. */
    public String getCurrentPath() {
        RingCacheData cache = currentCache();
        return cache == null || cache.getSongPath() == null ? "" : cache.getSongPath();
    }

    /** The duration of the ring being played in milliseconds, 0 when there is none. */
    public int getDuration() {
        PlayerService service = playerService;
        return service == null ? 0 : service.getDuration();
    }

    /** The file of the ring being played if it is in the given format, else null. */
    public String getSourcePath(String format) {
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
