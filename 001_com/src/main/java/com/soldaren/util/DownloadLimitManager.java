package com.soldaren.util;

import android.content.Context;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily limit of ring downloads from the player: the count of the day is kept in prefs, the
 * limit is the server config value "ring_download_limit" (0 or missing: no limit).
 */
public class DownloadLimitManager {

    private static final String LIMIT_KEY = "ring_download_limit";
    private static final String PREF_DAY = "ring_download_day";
    private static final String PREF_COUNT = "ring_download_count";

    private static final DownloadLimitManager INSTANCE = new DownloadLimitManager();

    public static DownloadLimitManager getInstance() {
        return INSTANCE;
    }

    /** True, with a toast, when today's downloads have reached the limit. */
    public synchronized boolean isLimitReached(Context context) {
        int limit = ServerConfig.getInstance().getInt(LIMIT_KEY, 0);
        if (limit <= 0 || todayCount() < limit) {
            return false;
        }
        ToastUtils.show("今日下载次数已达上限，请明天再试");
        return true;
    }

    /** Counts one more download today. */
    public synchronized void increaseCount() {
        Context context = RingDDApp.getContext();
        PrefsUtils.putInt(context, PREF_COUNT, todayCount() + 1);
        PrefsUtils.putString(context, PREF_DAY, today());
    }

    private int todayCount() {
        Context context = RingDDApp.getContext();
        if (!today().equals(PrefsUtils.getString(context, PREF_DAY, ""))) {
            return 0;
        }
        return PrefsUtils.getInt(context, PREF_COUNT, 0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
