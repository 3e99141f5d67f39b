/*
 * Fades parts of the player view as the nested layout scrolls: onOffsetChanged receives a progress
 * value and adjusts alpha and visibility. The bottom container and pager track progress directly,
 * while the app bar and simple controller cross-fade over opposite halves.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.util.AdConfig;

public class DuoPlayerBehavior extends NestedLinearLayout.NestedBehavior<DuoPlayerView> {
    private static final String TAG = "DuoPlayerBehavior";
    private boolean featureEnabled = AdConfig.canShowAd();

    public DuoPlayerBehavior() {
    }

    /**
     * Hidden up to 0.5; above that, alpha rescales, e.g. progress 0.75 gives (0.75 - 0.5) * 2 =
     * 0.5.
     */
    private void fadeIn(View view, float fraction) {
        if (fraction > 0.5) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha((fraction - 0.5f) * 2);
        } else {
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setAlphaFraction(View view, float fraction) {
        view.setAlpha(fraction);
    }

    /**
     * Mirror of fadeIn: alpha is 1 - 2p up to 0.5, e.g. 0.25 gives 0.5, then the view is
     * invisible.
     */
    private void fadeOut(View view, float fraction) {
        if (fraction > 0.5) {
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1 - fraction * 2);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull DuoPlayerView child, @NonNull MotionEvent ev) {
        boolean bRet =  super.onInterceptTouchEvent(parent, child, ev);
        return bRet;
    }


    /**
     * At any progress exactly one of appBar and simpleControllerContainer is visible.
     */
    @Override
    protected void onOffsetChanged(DuoPlayerView child, float progress) {
        setAlphaFraction(child.bottomContainer, progress);
        setAlphaFraction(child.viewPager, progress);
        fadeIn(child.appBar, progress);
        fadeOut(child.simpleControllerContainer, progress);
    }

    public DuoPlayerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
