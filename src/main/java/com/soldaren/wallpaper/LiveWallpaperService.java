package com.soldaren.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.soldaren.util.StoragePaths;
import com.soldaren.wallpaper.util.WallpaperUtil;
import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video live wallpaper: plays the video set under "wp_data" on the home screen, over and over
 * (single mode), or all saved wallpaper videos one after another (auto mode). It plays while the
 * wallpaper is visible and stops when it is hidden.
 */
public class LiveWallpaperService extends WallpaperService {
    private static final String TAG = "LiveWallpaperService";
    private static final String MODE_AUTO = "wp_video_mode_auto";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {
        private MediaPlayer player;
        private SurfaceHolder holder;
        private String currentPath;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                play();
            } else {
                stop();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            stop();
            this.holder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            stop();
            super.onDestroy();
        }

        private boolean isAutoMode() {
            return MODE_AUTO.equals(WallpaperUtil.getString(LiveWallpaperService.this, WallpaperUtil.KEY_VIDEO_MODE));
        }

        /** The set video, or in auto mode the saved video after the one just played. */
        private String nextPath() {
            String set = WallpaperUtil.getString(LiveWallpaperService.this, WallpaperUtil.KEY_VIDEO_PATH);
            if (!isAutoMode() || currentPath == null) {
                return set;
            }
            File[] files = new File(StoragePaths.getDir(17)).listFiles((dir, name) -> name.endsWith(".mp4"));
            if (files == null || files.length == 0) {
                return set;
            }
            List<File> videos = new ArrayList<>(Arrays.asList(files));
            videos.sort((a, b) -> a.getName().compareTo(b.getName()));
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getAbsolutePath().equals(currentPath)) {
                    return videos.get((i + 1) % videos.size()).getAbsolutePath();
                }
            }
            return videos.get(0).getAbsolutePath();
        }

        private void play() {
            if (holder == null || player != null) {
                return;
            }
            String path = nextPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                Logger.debug(TAG, "no wallpaper video: " + path);
                return;
            }
            currentPath = path;
            try {
                player = new MediaPlayer();
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                boolean auto = isAutoMode();
                player.setLooping(!auto);
                float volume = WallpaperUtil.isVoiceOff(LiveWallpaperService.this) ? 0f : 1f;
                player.setVolume(volume, volume);
                player.setOnCompletionListener(mp -> {
                    stop();
                    play();
                });
                player.setOnErrorListener((mp, what, extra) -> {
                    Logger.debug(TAG, "wallpaper video error " + what + "/" + extra + ": " + currentPath);
                    stop();
                    return true;
                });
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (Exception e) {
                Logger.logException(e);
                stop();
            }
        }

        private void stop() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
