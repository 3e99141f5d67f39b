/*
 * Gives the app one shared set of Universal Image Loader display configurations, one for each kind
 * of picture it shows: artists, categories, collections, avatars and ad images. Callers get the
 * object from getInstance and then call a getter. Each getter checks its own field, builds a
 * DisplayImageOptions with the builder on the first call, and afterwards returns that stored
 * object. Seven of the variants use one drawable for the loading, failure and empty-URI states and
 * turn on both memory and disk caching. The others add a scale type or a displayer for circular,
 * rounded or fading images. The four get* methods at the end only delegate, so different names can
 * hand out the same object.
 */
package com.soldaren.ui.utils;

import android.graphics.Color;

import com.soldaren.ringtone.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.soldaren.util.CircleBitmapDisplayer2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 缓存所用到的显示图片的框架的配置文件
 */

public class ImageOptions {
    /**
     * Each field caches one options object. Its getter builds it on the first call and returns
     * that same object afterwards, so all callers of a getter share it.
     */
    private DisplayImageOptions plainCache, fadeCache, userHeadCache, fansHeadCache, cateCache;
    /**
     * Fields pair with getters by name, e.g. melnodexCache backs melnodexOptions and whiteCache
     * backs whiteStretchOptions. A field stays null until its getter first runs.
     */
    private DisplayImageOptions artistCache, collectCache, loadingCache;
    private DisplayImageOptions melnodexCache, whiteCache, blackCache;
    private DisplayImageOptions roundedCache;

    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    private static ImageOptions INSTANCE = new ImageOptions();

    /**
     * Builds nothing; every options object is created later by its own getter.
     */
    private ImageOptions() {
    }

    /**
     * Never returns null, because INSTANCE is assigned when the class is initialised, before any
     * call can reach this method.
     */
    public static ImageOptions getInstance() {
        return INSTANCE;
    }


    /**
     * Shows icon_artist_default while loading, on failure and for an empty URI, so the slot shows
     * the same icon in all three cases. The loaded bitmap is kept in memory and on disk.
     */
    public DisplayImageOptions artistOptions() {
        if (artistCache == null) {
            artistCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_artist_default)
                    .showImageOnFail(R.drawable.icon_artist_default)
                    .showImageForEmptyUri(R.drawable.icon_artist_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return artistCache;
    }

    /**
     * Same pattern as artistOptions, with cate_2_normal as the drawable for all three fallback
     * states.
     */
    public DisplayImageOptions cateOptions() {
        if (cateCache == null) {
            cateCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.cate_2_normal)
                    .showImageOnFail(R.drawable.cate_2_normal)
                    .showImageForEmptyUri(R.drawable.cate_2_normal)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return cateCache;
    }

    /**
     * Same pattern as artistOptions, using icon_collect_default for loading, failure and an empty
     * URI.
     */
    public DisplayImageOptions collectOptions() {
        if (collectCache == null) {
            collectCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_collect_default)
                    .showImageOnFail(R.drawable.icon_collect_default)
                    .showImageForEmptyUri(R.drawable.icon_collect_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return collectCache;
    }

    /**
     * Takes the white color from com.bytedance.applog.R, not the app's own R as blackOptions does.
     */
    public DisplayImageOptions whiteStretchOptions() {
        // Only the loading image is set, so no failure or empty-URI drawable is configured.
        // EXACTLY_STRETCHED scales the bitmap exactly to the target size and may stretch it. Disk
        // caching is not turned on here.
        if (whiteCache == null) {
            whiteCache = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(com.bytedance.applog.R.color.white)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
        }
        return whiteCache;
    }

    /**
     * fansHeadOptions and userHeadOptions differ in their default drawable and in the displayer
     * class and its arguments.
     */
    public DisplayImageOptions fansHeadOptions() {
        if (fansHeadCache == null) {
            // The inline notes mark the placeholder, error and empty images, the stretch and the
            // circular display. EXACTLY_STRETCHED makes the bitmap fill the target before the
            // circle displayer draws it.
            fansHeadCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_fans_def_head)//占位
                    .showImageOnFail(R.drawable.icon_fans_def_head)//错误
                    .showImageForEmptyUri(R.drawable.icon_fans_def_head)//空图片
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//拉伸/压缩
                    .displayer(new CircleBitmapDisplayer(0))//圆形头像
                    .cacheOnDisk(true)
                    .build();
        }
        return fansHeadCache;
    }

    /**
     * Same chain as whiteStretchOptions plus a displayer. The two are kept in separate fields, so
     * each caller gets the variant it names.
     */
    public DisplayImageOptions roundedOptions() {
        if (roundedCache == null) {
            // RoundedBitmapDisplayer(5) draws the stretched image with corners of 5 pixels radius.
            roundedCache = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(com.bytedance.applog.R.color.white)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5))
                    .build();
        }
        return roundedCache;
    }

    /**
     * The bare chain, with no default drawables set, unlike the other options.
     */
    public DisplayImageOptions plainOptions() {
        if (plainCache == null) {
            plainCache = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return plainCache;
    }

    public DisplayImageOptions melnodexOptions() {
        // Follows the artistOptions pattern, with icon_melnodex_default in all three fallback
        // states.
        if (melnodexCache == null) {
            melnodexCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_melnodex_default)
                    .showImageOnFail(R.drawable.icon_melnodex_default)
                    .showImageForEmptyUri(R.drawable.icon_melnodex_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return melnodexCache;
    }

    public DisplayImageOptions loadingOptions() {
        if (loadingCache == null) {
            // skin_loading fills all three fallback states, so a failed or empty load keeps
            // showing the loading image.
            loadingCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.skin_loading)
                    .showImageOnFail(R.drawable.skin_loading)
                    .showImageForEmptyUri(R.drawable.skin_loading)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return loadingCache;
    }

    public DisplayImageOptions fadeOptions() {
        if (fadeCache == null) {
            // FadeInBitmapDisplayer(1500) fades each image in over 1500 ms. No placeholder
            // drawable is set, so the view shows nothing from these options until the fade begins.
            fadeCache = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .displayer(new FadeInBitmapDisplayer(1500))
                    .cacheOnDisk(true)
                    .build();
        }
        return fadeCache;
    }

    public DisplayImageOptions userHeadOptions() {
        if (userHeadCache == null) {
            // CircleBitmapDisplayer2 is given 4.0F and the colour int that Color.parseColor
            // returns for "#FFFFFF", which is opaque white.
            userHeadCache = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_head)//占位
                    .showImageOnFail(R.drawable.user_head)//错误
                    .showImageForEmptyUri(R.drawable.user_head)//空图片
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//拉伸/压缩
                    .displayer(new CircleBitmapDisplayer2(4.0F, Color.parseColor("#FFFFFF")))//圆形头像
                    .cacheOnDisk(true)
                    .build();
        }
        return userHeadCache;
    }

    public DisplayImageOptions blackOptions() {
        if (blackCache == null) {
            // Same chain as whiteStretchOptions, but the loading image is R.color.pure_black from
            // the app's own resources.
            blackCache = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.color.pure_black)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
        }
        return blackCache;
    }

    /** userHeadOptions. */
    public DisplayImageOptions getHeadOptions() {
        // Shares userHeadCache with userHeadOptions, so both names return the same object.
        return userHeadOptions();
    }

    /** plainOptions. */
    public DisplayImageOptions getDisplayOptions() {
        // Shares plainCache with plainOptions, so both names return the same object.
        return plainOptions();
    }

    /** whiteStretchOptions (an ad's single picture). */
    public DisplayImageOptions getSingleImageOptions() {
        // getSingleImageOptions and getFeedAdOptions return the very same cached object, so a
        // change to whiteStretchOptions affects both.
        return whiteStretchOptions();
    }

    /** whiteStretchOptions (a feed ad's picture). */
    public DisplayImageOptions getFeedAdOptions() {
        return whiteStretchOptions();
    }

}
