package com.soldaren.ui.cailing;

import android.content.Context;

import com.soldaren.ui.utils.ConfirmDialog;
import com.soldaren.util.cmcc.CmccVipActivity;

/** Tells the user that a video colour ring needs the carrier's VIP; "确定" opens the VIP page. */
class OpenVipDialog extends ConfirmDialog {

    OpenVipDialog(Context context) {
        super(context);
        setMessage("设置视频彩铃需要先开通彩铃会员，是否立即开通？");
        setConfirmListener(dialog -> {
            dialog.dismiss();
            CmccVipActivity.launch(context, true);
        });
    }
}
