package com.soldaren.ringtone.tim;

/** The answer to an IM call with a value (e.g. a room's members). */
public interface TimCallback<T> {
    void onSuccess(T result);

    void onError(int errCode, String errMsg);
}
