package com.soldaren.util.request;

/**
 * Receives the answer of a carrier account request (CMCC SDK, CTCC SMS service, CUCC login
 * service). Both methods do nothing by default, so a caller overrides only what it needs. The
 * carrier services call back on the main thread.
 */
public class RequestCallback {

    public void onSuccess(VipQueryResult.ResponseBase response) {
    }

    public void onFailure(VipQueryResult.ResponseBase response) {
    }
}
