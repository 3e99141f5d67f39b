/*
 * Sizes an image view to the largest box of a given height-to-width ratio that fits inside the
 * offered space, and measures it at exactly that size. Leaving the ratio at 0 keeps the full
 * offered size; setAspect stores a new ratio and asks for layout again.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PlayerVideoCoverView extends AppCompatImageView {
    private double aspectRatio = 0;

    public PlayerVideoCoverView(Context context) {
        this(context, null);
    }

    public PlayerVideoCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // With 1000 x 1000 offered, viewRatio is 1. Ratio 0.75 gives height 750; ratio 1.25
            // gives width 1000 / 1.25 = 800.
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
