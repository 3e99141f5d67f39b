/*
 * Dialog click handler that places a ring order through CailingSetHelper for the Carrier fixed at
 * construction. The ring, phone and extra captured in the constructor are passed on unchanged, and
 * the clicked button index is ignored.
 */
package com.soldaren.ui.player;

import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;

class RingOptionClickListener implements DialogInterface.OnClickListener{

    final CailingSetHelper helper;
    final CommonUtils.Carrier option;
    final RingData ringData;
    final String phone;
    final String extra;

    RingOptionClickListener(CailingSetHelper helper, CommonUtils.Carrier option, RingData ringData, String phone, String extra){
        this.helper = helper;
        this.option = option;
        this.ringData = ringData;
        this.phone = phone;
        this.extra = extra;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it closes whichever branch runs.
        dialog.dismiss();
        // option must be non-null, because equals is called on it.
        if (option.equals(CommonUtils.Carrier.cu)) {
            helper.orderCuccRingWithPhone(ringData, phone, extra, true);
        } else if (option.equals(CommonUtils.Carrier.ct)) {
            helper.orderCtccVip(ringData, phone, extra, true);
        } else if (option.equals(CommonUtils.Carrier.cm)) {
        }
    }
}
