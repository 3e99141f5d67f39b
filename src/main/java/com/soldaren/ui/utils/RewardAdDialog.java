package com.soldaren.ui.utils;

import android.app.Activity;

/**
 * Asked when the day's free downloads are used up: watching a reward video gives skipCount more.
 * The listener hears the user's yes; no closes the dialog.
 */
public class RewardAdDialog extends SimpleTipDialog {

    public interface RewardDialogListener {
        void onConfirm();
    }

    public RewardAdDialog(Activity activity, int skipCount, final RewardDialogListener listener) {
        super(activity);
        setMessage("今日免费下载次数已用完，观看一段视频即可再获得" + skipCount + "次下载机会");
        setCancelListener(dialog -> dialog.dismiss());
        setConfirmListener(dialog -> {
            dialog.dismiss();
            listener.onConfirm();
        });
    }
}
