package com.soldaren.ui.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.StoragePaths;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.util.WallpaperUtil;

import java.lang.ref.WeakReference;

/**
 * Makes a video the live wallpaper: asks for storage, downloads the video into the wallpaper
 * folder (reusing a file already there), stores it for LiveWallpaperService and, when our
 * wallpaper is not in use yet, opens the system page that sets it. Every step is reported to the
 * DownloadCallback.
 */
public class WallpaperDownloader {
    private DownloadCallback callback;
    private BaseDownloadTask task;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /** The steps and the outcome of downloadAndSet; called on the main thread. */
    public interface DownloadCallback {
        /** Downloaded share, 0..1. */
        void onProgress(float progress);

        void onDownloadStart();

        /** The video is there and is being made the wallpaper. */
        void onWallpaperSetting();

        /** The work is over (set or not); the progress can go. */
        void onComplete();

        /** The video is the wallpaper now. */
        void onWallpaperSet();

        void onPermissionDenied();

        void onError(String msg);
    }

    public WallpaperDownloader setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The wallpaper folder's file for {@code url}, named by the url's hash. */
    private static String getVideoPath(String url) {
        return StoragePaths.getDir(17) + DeviceUtils.md5(url) + ".mp4";
    }

    public void downloadAndSet(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError("视频地址无效");
            }
            return;
        }
        activityRef = new WeakReference<>(activity);
        PermissionHelper.requestStorage(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                download(url);
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
            }

            @Override
            public String getRationale() {
                return "设置壁纸需要使用存储权限保存视频文件，请您授予该权限";
            }

            @Override
            public String getDeniedMessage() {
                return "设置壁纸失败，需要开启(存储)权限";
            }
        });
    }

    private void download(String url) {
        final String path = getVideoPath(url);
        if (FileUtils2.isFileExists(path)) {
            setWallpaper(path);
            return;
        }
        if (task != null) {
            task.pause();
        }
        if (callback != null) {
            callback.onDownloadStart();
        }
        task = FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                        if (callback != null && totalBytes > 0) {
                            callback.onProgress(soFarBytes / (float) totalBytes);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask t) {
                        setWallpaper(path);
                    }

                    @Override
                    protected void error(BaseDownloadTask t, Throwable e) {
                        if (callback != null) {
                            callback.onError("视频下载失败");
                        }
                    }
                });
        task.start();
    }

    private void setWallpaper(String path) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (callback != null) {
            callback.onWallpaperSetting();
        }
        WallpaperUtil.saveString(activity, WallpaperUtil.KEY_VIDEO_PATH, path);
        String service = LiveWallpaperService.class.getName();
        if (WallpaperUtil.isWallpaperRunning(activity, service)) {
            // The running wallpaper picks the new video up the next time it is shown.
            if (callback != null) {
                callback.onComplete();
                callback.onWallpaperSet();
            }
        } else {
            WallpaperUtil.openLiveWallpaperChooser(activity, activity.getPackageName(), service);
        }
    }

    /** Passes on the system page's answer to the question openLiveWallpaperChooser asked. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != WallpaperUtil.REQUEST_SET_WALLPAPER || callback == null) {
            return;
        }
        Activity activity = activityRef.get();
        callback.onComplete();
        if (activity != null && WallpaperUtil.isWallpaperRunning(activity, LiveWallpaperService.class.getName())) {
            callback.onWallpaperSet();
        } else {
            callback.onError("壁纸未设置");
        }
    }

    /** Stops a download in progress; nothing is reported afterwards. */
    public void release() {
        if (task != null) {
            task.pause();
            task = null;
        }
        callback = null;
    }
}
