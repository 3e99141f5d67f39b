package com.umeng.umzid.pro;

/**
 * The answer of a news library request (NewsRequests.get), on the main thread: onSuccess with the
 * parsed answer, or onFail, or onCancel after NewsCall.cancel().
 */
public interface NewsCallback<T> {

    void onSuccess(T result);

    void onFail();

    void onCancel();
}
