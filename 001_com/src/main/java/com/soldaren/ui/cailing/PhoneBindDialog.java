package com.soldaren.ui.cailing;

import android.content.Context;

/** Asks for the phone number to bind to the account, prefilled with the known number. */
public class PhoneBindDialog extends PhoneInputDialog {

    public PhoneBindDialog(Context context, String phone, PhoneInputCallback callback) {
        super(context, 0, "绑定手机号", "根据相关规定，发表内容前需要绑定手机号", phone, null, callback);
    }
}
