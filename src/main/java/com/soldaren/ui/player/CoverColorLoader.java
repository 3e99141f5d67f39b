/*
 * Loads a cover image off the main thread and extracts a Palette from it, so callers can color the
 * player from the artwork. loadPalette runs the work on AsyncExecutor, wraps bitmap and palette in
 * a PaletteResult, and posts a PaletteDeliveryTask through ObserverManager. That task hands the
 * result to whichever listener is set when it runs. Each PaletteResult color getter falls back to
 * the default color, so callers always get a usable color.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringtone.R;
import com.soldaren.util.AsyncExecutor;

import core.lib.app.observer.ObserverManager;

import java.lang.ref.WeakReference;

class CoverColorLoader {

    /**
     * Held weakly so the loader does not keep the context alive; once it is collected, loadPalette
     * returns without loading.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Package-private because PaletteDeliveryTask reads it at delivery time, so clearing it before
     * the posted task runs drops that result.
     */
    PaletteListener listener;
    private int defaultColor;

    CoverColorLoader(Context context) {
        contextRef = new WeakReference<>(context);
        defaultColor = ContextCompat.getColor(context, R.color.duo_player_background_theme_color_default);
    }

    public void loadPalette(String path, int width, int height, int radius){
        Context context = contextRef.get();
        if (context == null){
            return;
        }

        AsyncExecutor.execute(() -> {
            // The default color is read when the background task runs, so setDefaultColor affects
            // every result built after the call.
            PaletteResult result = new PaletteResult(defaultColor);
            result.path = path;

            result.bitmap = ImageLoader.loadBitmap(context,path,width,height,radius);
            // palette stays null when the bitmap fails to load or generation throws; the getters
            // then return the default color.
            if (result.bitmap != null){
                try {
                    result.palette = Palette.from(result.bitmap).generate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Posted even when loading failed, so the listener always learns that a request
            // finished and can check getBitmap for null.
            ObserverManager.getInstance().post(new PaletteDeliveryTask(this,result));
        });
    }

    public void clearListener(){
        listener = null;
    }

    @SuppressWarnings("unused")
    public CoverColorLoader setDefaultColor(@ColorInt int color) {
        defaultColor = color;
        return this;
    }

    public void setListener(PaletteListener listener) {
        this.listener = listener;
    }

    public interface PaletteListener {
        void onPaletteReady(@NonNull PaletteResult result);
    }

    @SuppressWarnings("unused")
    public static class PaletteResult {
        private String path;
        private int defaultColor;
        private Bitmap bitmap;
        private Palette palette;

        private PaletteResult(int defaultColor) {
            this.defaultColor = defaultColor;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Palette returns the passed default when it has no swatch of that kind, so the default
         * covers both a missing palette and a missing swatch.
         */
        public int getDarkMutedColor() {
            if (palette != null){
                return palette.getDarkMutedColor(defaultColor);
            }

            return defaultColor;
        }

        public int getDarkVibrantColor() {
            if (palette != null){
                return palette.getDarkVibrantColor(defaultColor);
            }

            return defaultColor;
        }

        public int getLightMutedColor() {
            if (palette != null){
                return palette.getLightMutedColor(defaultColor);
            }

            return defaultColor;
        }

        public int getLightVibrantColor() {
            if (palette != null){
                return palette.getLightVibrantColor(defaultColor);
            }

            return defaultColor;
        }

        public int getMutedColor() {
            if (palette != null){
                return palette.getMutedColor(defaultColor);
            }

            return defaultColor;
        }

        public String getPath() {
            return path;
        }

        public int getVibrantColor() {
            if (palette != null){
                return palette.getVibrantColor(defaultColor);
            }

            return defaultColor;
        }
    }
}
