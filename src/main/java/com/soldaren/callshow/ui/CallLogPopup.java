package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * A window over every screen (the call screen and the lock screen too) that holds one view of
 * the call show. Needs the "draw over other apps" permission.
 */
public class CallLogPopup {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View view;

    public CallLogPopup(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public CallLogPopup setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    public CallLogPopup setAnimationStyle(int style) {
        params.windowAnimations = style;
        return this;
    }

    public void setSize(int width, int height) {
        params.width = width;
        params.height = height;
    }

    /** Shows {@code content}; false when the window could not be added. */
    public boolean show(View content) {
        dismiss();
        try {
            windowManager.addView(content, params);
            view = content;
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void dismiss() {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            view = null;
        }
    }

    public boolean isShowing() {
        return view != null;
    }
}
