package com.soldaren.util.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldaren.ringtone.RingDDApp;

/** Shows one toast at a time, from any thread. */
public class ToastUtils {

    private static Toast toast;

    public static void show(final CharSequence msg, final int duration) {
        Runnable showIt = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(RingDDApp.getContext(), msg, duration);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showIt);
        }
    }

    public static void show(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        show(RingDDApp.getContext().getText(resId), duration);
    }

    public static void showResource(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToast(CharSequence msg) {
        show(msg);
    }

    public static void showToast(CharSequence msg, int duration) {
        show(msg, duration);
    }

    public static void showWithDuration(CharSequence msg, int duration) {
        show(msg, duration);
    }

    public static void showShort(CharSequence msg) {
        show(msg);
    }

    public static void showShortToast(CharSequence msg) {
        show(msg);
    }

    public static void showTip(CharSequence msg) {
        show(msg);
    }
}
