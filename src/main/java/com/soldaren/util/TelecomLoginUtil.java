/*
 * Returns true only when a user is logged in and the account's phone number is non-empty and maps
 * to the ct carrier type through CommonUtils.getCarrierTypeByPhone; any other case, including
 * missing user info, gives false.
 */
package com.soldaren.util;

import android.text.TextUtils;

import com.soldaren.base.bean.UserInfo;

import com.soldaren.core.data.DataManager;

public class TelecomLoginUtil {
    private TelecomLoginUtil() {

    }

    public static boolean isTelecomLoggedIn() {
        boolean result = false;
        UserInfo info = DataManager.getInstance().getUserInfo();
        if (info != null && info.isLogin()) {
            //检查手机号
            String phone = info.getPhoneNum();
            if (!TextUtils.isEmpty(phone) && CommonUtils.getCarrierTypeByPhone(phone) == CommonUtils.Carrier.ct) {
                result = true;
            }
        }
        return result;

    }
}
