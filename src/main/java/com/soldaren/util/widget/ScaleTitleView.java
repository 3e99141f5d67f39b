package com.soldaren.util.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that grows to full size as its tab is selected and shrinks to
 * {@link #setMinScale min scale} as it is left, while its colour moves between the normal and
 * the selected colour.
 */
public class ScaleTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;

    public ScaleTitleView(Context context) {
        super(context);
    }

    /** The scale of an unselected title, 0..1 of the full text size. */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        float scale = 1.0f + (minScale - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        float scale = minScale + (1.0f - minScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }
}
