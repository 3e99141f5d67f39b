package com.soldaren.ringtone.activity;

import android.graphics.Matrix;
import android.support.v4.view.ViewPager;

/** Moves the ring kind picker's tab indicator with its pager. */
class SettingPageChangeListener implements ViewPager.OnPageChangeListener {
    private final MyRingtoneSettingActivity activity;

    SettingPageChangeListener(MyRingtoneSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Matrix mat = new Matrix();
        mat.setScale(activity.indicatorScale, 1);
        mat.postTranslate(activity.indicatorMargin / 2
                + (int) (activity.pageWidth * positionOffset) + activity.pageWidth * position, 0);
        activity.separator.setImageMatrix(mat);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
