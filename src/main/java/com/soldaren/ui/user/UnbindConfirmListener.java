/*
 * Handles the confirm button of the unbind-phone dialog. It resets the bind button and phone label
 * at once, closes the dialog, then runs the activity's unbindPhone in the background with the
 * number and login type from the given UserInfo.
 */
package com.soldaren.ui.user;

import android.content.DialogInterface;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.util.ThreadUtils;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
    final UserInfoEditActivity2 activity;
    final UserInfo info;

    UnbindConfirmListener(UserInfoEditActivity2 parent, UserInfo userInfo) {
        activity = parent;
        info = userInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (activity.bindButton).setText("绑定手机");
        (activity.phoneText).setText("(无)");
        dialog.dismiss();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                activity.unbindPhone(info.getPhoneNum(), info.getLoginTypeStr(), info);
            }
        });
    }
}
