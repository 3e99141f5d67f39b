package cn.symetix.aichang.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Image helper of the live-room pages: loads an image into a view's background.
 */
public class ImageLoaderUtil {

    /**
     * Loads {@code url} with {@code options} and sets it as the background of {@code view}
     * (stretched to the view). A newer request for the same view replaces a pending one.
     */
    public static void displayImageBg(View view, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, new BackgroundAware(view), options);
    }

    /** Lets the loader put its drawables and bitmaps into a view's background. */
    private static class BackgroundAware extends ViewAware {

        BackgroundAware(View view) {
            super(view);
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            view.setBackground(drawable);
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
