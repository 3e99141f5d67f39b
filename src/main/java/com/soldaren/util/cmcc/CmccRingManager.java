package com.soldaren.util.cmcc;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;

/**
 * Downloads the high-quality version of a CMCC ring (one with a cid) from the carrier's ring
 * platform. The download link comes from the ring-month page (CmccRingMonthMgr), so only a number
 * with the ring-month service ordered gets one; otherwise the download fails with that reason.
 */
public class CmccRingManager {
    private static final String TAG = "CmccRingManager";

    /** Progress of one download; all methods run on the main thread. */
    public interface CmccRingListener {
        void onError(String error);

        /** The high-quality file's address, before the download starts. */
        void onSongUrl(String songUrl);

        /** The copy of the ring whose localPath is the downloaded file. */
        void onComplete(RingData newData);
    }

    private static final CmccRingManager INSTANCE = new CmccRingManager();

    protected CmccRingManager() {
    }

    public static CmccRingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads into the app's cache folder. showToast reports the outcome to the user,
     * addToDownloads also saves the file in the user's downloads.
     */
    public void download(Context context, RingData ring, boolean showToast, boolean addToDownloads,
                         @Nullable CmccRingListener listener) {
        File dir = new File(context.getCacheDir(), "hq_ring");
        downloadRing(context, dir.getAbsolutePath(), ring, showToast, addToDownloads, listener);
    }

    /** Downloads into dirPath, as in download. */
    public void downloadRing(final Context context, final String dirPath, final RingData ring, final boolean showToast,
                             final boolean addToDownloads, @Nullable final CmccRingListener listener) {
        if (ring == null || TextUtils.isEmpty(ring.cid)) {
            fail("该铃声没有高品质版本", showToast, listener);
            return;
        }
        final CmccRingMonthMgr monthMgr = CmccRingMonthMgr.getInstance();
        if (!monthMgr.isOrdered()) {
            fail("未开通高品质铃声包月", showToast, listener);
            return;
        }
        monthMgr.getDownloadLink(new CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.GetDownLinkResult>() {
            @Override
            public void onResult(@Nullable CmccRingMonthMgr.GetDownLinkResult result) {
                if (result == null || result.getResCode() != CmccRingMonthMgr.BaseMonthResult.CODE_SUCCESS
                        || TextUtils.isEmpty(result.getDownloadLink())) {
                    fail(result == null || TextUtils.isEmpty(result.getResMsg()) ? "获取下载地址失败" : result.getResMsg(),
                            showToast, listener);
                    return;
                }
                String url = result.getDownloadLink();
                if (listener != null) {
                    listener.onSongUrl(url);
                }
                fetch(context, url, dirPath, ring, showToast, addToDownloads, listener);
            }
        }, ring.cid);
    }

    private void fetch(final Context context, final String url, String dirPath, final RingData ring,
                       final boolean showToast, final boolean addToDownloads, @Nullable final CmccRingListener listener) {
        final File dir = new File(dirPath);
        final File target = new File(dir, CommonUtils.getRingFileName(ring) + "_" + ring.cid + ".mp3");
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = (dir.isDirectory() || dir.mkdirs())
                        && RingHttpRequest.downloadToFile(url, target.getAbsolutePath(), false);
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            fail("下载失败", showToast, listener);
                            return;
                        }
                        RingData data = ring.copy();
                        data.localPath = target.getAbsolutePath();
                        if (addToDownloads) {
                            RingDownloadManager.getInstance(context).addDownload(context, data);
                        }
                        if (showToast) {
                            ToastUtils.show("高品质铃声下载完成");
                        }
                        if (listener != null) {
                            listener.onComplete(data);
                        }
                    }
                });
            }
        });
    }

    private static void fail(String reason, boolean showToast, @Nullable CmccRingListener listener) {
        Logger.d(TAG, "download failed: " + reason);
        if (showToast) {
            ToastUtils.show("下载失败：" + reason);
        }
        if (listener != null) {
            listener.onError(reason);
        }
    }
}
