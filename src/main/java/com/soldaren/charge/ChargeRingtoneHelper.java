/*
 * Lets the user pick, in a tip dialog, which of four events (the flag constants) should play a
 * given ringtone, makes the sound available as a local file, and hands it to DuoChargeReceiver.
 * showChargeDialog stores the dialog's choice in fields, then either downloads an http url to a
 * cached file or uses the value as a local path. Both routes end in setChargeRingtone, which
 * records a log string per chosen event and reports through the callback or a toast. The Context
 * is held weakly, with the application context as fallback where a context is still needed.
 */
package com.soldaren.charge;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.charge.ChargeTipDialog;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChargeRingtoneHelper {
    private static final String LOG_TAG = "ChargeRingtoneHelper";
    /**
     * A weak reference does not keep the context alive; each use falls back to
     * RingDDApp.getContext(), except showChargeDialog, which gives up.
     */
    private WeakReference<Context> contextRef;
    private ChargeCallback callback;
    /**
     * Bit set built from the flag constants; e.g. 0x5 is CHARGE_FLAG and BATTERY_OK_FLAG, so
     * setChargeRingtone writes both of those log preferences.
     */
    private int chargeType = 0;
    /**
     * ringId, ringName and from hold the last dialog choice and are read later by
     * setChargeRingtone, after any download finishes.
     */
    private String ringId = "";
    private String ringName = "";
    private String from = "";

    /**
     * Each flag is a distinct single bit, so they can be OR-ed into chargeType and tested with a
     * bitwise AND.
     */
    public static int CHARGE_FLAG = 0x00000001;
    public static int UNCHARGE_FLAG = 0x00000002;
    public static int BATTERY_OK_FLAG = 0x00000004;
    public static int BATTERY_LOW_FLAG = 0x00000008;

    public ChargeRingtoneHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private void setChargeRingtone(String path) {
        Context context = contextRef.get();
        if (context == null) {
            context = RingDDApp.getContext();
        }
        // The same rid/from string goes under each key whose flag is set; keys whose flag is clear
        // keep their previous value.
        String log = "&rid=" + ringId + "&from=" + from ;
        if ((chargeType & CHARGE_FLAG) != 0) {
            PrefsUtils.putString(RingDDApp.getContext(), DuoChargeReceiver.PREF_KEY_CHARGE_LOG, log);
        }

        if ((chargeType & UNCHARGE_FLAG) != 0) {
            PrefsUtils.putString(RingDDApp.getContext(), DuoChargeReceiver.PREF_KEY_UNCHARGE_LOG, log);
        }

        if ((chargeType & BATTERY_OK_FLAG) != 0) {
            PrefsUtils.putString(RingDDApp.getContext(), DuoChargeReceiver.PREF_KEY_BATTERY_OK_LOG, log);
        }

        if ((chargeType & BATTERY_LOW_FLAG) != 0) {
            PrefsUtils.putString(RingDDApp.getContext(), DuoChargeReceiver.PREF_KEY_BATTERY_LOW_LOG, log);
        }

        DuoChargeReceiver.setChargeRingtone(context, path, ringName, chargeType, false, 0f);
        showSuccess();
    }

    /**
     * Names the file after the MD5 of the url, so the same url always maps to the same file and
     * downloadRingtone can reuse it; e.g. if the extension helper yields "ogg" the path is
     * <Ringtones dir>/<md5>.ogg, and an empty extension gives ".mp3".
     */
    private String getDownloadPath(String url) {
        String extension = FileUtils.getExtension(url);
        Logger.debug(LOG_TAG, "getDownloadPath: extension = " + extension);
        if (extension.isEmpty()) {
            extension = "mp3";
        }

        Context context = contextRef.get();
        if (context == null) {
            context = RingDDApp.getContext();
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        // getExternalFilesDir returns null when shared storage is unavailable; downloadRingtone
        // then reports a failure.
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator + DeviceUtils.md5(url) + "." + extension;
    }

    /**
     * A registered callback replaces the toast entirely.
     */
    private void showError(String error) {
        if (callback != null) {
            callback.onError(error);
        } else {
            ToastUtils.show(error);
        }
    }

    private void showSuccess() {
        if (callback != null) {
            callback.onSuccess();
        } else {
            ToastUtils.show("充电提示音设置成功，最长播放15秒");
        }
    }

    public void showChargeDialog(String url, String rid, String name, String from) {
        Context context = contextRef.get();
        // Without a live context no dialog can be shown, so the call is dropped with no error
        // reported.
        if (context == null) {
           return;
        }

        // Runs only when the user confirms a choice; the fields are set first because every branch
        // that succeeds ends in setChargeRingtone, which reads them.
        new ChargeTipDialog(context).setListener(type -> {
            chargeType = type;
            this.from = from;
            ringId = rid;
            ringName = name;

            // 统计充电设置
            String logExtra = "&from=" + from + "&chargetype=" + type;
            StatisticsHelper.logRingAction(rid,
                    28, logExtra);

            if (TextUtils.isEmpty(url)) {
                showError("无效铃声");
            } else {
                // Any url starting with "http", https included, is downloaded; any other non-empty
                // value is treated as a local file path and applied as is.
                if (url.startsWith("http")) {
                    downloadRingtone(url);
                } else {
                    setChargeRingtone(url);
                }
            }
        }).show();
    }

    private void downloadRingtone(String url) {
        String path = getDownloadPath(url);
        Logger.debug(LOG_TAG, "startDownloadRingtone: download path = " + path);
        if (TextUtils.isEmpty(path)) {
            showError("铃声下载失败");
            return;
        }

        // 本地缓存文件存在，则直接设置，不用下载。
        boolean hasCache = FileUtils.fileExists(path);
        if (hasCache) {
            setChargeRingtone(path);
            return;
        }

        // setPath(path, false) makes path the target file rather than a directory.
        BaseDownloadTask downloader = FileDownloader.getImpl()
                .create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400);

        downloader.setListener(new FileDownloadSampleListener() {

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Only a completed download applies the ringtone; on error no log preference is
                // written.
                setChargeRingtone(path);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                showError("铃声下载出错");
            }
        }).start();
    }

    public void setCallback(ChargeCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the context, the callback is a strong reference; clearing it restores the toast
     * fallback.
     */
    public void clearCallback() {
        this.callback = null;
    }

    public interface ChargeCallback {
        void onSuccess();

        void onError(String message);
    }
}
