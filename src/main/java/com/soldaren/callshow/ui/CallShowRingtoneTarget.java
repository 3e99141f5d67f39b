package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.soldaren.callshow.CallShowManager;

/**
 * What the call show shows while a call rings: the video set for the caller, looping, with its
 * own sound as the ringtone. The call show settings name this class as the target of their videos.
 */
public class CallShowRingtoneTarget extends CallShowContent implements TextureView.SurfaceTextureListener {
    private final CustomTextureView textureView;
    private MediaPlayer player;
    private String path;
    private Surface surface;

    public CallShowRingtoneTarget(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        textureView = new CustomTextureView(context);
        textureView.setSurfaceTextureListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(textureView, params);
    }

    /**
     * Shows the video set for calls from {@code phone} on SIM {@code sim}; false when none is set.
     */
    @Override
    public boolean show(String phone, int sim) {
        path = CallShowManager.getVideoPath(getContext(), phone, sim);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        startIfReady();
        return true;
    }

    /** Stops the video and frees the player. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void startIfReady() {
        if (surface == null || TextUtils.isEmpty(path) || player != null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setLooping(true);
            player.setDataSource(path);
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (width > 0 && height > 0) {
                    textureView.setAspect((double) height / width);
                }
            });
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        startIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
