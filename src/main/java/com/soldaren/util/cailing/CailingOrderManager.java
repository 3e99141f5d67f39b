package com.soldaren.util.cailing;

import com.soldaren.util.widget.ToastUtils;

import common.lib.carrier.CarrierService;

/** Asks the carrier (CarrierService) for the outcome of the order that a number confirmed on the carrier's page. */
public class CailingOrderManager {
    private static final CailingOrderManager INSTANCE = new CailingOrderManager();

    private CailingOrderManager() {
    }

    public static CailingOrderManager getInstance() {
        return INSTANCE;
    }

    public void checkOrderResult(String phone) {
        ToastUtils.show(CarrierService.order(phone, "video_cailing") ? "订购成功" : "订购未成功：运营商未确认订单");
    }
}
