package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.core.data.DataManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;

/**
 * Explains the carrier's cailing service and opens it on confirm for the user's number. The
 * listener hears the service's state afterwards: open when the carrier accepted the opening,
 * close when it did not.
 */
public class CailingInfoDialog extends AlertDialog {

    public interface StatusListener {

        /**
         * A state of a number's cailing service: unknown, close, wait_open (opening pending),
         * open. CtccCailingManager.OpenState names the same constants.
         */
        class StatusType {
            public static final StatusType unknown = new StatusType("unknown");
            public static final StatusType close = new StatusType("close");
            public static final StatusType wait_open = new StatusType("wait_open");
            public static final StatusType open = new StatusType("open");

            private final String name;

            protected StatusType(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        void onCailingStatus(StatusType type);
    }

    public CailingInfoDialog(Context context, int theme, CommonUtils.Carrier carrier, final StatusListener listener) {
        super(context, theme);
        final CommonUtils.Carrier type = carrier;
        setTitle("开通" + PhoneInputDialog.carrierName(carrier) + "彩铃");
        setMessage("彩铃是运营商提供的回铃音业务，开通后，朋友给您打电话时听到的将是您设置的铃声，"
                + "而不是单调的“嘟嘟”声。彩铃功能费以运营商资费为准。是否立即开通？");
        setButton(BUTTON_POSITIVE, "立即开通", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
                CarrierConfirmDialog.openCailingService(type, phone, new CarrierConfirmDialog.OpenListener() {
                    @Override
                    public void onOpenResult(boolean opened, String message) {
                        if (!opened) {
                            ToastUtils.show("开通失败：" + message);
                        }
                        if (listener != null) {
                            listener.onCailingStatus(opened ? StatusListener.StatusType.open : StatusListener.StatusType.close);
                        }
                    }
                });
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
