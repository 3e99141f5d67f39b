package cn.symetix.aichang.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.app.res.R;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.sdk.ACContext;

import com.garretra.kshare.requestobjs.BaseRequest;
import com.garretra.kshare.requestobjs.UserAccount;
import com.soldaren.ringtone.kernel.Logger;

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
     * to install it and its download starts.
     */
    public static void jumpSingsing(FragmentActivity activity, String songId) {
        if (activity == null || TextUtils.isEmpty(songId)) {
            return;
        }
        if (!hasSingingApp(activity)) {
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
            downloadSingingApp(activity);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AC_PACKAGE, AC_ENTRY));
        intent.putExtra(EXTRA_SONG_ID, songId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "cannot open the singing app: " + e);
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
        }
    }

    /** The room to open, handed to the companion app. */
    public static final String EXTRA_ROOM_ID = "rid";

    /**
     * Shows a count badge: the number (99+ above 99) when {@code count} is above 0, else the
     * badge is hidden. A null view is ignored.
     */
    public static void setNumUpIcon(int count, TextView view) {
        if (view == null) {
            return;
        }
        if (count <= 0) {
            view.setText("");
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(count > 99 ? "99+" : String.valueOf(count));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The gate of a room's actions (chat, gifts, the mic): they are done in the companion app.
     * Without a signed-in user, the user is asked to sign in; with one, the companion app is
     * opened on the room {@code roomId} (without it, the user is told to install it and its
     * download starts). Returns true when the action was taken over here, so the caller goes no
     * further. {@code songId}, when given, is the song to sing.
     */
    public static boolean processAnonymous(Activity activity, String songId, String roomId) {
        if (activity == null) {
            return true;
        }
        if (!new UserAccount().isLogin()) {
            Toaster.showShort(activity, R.string.kshare_login_first);
            return true;
        }
        if (!hasSingingApp(activity)) {
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
            downloadSingingApp(activity);
            return true;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AC_PACKAGE, AC_ENTRY));
        if (!TextUtils.isEmpty(roomId)) {
            intent.putExtra(EXTRA_ROOM_ID, roomId);
        }
        if (!TextUtils.isEmpty(songId)) {
            intent.putExtra(EXTRA_SONG_ID, songId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "cannot open the singing app: " + e);
            Toaster.showShort(activity, R.string.kshare_install_to_sing);
        }
        return true;
    }

    /** Shows {@code fragment} in the container {@code containerId}, sliding in from the bottom. */
    public static void pushFromBottom(FragmentActivity activity, Fragment fragment, int containerId) {
        if (activity == null || fragment == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_bottom_in, 0, 0, 0)
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /** Takes {@code fragment} off the screen it was pushed on (nothing when it is not added). */
    public static void pop(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** Starts the companion app's download (DownloadService), which then opens its installer. */
    private static void downloadSingingApp(Context context) {
        context.startService(new Intent(context, DownloadService.class)
                .setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD)
                .putExtra(DownloadService.DOWNLOAD_URL, ACContext.getAppUrl()));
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
