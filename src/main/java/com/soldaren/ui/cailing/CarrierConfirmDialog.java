package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.core.data.DataManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.cucc.LoginManager;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;
import com.soldaren.util.widget.ToastUtils;

/**
 * Offers to open the carrier's cailing service for the user's number, and opens it on confirm
 * through that carrier's service. The callback (may be null) hears open, fail or cancel.
 */
public class CarrierConfirmDialog extends AlertDialog {

    public interface CarrierConfirmCallback {
        enum CarrierConfirmResult {
            open, fail, cancel
        }

        void onResult(CarrierConfirmResult ret);
    }

    /** The outcome of an opening request. */
    interface OpenListener {
        void onOpenResult(boolean opened, String message);
    }

    public CarrierConfirmDialog(Context context, int theme, final CommonUtils.Carrier carrier,
                                final CarrierConfirmCallback callback) {
        super(context, theme);
        setTitle("开通彩铃业务");
        setMessage("您的" + PhoneInputDialog.carrierName(carrier) + "号码尚未开通彩铃业务，是否立即开通？");
        setButton(BUTTON_POSITIVE, "开通", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
                openCailingService(carrier, phone, new OpenListener() {
                    @Override
                    public void onOpenResult(boolean opened, String message) {
                        if (!opened) {
                            ToastUtils.show("开通失败：" + message);
                        }
                        if (callback != null) {
                            callback.onResult(opened ? CarrierConfirmCallback.CarrierConfirmResult.open
                                    : CarrierConfirmCallback.CarrierConfirmResult.fail);
                        }
                    }
                });
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(CarrierConfirmCallback.CarrierConfirmResult.cancel);
                }
            }
        });
    }

    /** Asks the carrier to open the cailing service for the number (cm: the SDK's user). */
    static void openCailingService(CommonUtils.Carrier carrier, String phone, final OpenListener listener) {
        RequestCallback accountCallback = new RequestCallback() {
            @Override
            public void onSuccess(VipQueryResult.ResponseBase response) {
                listener.onOpenResult(true, response == null ? "" : response.getMessage());
            }

            @Override
            public void onFailure(VipQueryResult.ResponseBase response) {
                listener.onOpenResult(false, response == null ? "" : response.getMessage());
            }
        };
        if (carrier == CommonUtils.Carrier.cm) {
            CmccSdkManager.getInstance().openCailing(phone, accountCallback);
        } else if (carrier == CommonUtils.Carrier.cu) {
            LoginManager.getInstance().openCailing(accountCallback);
        } else if (carrier == CommonUtils.Carrier.ct) {
            CtccCailingManager.getInstance().openCailing(phone, new ApiCallback() {
                @Override
                public void onSuccess(CailingApiResult.BaseResult result) {
                    listener.onOpenResult(true, result.getMessage());
                }

                @Override
                public void onFailure(CailingApiResult.BaseResult result) {
                    listener.onOpenResult(false, result == null ? "" : result.getMessage());
                }
            });
        } else {
            listener.onOpenResult(false, "不支持的运营商");
        }
    }
}
