package com.soldaren.ui.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.PlayerManager;
import com.soldaren.ringtone.kernel.Logger;

/**
 * Plays the video of the page that the player's video list has settled on. The video runs
 * muted and follows the ring that PlayerService plays: it plays while the ring plays, pauses
 * with it, and seeks with the player's seek bar. It only runs while the page is visible and the
 * screen resumed, and it tells PlayerService whether a video is being shown.
 */
class VideoPresenter {
    private static final String TAG = "VideoPresenter";

    interface RingProvider {
        RingData getRing(int position);
    }

    private final Context context;
    private RecyclerView recyclerView;
    private RingProvider ringProvider;
    private boolean userVisible;
    private boolean resumed = true;
    private int playPosition = RecyclerView.NO_POSITION;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private TextureView textureView;
    private View coverView;
    private String videoUrl;
    private boolean prepared;

    VideoPresenter(Context context) {
        this.context = context;
    }

    public void attachToRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int pos = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                        if (pos != RecyclerView.NO_POSITION && pos != playPosition) {
                            setPlayPosition(pos);
                        }
                    }
                }
            }
        });
    }

    public void setRingProvider(RingProvider provider) {
        ringProvider = provider;
    }

    public void setUserVisible(boolean visible) {
        userVisible = visible;
        refresh();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        refresh();
    }

    /** Shows the video of the item at position (the list has been scrolled or refilled). */
    public void setPlayPosition(int position) {
        playPosition = position;
        release();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
            // The item's views exist only after the next layout.
            recyclerView.post(this::refresh);
        }
    }

    /** The player was sought to this time (ms); the video goes to the same place in its loop. */
    public void updateProgress(long time) {
        if (mediaPlayer != null && prepared) {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.seekTo(duration > 0 ? (int) (time % duration) : (int) time);
        }
    }

    /** The ring's play state changed (2 playing, else not): the video follows it. */
    public void onPlayPositionChanged(int playState) {
        if (mediaPlayer != null && prepared) {
            if (playState == PlayerService.STATUS_PLAYING && canPlay()) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    private boolean canPlay() {
        return userVisible && resumed;
    }

    private void refresh() {
        if (!canPlay()) {
            release();
            return;
        }
        if (mediaPlayer != null || recyclerView == null || ringProvider == null) {
            return;
        }
        RingData ring = ringProvider.getRing(playPosition);
        RecyclerView.ViewHolder holder = playPosition == RecyclerView.NO_POSITION ? null
                : recyclerView.findViewHolderForAdapterPosition(playPosition);
        if (ring == null || holder == null || TextUtils.isEmpty(ring.getVideoUrl())) {
            return;
        }
        textureView = holder.itemView.findViewById(R.id.videoTexture);
        coverView = holder.itemView.findViewById(R.id.videoCover);
        if (textureView == null) {
            return;
        }
        videoUrl = ring.getVideoUrl();
        if (textureView.isAvailable()) {
            start(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                    if (canPlay() && mediaPlayer == null && videoUrl != null) {
                        start(st);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    release();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture st) {
                }
            });
        }
    }

    private void start(SurfaceTexture texture) {
        try {
            surface = new Surface(texture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(context, android.net.Uri.parse(videoUrl));
            mediaPlayer.setOnPreparedListener(mp -> onPrepared());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Logger.debug(TAG, "video error " + what + "/" + extra + ": " + videoUrl);
                release();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.debug(TAG, "cannot play " + videoUrl + ": " + e);
            release();
        }
    }

    private void onPrepared() {
        prepared = true;
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            service.setVideoPlaying(true);
            updateProgress(service.getCurrentPosition());
            onPlayPositionChanged(service.getPlayStatus());
        }
    }

    /** Stops and drops the video, and shows the item's cover again. */
    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                service.setVideoPlaying(false);
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        prepared = false;
        textureView = null;
        coverView = null;
        videoUrl = null;
    }
}
