package com.umeng.umzid.pro;

/** Observer of OBSERVER_VIDEO_UPLOAD: the user's video upload ended (C with true on success). */
public interface ak0 extends BaseObserver {

    void C(boolean success);
}
