package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own start-screen ad, read from the online parameter "start_ad_new", a JSON object:
 * "pic" picture URL, then either "jump_url" (a page to open) or "down_url" + "package" +
 * "app_name" (an app to download), "show_seconds" (default 3), and optional "begin"/"end" days
 * (yyyy-MM-dd, both included) outside which it is not shown.
 */
public class MelnodexSplashAd {

    private static final String TAG = "MelnodexSplashAd";
    private static final int DEFAULT_SHOW_SECONDS = 3;

    private String picUrl = "";
    private String jumpUrl = "";
    private String downloadUrl = "";
    private String packageName = "";
    private String appName = "";
    private int showSeconds = DEFAULT_SHOW_SECONDS;
    private String begin = "";
    private String end = "";

    public MelnodexSplashAd(String config) {
        if (StringUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            picUrl = json.optString("pic");
            jumpUrl = json.optString("jump_url");
            downloadUrl = json.optString("down_url");
            packageName = json.optString("package");
            appName = json.optString("app_name");
            showSeconds = json.optInt("show_seconds", DEFAULT_SHOW_SECONDS);
            begin = json.optString("begin");
            end = json.optString("end");
        } catch (JSONException e) {
            Logger.w(TAG, "bad start ad config: " + config);
        }
    }

    /** True when there is a picture, something to do on a click, and today is in the ad's days. */
    public boolean canShow() {
        if (StringUtils.isEmpty(picUrl) || (StringUtils.isEmpty(jumpUrl) && StringUtils.isEmpty(downloadUrl))) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!StringUtils.isEmpty(begin) && isDay(begin) && today.compareTo(begin) < 0) {
            return false;
        }
        return StringUtils.isEmpty(end) || !isDay(end) || today.compareTo(end) <= 0;
    }

    private static boolean isDay(String day) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            format.parse(day);
            return day.length() == 10;
        } catch (ParseException e) {
            return false;
        }
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return StringUtils.isEmpty(appName) ? packageName : appName;
    }

    public int getShowSeconds() {
        return showSeconds > 0 ? showSeconds : DEFAULT_SHOW_SECONDS;
    }
}
