/*
 * Base overlay frame for the picker screens, holding the application and controller for
 * subclasses. It shows short text toasts inside the overlay and consumes back-key releases when a
 * subclass opts in or the controller reports it can go back; hideActions is an empty hook for
 * subclasses.
 */
package com.bytedance.applog.picker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.ui.DisplayUtils;
import com.bytedance.applog.ui.OverlayFrameLayout;

@SuppressLint("ViewConstructor")
public class PickerOverlayView extends OverlayFrameLayout {
    final Application application;
    final PickerController controller;
    private int toastOffset;
    private long lastToastTime;

    public PickerOverlayView(Application application, PickerController controller) {
        super(application);
        this.application = application;
        this.controller = controller;
        lastToastTime = 0;
        toastOffset = 0;
    }

    public final void showToast(String text) {
        final TextView toast = new TextView(getContext());
        toast.setText(text);
        toast.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        toast.setGravity(Gravity.CENTER);
        toast.setBackgroundColor(0xff1f2022);
        toast.setTextColor(Color.WHITE);
        toast.setPadding(24, 24, 24, 24);

        // Toasts shown in quick succession stack upwards
        long now = System.currentTimeMillis();
        // A toast within 2000 ms of the previous one sits 40 dp higher; otherwise the stack
        // restarts at 30 dp, so three quick toasts sit at 30, 70 and 110 dp. The first toast
        // always restarts, since the last time starts at 0.
        if (now - lastToastTime < 2000) {
            toastOffset += DisplayUtils.dp(application, 40);
        } else {
            toastOffset = DisplayUtils.dp(application, 30);
        }
        lastToastTime = now;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = toastOffset;
        addView(toast, params);
        // Each toast removes itself after 2000 ms; the offset is not lowered when it goes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(toast);
            }
        }, 2000);
    }

    public void hideActions() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the release of the back key is consumed; its press and all other keys go to the
        // superclass.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                keyEvent.getAction() == KeyEvent.ACTION_UP &&
                (consumesBackKey() || controller.canGoBack())) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Subclasses return true to swallow back-key releases regardless of the controller.
     */
    protected boolean consumesBackKey() {
        return false;
    }
}
