package cn.symetix.aichang.utils;

import android.graphics.Bitmap;

import cn.app.res.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Image options of the singing-rooms pages: covers and faces (placeholder while loading, faded in)
 * and the small level and badge icons (no placeholder). All are cached in memory and on disk.
 */
public class ImageUtil {

    /**
     * Covers and singer pictures: the default picture while loading and on failure, faded in over
     * {@code fadeMillis} milliseconds.
     */
    public static DisplayImageOptions getDefaultPlayerImageAminOption(int fadeMillis) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_my)
                .showImageForEmptyUri(R.drawable.default_my)
                .showImageOnFail(R.drawable.default_my)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(fadeMillis))
                .build();
    }

    /** Level and badge icons: nothing shown until the icon is there. */
    public static DisplayImageOptions getDefaultLevelOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
    /** Faces: round, the default face while loading and on failure. */
    public static DisplayImageOptions getOvalDefaultOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_my)
                .showImageForEmptyUri(R.drawable.default_my)
                .showImageOnFail(R.drawable.default_my)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }

    /** Pictures in a message row: the default picture while loading and on failure. */
    public static DisplayImageOptions getDefaultOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_my)
                .showImageForEmptyUri(R.drawable.default_my)
                .showImageOnFail(R.drawable.default_my)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Gift pictures: nothing until the picture is there, kept with its transparency. */
    public static DisplayImageOptions getDefaultOptionForGift() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
