package com.soldaren.ui.cailing;

import android.content.Context;

import com.soldaren.util.widget.ToastUtils;

/** Asks for the phone number to bind to the account, prefilled with the known number. */
public class PhoneBindDialog extends PhoneInputDialog {

    public PhoneBindDialog(Context context, String phone, PhoneInputCallback callback) {
        super(context, 0, "绑定手机号", "根据相关规定，发表内容前需要绑定手机号", phone, null, callback);
    }

    /** verify: asks for the bound number phone again; only that number is handed on. */
    public PhoneBindDialog(Context context, final String phone, boolean verify, final PhoneInputCallback callback) {
        super(context, 0, verify ? "验证手机号" : "绑定手机号", verify ? "请输入已绑定的手机号" : "根据相关规定，发表内容前需要绑定手机号",
                verify ? "" : phone, null, !verify ? callback : new PhoneInputCallback() {
                    @Override
                    public void onPhoneEntered(String entered) {
                        if (entered.equals(phone)) {
                            callback.onPhoneEntered(entered);
                        } else {
                            ToastUtils.show("手机号与绑定的不一致");
                        }
                    }
                });
    }
}
