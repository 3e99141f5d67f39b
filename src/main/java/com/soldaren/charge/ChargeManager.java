package com.soldaren.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.ui.charge.ChargeTipDialog;
import com.soldaren.ui.charge.WhiteListExplainActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Charge events and setting a video as the charge "ring": the user picks the events in
 * ChargeTipDialog, the video is downloaded, and DuoChargeReceiver stores it so that it plays in
 * DuoChargeVideoActivity when the event comes.
 */
public class ChargeManager {
    /**
     * Charge events as bit flags, the same bits as ChargeRingtoneHelper's *_FLAG values; several
     * can be OR-ed together.
     */
    public static final int TYPE_CHARGE = 0x00000001;
    public static final int TYPE_UNCHARGE = 0x00000002;
    public static final int TYPE_BATTERY_OK = 0x00000004;
    public static final int TYPE_BATTERY_LOW = 0x00000008;

    /**
     * One event each, as the settings screen names them: power connected, disconnected, battery
     * back to normal ("full") and battery low.
     */
    public static final int CONNECT = TYPE_CHARGE;
    public static final int UNCONNECT = TYPE_UNCHARGE;
    public static final int FULL = TYPE_BATTERY_OK;
    public static final int LOW = TYPE_BATTERY_LOW;

    private final WeakReference<Activity> activityRef;

    public ChargeManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Shows how to keep the app alive in the background (the vendor's task-manager lock), so that
     * the charge sounds keep working.
     */
    public static void showChargeTutorial(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WhiteListExplainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sets the video of {@code ring} for the charge events the user picks. {@code listId} is the
     * list it was picked from, kept for the play statistics.
     */
    public void charge(RingData ring, String listId) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || ring == null) {
            return;
        }
        final String url = ring.getVideoUrl();
        new ChargeTipDialog(activity).setListener(types -> {
            StatisticsHelper.logRingAction(ring.rid, 28, "&from=" + listId + "&chargetype=" + types);
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show("无效视频");
                return;
            }
            if (url.startsWith("http")) {
                download(ring, listId, url, types);
            } else {
                save(ring, listId, url, types);
            }
        }).show();
    }

    /**
     * The video's file under the app's movies folder, named by the url's hash so that a second
     * pick of the same video reuses it; null without external storage.
     */
    private static String getDownloadPath(Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            return null;
        }
        String extension = FileUtils.getExtension(url);
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }
        return dir.getAbsolutePath() + File.separator + DeviceUtils.md5(url) + "." + extension;
    }

    private void download(RingData ring, String listId, String url, int types) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        final String path = getDownloadPath(activity, url);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show("视频下载失败");
            return;
        }
        if (new File(path).exists()) {
            save(ring, listId, path, types);
            return;
        }
        ToastUtils.show("正在下载视频…");
        FileDownloader.getImpl()
                .create(url)
                .setPath(path, false)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        save(ring, listId, path, types);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.show("视频下载出错");
                    }
                }).start();
    }

    /**
     * Stores the video for every picked event, with the log parameters DuoChargeReceiver sends
     * when it plays.
     */
    private void save(RingData ring, String listId, String path, int types) {
        Context context = activityRef.get();
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        String log = "&rid=" + ring.rid + "&from=" + listId;
        if ((types & TYPE_CHARGE) != 0) {
            PrefsUtils.putString(context, DuoChargeReceiver.PREF_KEY_CHARGE_LOG, log);
        }
        if ((types & TYPE_UNCHARGE) != 0) {
            PrefsUtils.putString(context, DuoChargeReceiver.PREF_KEY_UNCHARGE_LOG, log);
        }
        if ((types & TYPE_BATTERY_OK) != 0) {
            PrefsUtils.putString(context, DuoChargeReceiver.PREF_KEY_BATTERY_OK_LOG, log);
        }
        if ((types & TYPE_BATTERY_LOW) != 0) {
            PrefsUtils.putString(context, DuoChargeReceiver.PREF_KEY_BATTERY_LOW_LOG, log);
        }
        DuoChargeReceiver.setChargeRingtone(context, path, ring.name, types, true, (float) ring.getAspect());
        ToastUtils.show("充电视频设置成功，最长播放15秒");
    }
}
