package com.umeng.umzid.pro;

/** Observer of OBSERVER_VIDEO_UPLOAD: the user's video upload ended (true on success). */
public interface VideoUploadObserver extends BaseObserver {

    void onUploadFinished(boolean success);
}
