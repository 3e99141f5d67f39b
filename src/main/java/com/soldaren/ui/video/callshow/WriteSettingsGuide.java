package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.app.Dialog;

import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.CustomAlertDialog;

/**
 * Explains, before the system settings open, why the call show needs to replace the incoming-call
 * page; "去开启" runs the given step that opens them.
 */
public class WriteSettingsGuide {

    public static void show(Activity activity, final Runnable openSettings) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = ServerConfig.getInstance().getConfig("call_show_title");
        Dialog dialog = new CustomAlertDialog.Builder(activity)
                .setTitle("开启替换来电页面")
                .setMessage("为防止" + title + "失效，请在接下来的设置中允许替换来电页面")
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("去开启", (d, which) -> {
                    d.dismiss();
                    if (openSettings != null) {
                        openSettings.run();
                    }
                })
                .create();
        dialog.show();
    }
}
