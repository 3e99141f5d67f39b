package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.util.CarrierUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;

/**
 * Asks for a phone number: a title, a message, the number field and cancel/confirm buttons. A
 * confirmed number must be valid and, when a carrier is given, that carrier's; the dialog then
 * closes and hands the number on.
 */
public class PhoneInputDialog extends Dialog {

    /** Receives the confirmed number. */
    public interface PhoneInputCallback {
        void onPhoneEntered(String phone);
    }

    private final CommonUtils.Carrier carrier;
    private final PhoneInputCallback callback;
    private final EditText phoneEdit;
    protected final LinearLayout content;

    /** Asks for a number of the carrier; msg is shown above the field when not empty. */
    public PhoneInputDialog(Context context, int theme, String msg, CommonUtils.Carrier carrier, PhoneInputCallback callback) {
        this(context, theme, "请输入" + carrierName(carrier) + "手机号", msg, "", carrier, callback);
    }

    protected PhoneInputDialog(Context context, int theme, String title, String msg, String phone,
                               CommonUtils.Carrier carrier, PhoneInputCallback callback) {
        super(context, theme);
        this.carrier = carrier;
        this.callback = callback;
        int pad = CommonUtils.dip2px(16);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView);

        if (!TextUtils.isEmpty(msg)) {
            TextView msgView = new TextView(context);
            msgView.setText(msg);
            msgView.setPadding(0, pad / 2, 0, 0);
            content.addView(msgView);
        }

        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setHint("手机号");
        phoneEdit.setSingleLine(true);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
        content.addView(phoneEdit);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        content.addView(buttons);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setCanceledOnTouchOutside(false);
    }

    private void onConfirm() {
        String phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString().trim();
        if (!CarrierUtils.isValidPhoneNumber(phone)) {
            ToastUtils.show("请输入正确的手机号");
            return;
        }
        if (carrier != null && carrier != CommonUtils.Carrier.unknown
                && CommonUtils.getCarrierTypeByPhone(phone) != carrier) {
            ToastUtils.show("请输入" + carrierName(carrier) + "手机号");
            return;
        }
        dismiss();
        if (callback != null) {
            callback.onPhoneEntered(phone);
        }
    }

    /** The carrier's name as shown to the user: 移动, 电信, 联通, or "" for none. */
    static String carrierName(CommonUtils.Carrier carrier) {
        if (carrier == null) {
            return "";
        }
        switch (carrier) {
            case cm:
                return "移动";
            case ct:
                return "电信";
            case cu:
                return "联通";
            default:
                return "";
        }
    }
}
