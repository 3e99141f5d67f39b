package com.soldaren.ui.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ui.utils.WallpaperSettingDialog;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SimpleSurfaceTextureListener;
import com.soldaren.wallpaper.util.WallpaperUtil;
import com.umeng.umzid.pro.VideoPlayPagerAdapter;
import com.soldaren.ringtone.kernel.Logger;

/**
 * Plays the current page's video on the video pager: one player and one texture view, moved to
 * the page that is played. A tap pauses and resumes; leaving the screen pauses.
 */
class VideoPlayer {
    private static final String TAG = "VideoPlayer";

    private final Activity activity;
    private final CustomTextureView textureView;
    private AliPlayer player;
    private Surface surface;
    private VideoPlayPagerAdapter.VideoPageHolder holder;
    private RingData current;
    private String from = "";
    private boolean prepared;
    /** Paused by a tap; stays paused when the screen comes back. */
    private boolean pausedByUser;
    private boolean screenPaused;

    VideoPlayer(Activity activity) {
        this.activity = activity;
        textureView = new CustomTextureView(activity);
        textureView.setSurfaceTextureListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                super.onSurfaceTextureAvailable(texture, width, height);
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return super.onSurfaceTextureDestroyed(texture);
            }
        });
    }

    /** The list the videos come from, for the log. */
    void setFrom(String from) {
        this.from = from == null ? "" : from;
    }

    private void ensurePlayer() {
        if (player != null) {
            return;
        }
        player = AliPlayerFactory.createAliPlayer(activity);
        player.setLoop(true);
        player.enableHardwareDecoder(true);
        player.setOnPreparedListener(() -> {
            prepared = true;
            if (!pausedByUser && !screenPaused) {
                player.start();
            }
        });
        player.setOnRenderingStartListener(() -> {
            if (holder != null) {
                holder.setCoverVisible(false);
            }
        });
        player.setOnErrorListener(error -> Logger.debug(TAG, "play error: " + error.getMsg()));
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    /** Plays {@code data} on the page {@code holder}. */
    void play(RingData data, VideoPlayPagerAdapter.VideoPageHolder holder) {
        stop();
        this.holder = holder;
        this.current = data;
        pausedByUser = false;
        FrameLayout container = holder.getVideoContainer();
        textureView.setAspect(data.getAspect());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        container.addView(textureView, 0, params);
        holder.setCoverVisible(true);
        holder.setPlayIconVisible(false);

        ensurePlayer();
        UrlSource source = new UrlSource();
        source.setUri(data instanceof MakeRingData ? data.localPath : data.getVideoUrl());
        player.setDataSource(source);
        player.prepare();
        Logger.debug(TAG, "play " + data.rid + " from " + from);
    }

    /** Stops the video and takes its view off the page. */
    void stop() {
        if (player != null) {
            player.stop();
        }
        prepared = false;
        if (textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        if (holder != null) {
            holder.setCoverVisible(true);
            holder.setPlayIconVisible(false);
        }
        holder = null;
        current = null;
    }

    /** A tap on the video: pause, or go on. */
    void onVideoClick() {
        if (player == null || !prepared) {
            return;
        }
        pausedByUser = !pausedByUser;
        if (pausedByUser) {
            player.pause();
        } else {
            player.start();
        }
        if (holder != null) {
            holder.setPlayIconVisible(pausedByUser);
        }
    }

    /** The screen left the foreground. */
    void pause() {
        screenPaused = true;
        if (player != null) {
            player.pause();
        }
    }

    /** The screen is back; a video the user paused stays paused. */
    void resume() {
        screenPaused = false;
        if (player != null && prepared && !pausedByUser) {
            player.start();
        }
    }

    /** The screen is closing. */
    void onFinish() {
        stop();
    }

    void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The screen turned or changed size: measure the video again. */
    void onConfigurationChanged() {
        textureView.requestLayout();
    }

    /** Length in milliseconds of {@code data} when it is the video playing, else 0. */
    long getDuration(RingData data) {
        if (player == null || data == null || data != current) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * The live wallpaper's mode: true plays all saved wallpaper videos in turn, false repeats the
     * one set.
     */
    void setAutoMode(boolean auto) {
        WallpaperUtil.saveString(activity, WallpaperUtil.KEY_VIDEO_MODE,
                auto ? WallpaperSettingDialog.MODE_AUTO : WallpaperSettingDialog.MODE_SINGLE);
    }
}
