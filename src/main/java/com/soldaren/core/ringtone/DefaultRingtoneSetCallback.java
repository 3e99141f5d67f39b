package com.soldaren.core.ringtone;

import android.content.Context;

import com.soldaren.util.widget.ToastUtils;

/**
 * The callback a request has until the caller sets its own: a toast saying whether the ringtone
 * was set.
 */
class DefaultRingtoneSetCallback implements RingtoneSetCallback {
    private final Context context;

    DefaultRingtoneSetCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(int simType, int flags) {
        ToastUtils.show("铃声设置成功");
    }

    @Override
    public void onFailure() {
        ToastUtils.show("铃声设置失败");
    }

    @Override
    public String toString() {
        return "DefaultRingtoneSetCallback{" + context + '}';
    }
}
