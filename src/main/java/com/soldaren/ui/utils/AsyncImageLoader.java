package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AsyncExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures off the main thread for views that show drawables; a picture once loaded is
 * handed out again from memory.
 */
public class AsyncImageLoader {

    private static final Map<String, Drawable> LOADED = new ConcurrentHashMap<>();

    public interface ImageLoadCallback {
        /** {@code drawable} is null when the picture could not be loaded. Called off the main thread. */
        void onImageLoaded(Drawable drawable, String imageUrl);
    }

    /**
     * The picture at {@code url} when it was loaded before; otherwise null, and {@code callback}
     * is told once the load ends.
     */
    public static Drawable loadImage(final String url, final ImageLoadCallback callback) {
        Drawable loaded = LOADED.get(url);
        if (loaded != null) {
            return loaded;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = RingDDApp.getContext();
                Bitmap bitmap = ImageLoader.loadBitmap(context, url, 0, 0, 0);
                Drawable drawable = null;
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                    LOADED.put(url, drawable);
                }
                callback.onImageLoaded(drawable, url);
            }
        });
        return null;
    }
}
