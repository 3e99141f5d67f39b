package com.soldaren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.ringtone.RingDDApp;

/**
 * The app's own app ads: a click is reported to the log server (HttpUtils.logEvent), and the
 * advertised app is installed from the app market or downloaded from its URL.
 */
public class AdStatsUtils {

    /** Where the ad was shown. */
    public enum AdSource {
        feedad
    }

    public static void logAdClick(String packageName, AdSource source) {
        HttpUtils.logEvent("ad_click", source == null ? "" : source.name(),
                "&package=" + HttpUtils.urlEncode(packageName == null ? "" : packageName));
    }

    /** Opens the app's market page; without a market app it is downloaded from url instead. */
    public static void installFromMarket(String packageName, String url, String name) {
        Context context = RingDDApp.getContext();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!StringUtils.isEmpty(packageName) && market.resolveActivity(context.getPackageManager()) != null) {
            AppMarketUtils.openInMarket(packageName);
        } else {
            downloadApp(url, name);
        }
    }

    /** Downloads the app from url and installs it. */
    public static void downloadApp(String url, String name) {
        DownloadManager.getInstance(RingDDApp.getContext()).startDownload(url, name);
    }
}
