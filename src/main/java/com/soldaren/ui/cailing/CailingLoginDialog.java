package com.soldaren.ui.cailing;

import android.content.Context;

/**
 * Asks for the phone number that the carrier's cailing service signs in with, prefilled with the
 * known number; any carrier's number is taken.
 */
public class CailingLoginDialog extends PhoneInputDialog {

    /** Receives the number the user confirmed. */
    public interface OnPhoneInputListener extends PhoneInputDialog.PhoneInputCallback {
        void onPhoneInput(String phone);

        @Override
        default void onPhoneEntered(String phone) {
            onPhoneInput(phone);
        }
    }

    public CailingLoginDialog(Context context, String phone, OnPhoneInputListener listener) {
        super(context, 0, "手机号登录", "设置彩铃需要验证您的手机号", phone, null, listener);
    }

    protected CailingLoginDialog(Context context, String title, String msg, String phone, OnPhoneInputListener listener) {
        super(context, 0, title, msg, phone, null, listener);
    }
}
