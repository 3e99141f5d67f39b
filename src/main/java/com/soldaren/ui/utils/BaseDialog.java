/*
 * Base class for the app's dialogs. Before the dialog builds its content, it decides whether the
 * system may force-darken the window, and allows this only when the app's dark mode follows the
 * system.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.soldaren.util.DeviceUtils;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setForceDarkAllowed exists from API 29. It is set before super.onCreate, and so before
        // subclasses call setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setForceDarkAllowed(DeviceUtils.isDarkModeFollowSystem());
            }
        }
        super.onCreate(savedInstanceState);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
