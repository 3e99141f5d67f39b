package cn.symetix.aichang.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.app.res.R;

import com.garretra.kshare.requestobjs.BaseRequest;

/**
 * Shared steps of the singing-rooms pages: telling the user why a request failed, and handing a
 * song over to the singing app (the companion app, package {@link #AC_PACKAGE}).
 */
public class KShareUtil {
    private static final String TAG = "KShareUtil";

    /** The companion singing app and its entry screen. */
    public static final String AC_PACKAGE = "cn.symetix.aichang";
    public static final String AC_ENTRY = "com.garretra.kshare.WelcomeActivity";
    /** The song to sing, handed to the companion app. */
    public static final String EXTRA_SONG_ID = "songid";

    /** What the user did last (a NotifyKey type), for the pages that report it. */
    public static Enum<?> mCurrentNotifyKey;

    /** Shows why a request failed: the server's message, else the status code. */
    public static void showToastJsonStatus(Context context, BaseRequest request) {
        if (context == null || request == null) {
            return;
        }
        String text = request.message;
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.kshare_request_failed, request.statusCode);
        }
        Toaster.showShort(context, text);
    }

    /**
     * Opens the companion app to sing the song {@code songId}; without the app, the user is told
     * to install it.
     */
    public static void jumpSingsing(FragmentActivity activity, String songId) {
        if (activity == null || TextUtils.isEmpty(songId)) {
            return;
        }
        if (!hasSingingApp(activity)) {
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AC_PACKAGE, AC_ENTRY));
        intent.putExtra(EXTRA_SONG_ID, songId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ULog.e(TAG, "cannot open the singing app: " + e);
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
        }
    }

    private static boolean hasSingingApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(AC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
