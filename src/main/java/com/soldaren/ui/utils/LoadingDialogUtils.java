package com.soldaren.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.util.widget.LoadingDialog;

/**
 * One app-wide loading dialog and one waiting cover, shown and closed by name from anywhere.
 * The loading dialog is the spinner card; the waiting cover is an invisible full-screen layer
 * that only holds off touches and the back key until it is dismissed.
 */
public class LoadingDialogUtils {
    private static final String DEFAULT_MESSAGE = "请稍候...";
    private static LoadingDialog loadingDialog;
    private static Dialog waitingDialog;

    public static void showLoading(Activity activity) {
        showLoadingWithText(activity, DEFAULT_MESSAGE);
    }

    /**
     * Shows the loading dialog with text; an open one only takes the new text. It cannot be
     * cancelled by the user.
     */
    public static void showLoadingWithText(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.getOwnerActivity() != activity) {
            dismissLoading();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOwnerActivity(activity);
            loadingDialog.setBackCancelable(false);
            loadingDialog.setOutsideCancelable(false);
        }
        loadingDialog.setMessage(text);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            dismissSafely(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * Covers the screen with an invisible layer that takes every touch and the back key.
     */
    public static void showWaiting(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (waitingDialog != null && waitingDialog.getOwnerActivity() != activity) {
            dismissWaiting();
        }
        if (waitingDialog == null) {
            waitingDialog = new Dialog(activity);
            waitingDialog.setOwnerActivity(activity);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(new View(activity));
            waitingDialog.setCancelable(false);
            waitingDialog.setCanceledOnTouchOutside(false);
            Window window = waitingDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public static void dismissWaiting() {
        if (waitingDialog != null) {
            dismissSafely(waitingDialog);
            waitingDialog = null;
        }
    }

    private static void dismissSafely(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        // A dialog whose activity is gone has no window left to remove.
        if (dialog.isShowing() && owner != null && !owner.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
