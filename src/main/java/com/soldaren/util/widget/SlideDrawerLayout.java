/*
 * A CoordinatorLayout that the user drags downward to dismiss by changing its translationY, and
 * that show and hide animate in and out. The custom drag runs only while setSlideEnable is false
 * and, to take over from children, setInterceptEnabled is true. On release it either slides fully
 * out or springs back, based on an average speed and the distance dragged. Listeners receive the
 * translation as a fraction of height, 0 shown and 1 hidden, and hidden or shown events; the
 * animating flag blocks show, slideOut and interception while an animation runs.
 */
package com.soldaren.util.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 上下可滑拉的抽屉布局
 *
 */

public class SlideDrawerLayout extends CoordinatorLayout {
    private int touchSlop;
    private long touchDownTime;
    private float lastTouchY = 0f;
    private float dragDeltaY = 0f;
    /**
     * When true, both touch methods hand events straight to CoordinatorLayout, so the drag
     * handling here is off.
     */
    private boolean slideEnabled;
    private boolean interceptEnabled = false;
    /**
     * Pixels per second, compared with the average speed computed on release.
     */
    private final float flingThreshold = 1500;
    private OnSlideFractionListener slideFractionListener;
    private OnSlideOutListener slideOutListener;
    /**
     * Set after each animator starts and cleared by its update listener on the final frame.
     */
    private boolean animating = false;

    public interface OnSlideOutListener {
        void onHidden();

        void onShown();
    }

    /**
     * 拖拽百分比回调
     */
    public interface OnSlideFractionListener {
        void onSlideFraction(float fraction);
    }

    public SlideDrawerLayout(Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        measureTouchSlop();
        setStatusBarBackgroundColor(0);
    }

    /**
     * Animates translation from its current value back to 0 over 150 ms; from 300 px, halfway is
     * 150 px and fraction 150 / height. A zero height jumps straight to 0, since the fraction
     * divides by height.
     */
    private void slideBack() {
        if (getHeight() == 0) {
            setTranslationY(0);
            if (slideFractionListener != null)
                slideFractionListener.onSlideFraction(0);
            return;
        }
        final float startTranslation = getTranslationY();
        ValueAnimator backAnim = ValueAnimator.ofFloat(1f, 0f);
        backAnim.setDuration(150);
        backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animVal = 1 - animation.getAnimatedFraction();
                float translationY = animVal * startTranslation;
                float fraction = translationY / getHeight();
                if (slideFractionListener != null)
                    slideFractionListener.onSlideFraction(fraction);
                if (animVal == 0)
                    animating = false;
                setTranslationY(translationY);
            }
        });
        backAnim.start();
        animating = true;
    }


    /**
     * Animates from the current translation to the full height over 200 ms, then reports hidden;
     * visibility is not changed. With height 1000 and start 400, halfway gives 700 and fraction
     * 0.7.
     */
    private void slideOut() {
        if (animating)
            return;

        final float height = getHeight();
        // A zero height reports fraction 1 and hidden at once without moving.
        if (height == 0f) {
            if (slideFractionListener != null)
                slideFractionListener.onSlideFraction(1f);
            if (slideOutListener != null)
                slideOutListener.onHidden();
            return;
        }
        final float startTranslation = getTranslationY();
        final ValueAnimator outAnim = ValueAnimator.ofFloat(0f, 1f);
        outAnim.setDuration(200);
        outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animVal = animation.getAnimatedFraction();
                float translation = startTranslation + (height - startTranslation) * animVal;
                if (slideFractionListener != null)
                    slideFractionListener.onSlideFraction(translation / height);
                setTranslationY(translation);
                if (animVal == 1f) {
                    if (slideOutListener != null)
                        slideOutListener.onHidden();
                    animating = false;
                }
            }
        });
        outAnim.start();
        animating = true;
    }

    /**
     * Moves the view one full height down before starting, so the first frame begins off screen,
     * then animates to 0 over 200 ms and reports shown. A zero height reports shown at once.
     */
    private void slideIn() {
        setVisibility(View.VISIBLE);
        float height = getHeight();
        if (height == 0) {
            if (slideFractionListener != null)
                slideFractionListener.onSlideFraction(0f);
            if (slideOutListener != null)
                slideOutListener.onShown();
            return;
        }
        ValueAnimator inAnim = ValueAnimator.ofFloat(0f, 1f);
        inAnim.setDuration(200);
        setTranslationY(height);
        inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animVal = 1 - animation.getAnimatedFraction();
                float translation = height * animVal;
                if (slideFractionListener != null) {
                    slideFractionListener.onSlideFraction(translation / height);
                }
                setTranslationY(translation);
                if (animVal == 0f) {
                    if (slideOutListener != null)
                        slideOutListener.onShown();
                    animating = false;
                }
            }
        });
        inAnim.start();
        animating = true;
    }

    private void measureTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void show() {
        if (animating)
            return;
        setVisibility(INVISIBLE); // 设置成invisible先为了getheight，在slideIn里设置成visible
        // Posting defers slideIn until after a layout pass has had a chance to give the view a
        // height.
        if(getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    slideIn();
                }
            });
        } else {
            slideIn();
        }
    }

    public void hide() {
        slideOut();
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    /**
     * DOWN records the start point and time; a MOVE is taken only once the finger is at least
     * touchSlop below the DOWN point, since lastTouchY is not updated here. onTouchEvent's first
     * MOVE then measures from that same point, so the slop distance is included in the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideEnabled || ev == null)
            return super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                dragDeltaY = 0f;
                lastTouchY = ev.getRawY();
                touchDownTime = System.currentTimeMillis();
            }
            break;

            case MotionEvent.ACTION_MOVE:
                if (ev.getRawY() - lastTouchY >= touchSlop && interceptEnabled && !animating) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideEnabled || ev == null)
            return super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                dragDeltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // The layout cannot be dragged above its resting position; it is held at 0.
                if (getTranslationY() + dragDeltaY < 0) {
                    setTranslationY(0f);
                    return true;
                }
                float dragSlideY = getTranslationY() + dragDeltaY;
                float dragFraction = dragSlideY / getHeight();
                if (slideFractionListener != null)
                    slideFractionListener.onSlideFraction(dragFraction);
                setTranslationY(dragSlideY);
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 根据松手时的滑动方向、速度和位置决定滑出还是回弹
                float velocity = getTranslationY() * 1000f / (System.currentTimeMillis() - touchDownTime);
                if (dragDeltaY >= 0f && velocity > flingThreshold) {
                    slideOut();
                } else if (dragDeltaY <= 0f && velocity > flingThreshold) {
                    slideBack();
                } else {
                    // Slow releases slide out only when dragged past half the height.
                    if (getTranslationY() > getHeight() / 2) {
                        slideOut();
                    } else {
                        slideBack();
                    }
                }
            }
            break;
        }

        // Every event is consumed while the custom drag is active.
        return true;
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
    }

    public void setSlideEnable(boolean enable) {
        slideEnabled = enable;
    }

    public void setSlideFractionListener(OnSlideFractionListener listener) {
        slideFractionListener = listener;
    }

    public void setSlideOutListener(OnSlideOutListener listener) {
        this.slideOutListener = listener;
    }
}
