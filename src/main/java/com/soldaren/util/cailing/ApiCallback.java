package com.soldaren.util.cailing;

/**
 * Receives the answer of a carrier cailing request. The carrier managers call onStart, then
 * onResult, which hands the answer on to onSuccess or onFailure. All methods do nothing by default,
 * so a caller overrides only what it needs; callers that take the answer as a Result override the
 * Result forms, and those reach the BaseResult forms too. Called on the main thread.
 */
public abstract class ApiCallback {

    public void onStart(CailingApiResult.Result result) {
    }

    public void onResult(CailingApiResult.Result result) {
        if (result != null && result.isSuccess()) {
            onSuccess(result);
        } else {
            onFailure(result);
        }
    }

    public void onSuccess(CailingApiResult.Result result) {
        onSuccess((CailingApiResult.BaseResult) result);
    }

    public void onFailure(CailingApiResult.Result result) {
        onFailure((CailingApiResult.BaseResult) result);
    }

    public void onSuccess(CailingApiResult.BaseResult result) {
    }

    public void onFailure(CailingApiResult.BaseResult result) {
    }
}
