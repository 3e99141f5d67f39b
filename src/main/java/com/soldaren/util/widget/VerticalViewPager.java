/*
 * Turns the base pager into a vertical one. Each touch event is copied and has its x and y swapped
 * and scaled to the view's size before the base pager sees it. A page transformer cancels the
 * horizontal slide and moves each page by its height instead. Overscroll effects are turned off.
 */
package com.soldaren.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Only pages within one page of the current one are moved
            if (position >= -1 && position <= 1) {
                // The pager places a page position widths to the side, so translating by -position
                // × width brings it back to x = 0; the next line then moves it position heights
                // down, e.g. position 1 puts the next page one full height below.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            }
        }
    }

    /**
     * Swaps the x and y coordinates of the event, scaled to the view's size,
     * so that vertical swipes are handled as horizontal ones.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        float x = event.getX();
        float y = event.getY();
        // Each coordinate becomes the same fraction of the other axis: in a 1080×1920 view, a
        // touch at (0, 1920) becomes (1080, 0), so a downward drag reads as a rightward one.
        float swappedX = (y / height) * width;
        float swappedY = (x / width) * height;
        event.setLocation(swappedX, swappedY);


        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // swapAxes changes the event it is given, so a copy is swapped and recycled, leaving the
        // caller's event untouched.
        MotionEvent mv = MotionEvent.obtain(event);
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(mv));
        mv.recycle();
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent mv = MotionEvent.obtain(event);
        mv = swapAxes(mv);

        boolean handled = super.onTouchEvent(mv);
        mv.recycle();
        return handled;
    }
}
