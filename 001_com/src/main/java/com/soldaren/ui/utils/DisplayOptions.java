package com.soldaren.ui.utils;

/** Another name of ImageOptions; the work is ImageOptions's. */
public final class DisplayOptions {
    private DisplayOptions() {
    }

    public static ImageOptions getInstance() {
        return ImageOptions.getInstance();
    }
}
