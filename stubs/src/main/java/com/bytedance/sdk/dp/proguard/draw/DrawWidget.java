// Stand-in for the Douyin content (DP) SDK (not served): the full-screen video widget.
package com.bytedance.sdk.dp.proguard.draw;

import android.support.v4.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.proguard.cache.ParamsCache;

/**
 * The draw widget; the stand-in SDK has no videos to play, so its page is empty whatever
 * {@link DrawConfig} it is given.
 */
public class DrawWidget implements IDPWidget {
    private final Fragment fragment = new Fragment();
    private DrawConfig config;

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void refresh() {
    }

    /** Keeps the settings in {@link ParamsCache} under their hash while the page is open. */
    public void setParams(DPWidgetDrawParams params) {
        ParamsCache.getInstance().put(params.hashCode(), params);
    }

    public void setConfig(DrawConfig config) {
        this.config = config;
    }

    /** The empty page has nothing to close first. */
    public boolean canBackPress() {
        return true;
    }
}
