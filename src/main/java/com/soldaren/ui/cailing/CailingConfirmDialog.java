package com.soldaren.ui.cailing;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;

/**
 * Confirms setting a ring as cailing: names the ring and asks for the phone number to set it for,
 * prefilled with the known number.
 */
public class CailingConfirmDialog extends CailingLoginDialog {

    public CailingConfirmDialog(Context context, RingData ring, String phone, CommonUtils.Carrier carrier,
                                OnPhoneInputListener listener) {
        super(context, "设置彩铃", message(ring, carrier), phone, listener);
    }

    private static String message(RingData ring, CommonUtils.Carrier carrier) {
        String name = ring == null ? "" : ring.name + (ring.artist == null || ring.artist.isEmpty() ? "" : " - " + ring.artist);
        String carrierName = carrierName(carrier);
        return "将《" + name + "》设置为您的" + carrierName + "彩铃，请确认手机号";
    }
}
