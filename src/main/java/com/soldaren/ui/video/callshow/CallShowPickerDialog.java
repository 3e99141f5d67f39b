package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Intent;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.CustomAlertDialog;

/**
 * Asks whether to make a video the call show of every caller at once or to pick the callers,
 * SIM card and sound first; both go on in CallShowPreviewActivity, which does the setting.
 */
public class CallShowPickerDialog implements CallShowLauncher<RingData> {
    private android.app.Dialog dialog;

    @Override
    public void show(Activity activity, RingData ring) {
        if (activity == null || activity.isFinishing() || ring == null) {
            return;
        }
        release();
        String title = ServerConfig.getInstance().getConfig("call_show_title");
        dialog = new CustomAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.callshow_picker_title, title))
                .setMessage(activity.getString(R.string.callshow_picker_message, title))
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("去设置", (d, which) -> {
                    d.dismiss();
                    CallShowPreviewActivity.start4(activity, ring, "");
                })
                .create();
        dialog.show();
    }

    /** The preview screen reports nothing back. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
