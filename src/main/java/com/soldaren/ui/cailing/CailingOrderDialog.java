package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.util.widget.ToastUtils;

/**
 * Offers the carrier's cailing VIP ("one-key open": the VIP with the chosen ring as cailing) and
 * orders it on confirm for the user's number. showCost adds the monthly fee note. The listener
 * hears whether the carrier accepted the order.
 */
public class CailingOrderDialog extends AlertDialog {

    public interface ResultListener {
        void onVipResult(boolean success);
    }

    public CailingOrderDialog(Context context, final CommonUtils.Carrier carrier, final RingData ring, final String from,
                              boolean videoRing, boolean showCost, final ResultListener listener) {
        super(context, 0);
        String ringName = ring == null ? "" : ring.name;
        setTitle("开通" + PhoneInputDialog.carrierName(carrier) + (videoRing ? "视频彩铃" : "彩铃") + "会员");
        setMessage("开通会员后，可免费将《" + ringName + "》等海量铃声设置为您的彩铃。"
                + (showCost ? "会员费用以运营商资费为准，按月收取。" : ""));
        setButton(BUTTON_POSITIVE, "立即开通", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                order(carrier, ring, from, listener);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    private static void order(CommonUtils.Carrier carrier, RingData ring, String from, final ResultListener listener) {
        String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        String params = "&from=" + from + "&phone=" + phone
                + (ring == null ? "" : "&rid=" + ring.rid + "&info=" + RingHttpRequest.urlEncode("ringname:" + ring.name));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                if (listener != null) {
                    listener.onVipResult(true);
                }
            }

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                ToastUtils.show("开通失败：" + (result == null ? "" : result.getMessage()));
                if (listener != null) {
                    listener.onVipResult(false);
                }
            }
        };
        if (carrier == CommonUtils.Carrier.ct) {
            CtccCailingManager.getInstance().orderVip(phone, ring == null ? "" : ring.ctcid, params, callback);
        } else if (carrier == CommonUtils.Carrier.cu) {
            CuccCailingManager.getInstance().orderVip(phone, params, callback);
        } else if (carrier == CommonUtils.Carrier.cm) {
            CmccCailingManager.getInstance().orderVip(phone, params, callback);
        } else {
            callback.onResult(new CailingApiResult.Result(false, CailingApiResult.CODE_UNAVAILABLE, "不支持的运营商"));
        }
    }
}
