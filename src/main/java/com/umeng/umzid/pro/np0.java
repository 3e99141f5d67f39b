package com.umeng.umzid.pro;

import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;

/**
 * Obfuscated name of a carrier cailing callback (ApiCallback), as CommonWebActivity's VIP check
 * calls it (left as written): e is onFailure, h is onSuccess.
 */
public abstract class np0 extends ApiCallback {

    /** onFailure. */
    public abstract void e(op0.b data);

    /** onSuccess. */
    public abstract void h(op0.b data);

    @Override
    public void onFailure(CailingApiResult.BaseResult result) {
        e(result);
    }

    @Override
    public void onSuccess(CailingApiResult.BaseResult result) {
        h(result);
    }
}
