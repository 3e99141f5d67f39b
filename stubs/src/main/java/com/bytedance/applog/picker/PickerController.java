// Stand-in for the AppLog analytics SDK (not served): its picker mode, which lays a floating button over the app's pages.
package com.bytedance.applog.picker;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The picker: a floating button ({@link FloatingPickerView}) dragged over the page picks a view
 * outlined in the {@link PickerLayout}; dropping it opens the {@link ObserverHubView} for that
 * view. No AppLog server is set here ({@link #serverUrl}) and nobody is signed in, so a drop asks
 * for the sign-in, which answers "not signed in".
 */
public class PickerController {
    static String serverUrl;

    final ObserverHubView observerHub;
    PickerOverlayView currentPage;
    private final PickerLayout layout;
    private final FloatingPickerView floating;

    public PickerController(Application application) {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        layout = new PickerLayout(application);
        layout.setVisibility(View.GONE);
        observerHub = new ObserverHubView(application, this);
        floating = new FloatingPickerView(application, this, layout);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        windowManager.addView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT));
        windowManager.addView(floating, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));
        currentPage = floating;
    }

    /** Nobody is signed in to the AppLog server. */
    void login() {
        currentPage.showToast("未登录");
    }

    /** Forgets the picked views. */
    void clearState() {
        layout.candidates.clear();
        layout.candidateIndex = 0;
    }

    /** Shows {@code page} in place of the current one. */
    void show(PickerOverlayView page, int position, boolean hideActions, boolean animate) {
        if (page != currentPage) {
            currentPage.setVisibility(View.GONE);
        }
        page.setVisibility(View.VISIBLE);
        if (hideActions) {
            page.hideActions();
        }
        currentPage = page;
    }

    /** The outlines show only while the button is dragged. */
    void setDragging(boolean dragging) {
        layout.setVisibility(dragging ? View.VISIBLE : View.GONE);
    }

    /** Back from a page returns to the floating button. */
    boolean canGoBack() {
        if (currentPage != floating) {
            show(floating, -1, false, false);
            return true;
        }
        return false;
    }
}
