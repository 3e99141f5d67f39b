package com.soldaren.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ui.utils.SimpleTipDialog;

/**
 * The answer to ordering China Telecom's monthly video cailing package for a DIY video: the order
 * was taken (the carrier confirms it by SMS) or it could not be placed. "确定" closes it.
 */
public class OrderDialog extends SimpleTipDialog {

    public OrderDialog(@NonNull Context context, boolean ordered) {
        super(context);
        setMessage(ordered ? "视频彩铃包月已提交订购，结果以短信为准" : "设置视频彩铃需开通电信视频彩铃包月，暂时无法订购");
        setConfirmListener(dialog -> dialog.dismiss());
    }
}
