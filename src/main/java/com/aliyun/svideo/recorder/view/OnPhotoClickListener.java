/*
 * Declares a single no-argument callback, onPhotoClicked, for reporting a photo click.
 */
package com.aliyun.svideo.recorder.view;

public interface OnPhotoClickListener {
    void onPhotoClicked();
}
