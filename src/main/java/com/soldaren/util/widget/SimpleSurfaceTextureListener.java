package com.soldaren.util.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A TextureView listener that does nothing by default, so a caller overrides only the calls it
 * needs. A destroyed surface texture is released (returns true).
 */
public class SimpleSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
