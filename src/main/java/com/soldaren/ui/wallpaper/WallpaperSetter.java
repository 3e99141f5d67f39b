/*
 * Sets a downloaded video as the live wallpaper: setWallpaper asks for storage permission,
 * prepareWallpaper reuses a cached file or downloads it, and applyWallpaper records the path and
 * either opens the live-wallpaper chooser or reports the wallpaper ready. settingInProgress blocks
 * a second request until the flow ends through an error, the ready callback or onActivityResult.
 * release marks the setter cancelled, so pending steps return early, and pauses any download.
 * Progress and outcome go to the optional callback, which setCallback must set before
 * setWallpaper.
 */
package com.soldaren.ui.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.util.WallpaperUtil;

public class WallpaperSetter {

    /**
     * Typical order: onDownloadStart, onDownloadProgress values from 0 to 1, onSettingStart,
     * onHideLoading, then onReadyToSet or onError.
     */
    public interface WallpaperSetCallback {
        void onError(String message);

        void onReadyToSet();

        void onDownloadProgress(float percent); //0~1

        void onHideLoading();

        void onDownloadStart();

        void onPermissionDenied();

        void onSettingStart();  //壁纸开始设置
    }

    private WallpaperSetCallback callback;
    /**
     * File names are appended to this directory string directly.
     */
    private static final String CACHE_DIR = StoragePaths.getDir(18);
    private Context context;
    /**
     * Stays true while the chooser is open and is cleared in onActivityResult.
     */
    private boolean settingInProgress;
    private boolean cancelled;
    /**
     * Kept only so release can pause the running download.
     */
    private BaseDownloadTask downloadTask;

    private void applyWallpaper(String filePath) {
        if (cancelled) {
            return;
        }
        if (callback != null) {
            callback.onSettingStart();
        }
        // Reached only if setWallpaper was never called; the busy flag is cleared so a retry is
        // possible.
        if (context == null) {
            if (callback != null) {
                callback.onError("壁纸设置失败");
            }
            settingInProgress = false;
            return;
        }
        if (callback != null) {
            callback.onHideLoading();
        }
        WallpaperUtil.saveString(context, "wp_data", filePath);
        boolean isRunning = WallpaperUtil.isWallpaperRunning(context, LiveWallpaperService.class.getName());
        // The cast requires setWallpaper to have been given an Activity; the busy flag stays set
        // until the chooser returns.
        if (!isRunning) {
            WallpaperUtil.openLiveWallpaperChooser((Activity) context, context.getPackageName(), LiveWallpaperService.class.getName());
        } else {
            if (callback != null) {
                callback.onReadyToSet();
            }
            settingInProgress = false;
        }
    }

    private void prepareWallpaper(@NonNull final String url) {
        if (cancelled) {
            return;
        }
        if (settingInProgress) {
            // 防止壁纸设置中重复设置弹窗
            if (callback != null) {
                callback.onError("壁纸设置中");
            }
            return;
        }
        settingInProgress = true;
        // The MD5 of the URL makes the file name stable, so the same URL reuses one cached
        // wallpaper_<md5>.mp4.
        final String key = "wallpaper_" + DeviceUtils.md5(url);
        final String path = CACHE_DIR + key + ".mp4";
        if (FileUtils.isFileExists(path)) {
            applyWallpaper(path);
        } else {
            downloadVideo(url, path);
        }
    }

    private void downloadVideo(@NonNull String url, @NonNull final String savePath) {
        if (cancelled) {
            return;
        }
        // false makes savePath the target file rather than a directory.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(savePath, false);
        downloadTask = task;
        // Limits progress callbacks to 300 and speed updates to one every 400 ms.
        task.setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // applyWallpaper checks cancelled itself, so a download finishing after release
                // does nothing.
                applyWallpaper(savePath);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                if (callback != null) {
                    callback.onError("视频下载出错");
                }
                settingInProgress = false;
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // An unknown total of 0 would make the division give NaN or infinity.
                if (totalBytes == 0) {
                    return;
                }
                if (callback != null) {
                    // Example: 512 of 2048 bytes gives 0.25.
                    float percent = soFarBytes / (float) (totalBytes * 1.0);
                    callback.onDownloadProgress(percent);
                }
            }
        }).start();
        if (callback != null) {
            callback.onDownloadStart();
        }
    }

    /**
     * For request code 101, the wallpaper counts as set only if the live wallpaper service is now
     * running.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 101) {
            settingInProgress = false;
            if (WallpaperUtil.isWallpaperRunning(context, LiveWallpaperService.class.getName())) {
                if (callback != null) {
                    callback.onReadyToSet();
                }
            } else {
                if (callback != null) {
                    callback.onError("壁纸设置失败");
                }
            }
        }
    }

    /**
     * After this, callbacks are dropped and pending steps stop; setWallpaper clears cancelled
     * again, but setCallback is needed to receive events.
     */
    public void release() {
        callback = null;
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask = null;
        }
    }

    public void setWallpaper(@NonNull final Context context, final String url) {
        // A null URL is ignored without notifying the callback.
        if (url == null) {
            return;
        }
        this.context = context;
        cancelled = false;
        PermissionUtil.requestStoragePermission(context, new PermissionUtil.EmptyPermissionCallback() {
            @Override
            public void onCanceled() {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
            }

            @Override
            public void onGranted() {
                prepareWallpaper(url);
            }

            @Override
            public String getMessage() {
                return "设置动态壁纸需要(存储)权限保存视频文件，请您授予该权限";
            }
        });
    }

    public WallpaperSetter setCallback(WallpaperSetCallback callback) {
        this.callback = callback;
        return this;
    }
}
