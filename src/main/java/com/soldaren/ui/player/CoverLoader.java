package com.soldaren.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Another name of CoverColorLoader, in the form the player screen calls it: load a cover and get
 * back its bitmap and a background colour taken from it. The work is CoverColorLoader's.
 */
class CoverLoader extends CoverColorLoader {

    CoverLoader(Context context) {
        super(context);
    }

    /** Loads the cover at url, scaled to width x height with rounded corners of radius px. */
    public void load(String url, int width, int height, int radius) {
        loadPalette(url, width, height, radius);
    }

    public void setListener(CoverListener listener) {
        setListener(listener == null ? null
                : (PaletteListener) result -> listener.onCoverLoaded(new CoverResult(result)));
    }

    /** Drops the listener, so results still loading are not delivered. */
    public void release() {
        clearListener();
    }

    public interface CoverListener {
        void onCoverLoaded(@NonNull CoverResult result);
    }

    /** A loaded cover: its url, its bitmap (null when it failed) and the colour for the background. */
    public static class CoverResult {
        private final PaletteResult result;

        CoverResult(PaletteResult result) {
            this.result = result;
        }

        public String getUrl() {
            return result.getPath();
        }

        public Bitmap getBitmap() {
            return result.getBitmap();
        }

        /** A dark muted colour of the cover, under which the player's white text stays legible. */
        public int getColor() {
            return result.getDarkMutedColor();
        }
    }
}
