/*
 * Sizes a frame layout to the largest box of a given height-to-width ratio that fits inside the
 * space its parent offers, then measures its children at exactly that size. A ratio of 0 keeps the
 * full offered size, and setAspect re-runs layout.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerVideoContainerLayout extends FrameLayout {
    private double aspectRatio = 0;

    public PlayerVideoContainerLayout(Context context) {
        this(context, null);
    }

    public PlayerVideoContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVideoContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );
        double aspectRatio = this.aspectRatio;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio != 0) {
            // With 1080 x 1920 offered, viewRatio is about 1.78. Ratio 0.5625 gives height 1080 *
            // 0.5625 = 607; ratio 2 gives width 1920 / 2 = 960.
            double viewRatio = height * 1f / width;
            if (aspectRatio < viewRatio) {
                //高度更小
                height = (int) (width * aspectRatio);
            } else if (aspectRatio > viewRatio) {
                //宽度更小
                width = (int) (height / aspectRatio);
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspect(double aspectRatio){
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}
