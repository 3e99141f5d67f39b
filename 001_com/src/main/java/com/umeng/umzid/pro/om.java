package com.umeng.umzid.pro;

/**
 * The answer of a news library request (nm.a), on the main thread: a = the parsed answer, or
 * onFail, or onCancel after rm.cancel().
 */
public interface om<T> {

    void a(T result);

    void onFail();

    void onCancel();
}
