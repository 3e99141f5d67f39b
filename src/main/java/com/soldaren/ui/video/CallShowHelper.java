package com.soldaren.ui.video;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.RingSetDialog;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.util.ServerConfig;

/**
 * The sheet that opens from a video's ring name: set the video's sound as a ringtone, or the video
 * as call show. It is put away while the screen is in the background and comes back with it.
 */
class CallShowHelper {
    private final Activity activity;
    private BottomSheetDialog sheet;
    private boolean hiddenForPause;

    CallShowHelper(Activity activity) {
        this.activity = activity;
    }

    void show(RingData ring) {
        if (ring == null || activity.isFinishing()) {
            return;
        }
        release();
        sheet = new BottomSheetDialog(activity);
        sheet.setContentView(R.layout.dialog_video_ring_actions);
        TextView title = sheet.findViewById(R.id.ringName);
        if (title != null) {
            title.setText(ring.name);
        }
        TextView callShow = sheet.findViewById(R.id.setCallShow);
        if (callShow != null) {
            callShow.setText("设为" + ServerConfig.getInstance().getConfig("call_show_title"));
            callShow.setOnClickListener(v -> {
                release();
                CallShowPreviewActivity.start4(activity, ring, "");
            });
        }
        View ringtone = sheet.findViewById(R.id.setRingtone);
        if (ringtone != null) {
            ringtone.setOnClickListener(v -> {
                release();
                new RingSetDialog(activity, ring, false).show();
            });
        }
        View cancel = sheet.findViewById(R.id.cancelButton);
        if (cancel != null) {
            cancel.setOnClickListener(v -> release());
        }
        sheet.show();
    }

    /** Closes the sheet when it is open; true when it was. */
    boolean onBackPressed() {
        if (sheet != null && sheet.isShowing()) {
            release();
            return true;
        }
        return false;
    }

    void onPause() {
        if (sheet != null && sheet.isShowing()) {
            sheet.hide();
            hiddenForPause = true;
        }
    }

    void onResume() {
        if (sheet != null && hiddenForPause && !activity.isFinishing()) {
            sheet.show();
        }
        hiddenForPause = false;
    }

    void release() {
        if (sheet != null) {
            sheet.dismiss();
            sheet = null;
        }
        hiddenForPause = false;
    }
}
