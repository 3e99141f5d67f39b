package com.umeng.umzid.pro;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * CommonNavigatorAdapter under its short names, as its callers implement it: a() = getCount,
 * c(context, index) = getTitleView, b(context) = getIndicator, e() = notifyDataSetChanged.
 */
public abstract class e51 extends CommonNavigatorAdapter {

    /** The tab count (getCount). */
    public abstract int a();

    /** The title view of the tab at index (getTitleView). */
    public abstract h51 c(Context context, int index);

    /** The indicator under the tabs (getIndicator). */
    public abstract g51 b(Context context);

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        return c(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return b(context);
    }

    /** notifyDataSetChanged. */
    public void e() {
        notifyDataSetChanged();
    }
}
