package cn.symetix.aichang.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.ToastUtils;

/**
 * Toasts of the singing-rooms pages: short or long, at the bottom or in the middle of the screen.
 * The bottom ones go through the app's ToastUtils (main thread, one toast at a time).
 */
public class Toaster {

    public static void showShort(Context context, String text) {
        ToastUtils.show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        showShort(context, text(context, resId));
    }

    public static void showLongToast(String text) {
        ToastUtils.show(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        showLongToast(text(null, resId));
    }

    /** A long toast in the middle of the screen. */
    public static void showLongAtCenter(Context context, String text) {
        showAtCenter(context, text, Toast.LENGTH_LONG);
    }

    /** A short toast in the middle of the screen. */
    public static void showShortAtCenter(Context context, String text) {
        showAtCenter(context, text, Toast.LENGTH_SHORT);
    }

    private static void showAtCenter(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context != null ? context : RingDDApp.getContext(), text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static String text(Context context, int resId) {
        return (context != null ? context : RingDDApp.getContext()).getString(resId);
    }
}
