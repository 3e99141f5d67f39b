package com.soldaren.ui.utils;

import android.graphics.Color;

import com.soldaren.ringtone.R;
import com.soldaren.util.CircleBitmapDisplayer;
import com.soldaren.util.CircleBitmapDisplayer2;

import f.j.a.b.c_2;
import f.j.a.b.j.g_2;
import f.j.a.b.l.b;

/**
 * 缓存所用到的显示图片的框架的配置文件
 */

public class ImageOptions {
    /**
     * Each field caches one options object. Its getter builds it on the first call and returns
     * that same object afterwards, so all callers of a getter share it.
     */
    private c_2 plainCache, fadeCache, userHeadCache, fansHeadCache, cateCache;
    private c_2 artistCache, collectCache, loadingCache;
    private c_2 melnodexCache, whiteCache, blackCache;
    private c_2 roundedCache;

    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    private static ImageOptions INSTANCE = new ImageOptions();

    private ImageOptions() {
    }

    public static ImageOptions getInstance() {
        return INSTANCE;
    }


    public c_2 artistOptions() {
        if (artistCache == null) {
            artistCache = new c_2.b()
                    .P(R.drawable.icon_artist_default)
                    .L(R.drawable.icon_artist_default)
                    .N(R.drawable.icon_artist_default)
                    .w(true)
                    .y(true)
                    .u();
        }
        return artistCache;
    }

    public c_2 cateOptions() {
        if (cateCache == null) {
            cateCache = new c_2.b()
                    .P(R.drawable.cate_2_normal)
                    .L(R.drawable.cate_2_normal)
                    .N(R.drawable.cate_2_normal)
                    .w(true)
                    .y(true)
                    .u();
        }
        return cateCache;
    }

    public c_2 collectOptions() {
        if (collectCache == null) {
            collectCache = new c_2.b()
                    .P(R.drawable.icon_collect_default)
                    .L(R.drawable.icon_collect_default)
                    .N(R.drawable.icon_collect_default)
                    .w(true)
                    .y(true)
                    .u();
        }
        return collectCache;
    }

    /**
     * Takes the white color from com.bytedance.applog.R, not the app's own R as blackOptions does.
     */
    public c_2 whiteStretchOptions() {
        if (whiteCache == null) {
            whiteCache = new c_2.b()
                    .w(true)
                    .P(com.bytedance.applog.R.color.white)
                    .G(g_2.EXACTLY_STRETCHED)
                    .u();
        }
        return whiteCache;
    }

    /**
     * fansHeadOptions and userHeadOptions differ in their default drawable and in the displayer
     * class and its arguments.
     */
    public c_2 fansHeadOptions() {
        if (fansHeadCache == null) {
            fansHeadCache = new c_2.b()
                    .P(R.drawable.icon_fans_def_head)//占位
                    .L(R.drawable.icon_fans_def_head)//错误
                    .N(R.drawable.icon_fans_def_head)//空图片
                    .w(true)
                    .G(g_2.EXACTLY_STRETCHED)//拉伸/压缩
                    .D(new CircleBitmapDisplayer(0))//圆形头像
                    .y(true)
                    .u();
        }
        return fansHeadCache;
    }

    /**
     * Same chain as whiteStretchOptions plus a displayer. The two are kept in separate fields, so
     * each caller gets the variant it names.
     */
    public c_2 roundedOptions() {
        if (roundedCache == null) {
            roundedCache = new c_2.b()
                    .w(true)
                    .P(com.bytedance.applog.R.color.white)
                    .G(g_2.EXACTLY_STRETCHED)
                    .D(new f.j.a.b.l.c_2(5))
                    .u();
        }
        return roundedCache;
    }

    /**
     * The bare chain, with no default drawables set, unlike the other options.
     */
    public c_2 plainOptions() {
        if (plainCache == null) {
            plainCache = new c_2.b()
                    .w(true)
                    .y(true)
                    .u();
        }
        return plainCache;
    }

    public c_2 melnodexOptions() {
        if (melnodexCache == null) {
            melnodexCache = new c_2.b()
                    .P(R.drawable.icon_melnodex_default)
                    .L(R.drawable.icon_melnodex_default)
                    .N(R.drawable.icon_melnodex_default)
                    .w(true)
                    .y(true)
                    .u();
        }
        return melnodexCache;
    }

    public c_2 loadingOptions() {
        if (loadingCache == null) {
            loadingCache = new c_2.b()
                    .P(R.drawable.skin_loading)
                    .L(R.drawable.skin_loading)
                    .N(R.drawable.skin_loading)
                    .w(true)
                    .y(true)
                    .u();
        }
        return loadingCache;
    }

    public c_2 fadeOptions() {
        if (fadeCache == null) {
            fadeCache = new c_2.b()
                    .w(true)
                    .G(g_2.EXACTLY_STRETCHED)
                    .D(new b(1500))
                    .y(true)
                    .u();
        }
        return fadeCache;
    }

    public c_2 userHeadOptions() {
        if (userHeadCache == null) {
            userHeadCache = new c_2.b()
                    .P(R.drawable.user_head)//占位
                    .L(R.drawable.user_head)//错误
                    .N(R.drawable.user_head)//空图片
                    .w(true)
                    .G(g_2.EXACTLY_STRETCHED)//拉伸/压缩
                    .D(new CircleBitmapDisplayer2(4.0F, Color.parseColor("#FFFFFF")))//圆形头像
                    .y(true)
                    .u();
        }
        return userHeadCache;
    }

    public c_2 blackOptions() {
        if (blackCache == null) {
            blackCache = new c_2.b()
                    .w(true)
                    .P(R.color.pure_black)
                    .G(g_2.EXACTLY_STRETCHED)
                    .u();
        }
        return blackCache;
    }

}
