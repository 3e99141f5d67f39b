package com.soldaren.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads app packages (ad apps, partner apps, the app's update) in the background, each URL
 * once at a time, and then installs them: at once, or, for the start-screen ad, through the main
 * screen, which asks the user first (broadcast "install_apk_from_start_ad" with PackagePath and
 * PackageName).
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String CHANNEL_ID = "app_download";

    public static final String ACTION_INSTALL_FROM_START_AD = "install_apk_from_start_ad";

    /** How the download shows itself: in the notification bar, or only by toasts. */
    public enum NotifyMode {
        notifybar,
        toast
    }

    private static DownloadManager instance;

    private final Context context;
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private int nextNotificationId = 3100;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new DownloadManager(app != null ? app : context);
        }
        return instance;
    }

    /** Downloads the app with a notification and installs it when done. */
    public void startDownload(String url, String name) {
        startDownload(url, name, NotifyMode.notifybar, false);
    }

    /**
     * Downloads the app named name from url. With askBeforeInstall the finished package goes to
     * the main screen's install prompt; otherwise the system installer opens at once.
     */
    public void startDownload(final String url, final String name, final NotifyMode mode,
                              final boolean askBeforeInstall) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (!running.add(url)) {
            ToastUtils.show(name + " 正在下载中");
            return;
        }
        final String label = StringUtils.isEmpty(name) ? "应用" : name;
        final int notificationId = nextNotificationId++;
        if (mode == NotifyMode.notifybar) {
            showNotification(notificationId, label, "正在下载", true);
        } else {
            ToastUtils.show("开始下载" + label);
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File dir = downloadDir();
                dir.mkdirs();
                File apk = new File(dir, fileName(label, url));
                File part = new File(apk.getPath() + ".part");
                boolean ok = RingHttpRequest.downloadToFile(url, part.getPath(), false)
                        && part.length() > 0 && (!apk.exists() || apk.delete()) && part.renameTo(apk);
                running.remove(url);
                if (!ok) {
                    part.delete();
                    Logger.w(TAG, "download failed: " + url);
                    if (mode == NotifyMode.notifybar) {
                        showNotification(notificationId, label, "下载失败", false);
                    }
                    ToastUtils.show(label + " 下载失败");
                    return;
                }
                if (mode == NotifyMode.notifybar) {
                    showNotification(notificationId, label, "下载完成", false);
                }
                if (askBeforeInstall) {
                    Intent intent = new Intent(ACTION_INSTALL_FROM_START_AD);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("PackagePath", apk.getPath());
                    intent.putExtra("PackageName", label);
                    context.sendBroadcast(intent);
                } else {
                    CarrierUtils.installApk(apk.getPath());
                }
            }
        });
    }

    /** True when the app named name has been downloaded from url and not yet removed. */
    public boolean hasDownloaded(String url, String name) {
        return new File(downloadDir(), fileName(StringUtils.isEmpty(name) ? "应用" : name, url)).exists();
    }

    private File downloadDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir;
    }

    private static String fileName(String label, String url) {
        String base = label.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        return base + "_" + Integer.toHexString(url.hashCode()) + ".apk";
    }

    private void showNotification(int id, String title, String text, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(0, 0, true);
        }
        nm.notify(id, builder.build());
    }
}
