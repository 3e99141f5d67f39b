package com.soldaren.ringtone.tim;

/**
 * The answer to an IM call of ChatTextRenderer (sign in, join a room). errCode is the IM's code,
 * e.g. 10013 already in the room, 10010 no such room, 6014 not signed in.
 */
public interface ChatCallback {
    void onSuccess();

    void onError(int errCode, String errMsg);
}
