package com.soldaren.ui.makevideo;

import com.soldaren.ringtone.duosvideo.PublishListener;
import com.soldaren.util.widget.ToastUtils;

/**
 * Shows the user what became of a short video made on a video screen.
 */
public class MakeVideoPublishListener implements PublishListener {

    @Override
    public void onRecordFailed(String ringId, String reason) {
        ToastUtils.show(reason);
    }
}
