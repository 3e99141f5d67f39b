package com.soldaren.ui.utils;

import android.content.Context;

/**
 * Another name of PicturePicker (pick a picture from the camera or the album and crop it); the
 * work is PicturePicker's. Its PickListener is PicturePicker's OnImageSavedListener under the
 * name onPicked.
 */
public class PhotoPicker extends PicturePicker {
    public PhotoPicker(Context context) {
        super(context);
    }

    /**
     * Told the path of the picked and cropped picture.
     */
    public interface PickListener extends OnImageSavedListener {
        void onPicked(String path);

        @Override
        default void onSaved(String path) {
            onPicked(path);
        }
    }
}
