package com.soldaren.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.ToastUtils;

/** Opens an app's page in the phone's app market, to install it from there. */
public class AppMarketUtils {

    private static final String TAG = "AppMarketUtils";

    /** Opens the market page of the package; false (with a toast) when no market is installed. */
    public static boolean openInMarket(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = RingDDApp.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app market for " + packageName);
            ToastUtils.show("未找到应用市场");
            return false;
        }
    }
}
