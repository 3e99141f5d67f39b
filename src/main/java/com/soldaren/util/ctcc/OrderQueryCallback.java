/*
 * Handles one order-status response for CtccCailingManager and polls again through
 * outer.queryOrder while the order is unsettled. It changes the manager's retryCount and querying
 * fields directly, so the counter is shared across the whole retry chain. The counter is reset on
 * every final outcome.
 */
package com.soldaren.util.ctcc;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.VipListener;

class OrderQueryCallback extends ApiCallback {

  final CtccCailingManager outer;
  final String orderId;

  OrderQueryCallback(CtccCailingManager outer, String orderId) {
    this.outer = outer;
    this.orderId = orderId;
  }

  private void retryQuery() {
    Logger.log("ChinaTelecomUtils", "doQueryOrder: " + outer.retryCount);
    // Starting from 0, each retry adds one. The response that finds the count at 10 ends polling
    // with a toast, after eleven queries in all.
    if (outer.retryCount < 10) {
      outer.retryCount++;
      outer.queryOrder(orderId);
    } else {
      ToastUtils.showToast("订单查询失败");
      outer.retryCount = 0;
      outer.querying = false;
    }
  }

  @Override
  public void onFailure(CailingApiResult.BaseResult result) {
    super.onFailure(result);
    retryQuery();
  }

  @Override
  public void onSuccess(CailingApiResult.BaseResult result) {
    super.onSuccess(result);
    Logger.log("ChinaTelecomUtils", "onSuccess: " + result);
    // A successful result of any other type changes no state and schedules no retry.
    if (result instanceof CailingApiResult.OrderQueryResult) {
      int code = ((CailingApiResult.OrderQueryResult) result).code;
      // Code 1 sets the user's video VIP value to 5, saves it, notifies VIP observers and reports
      // the event. Code 2 only stops polling. Code 3 and any other code retry.
      if (code == 1) {
        outer.querying = false;
        outer.retryCount = 0;
        UserInfo info = DataManager.getInstance().getUserInfo();
        info.setVideoVip(5);
        DataManager.getInstance().setUserInfo(info);
        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
          new ObserverManager.Callback<VipListener>() {
            @Override
            public void notifyObserver() {
              observer.onVipStateChanged(5);
            }
          });
        outer.reportEvent("ct_video_vip", "success", "");
      } else if (code == 2) {
        outer.querying = false;
        outer.retryCount = 0;
      } else if (code == 3) {
        retryQuery();
      } else {
        retryQuery();
      }
    }
  }
}
