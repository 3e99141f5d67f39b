/*
 * An ImageView that, once setAspect gives a non-zero height-to-width ratio, ignores its layout
 * params and sizes itself from the screen. A ratio of up to 1.5 fills the screen width, and a
 * larger one fills the screen height. A ratio of zero keeps normal ImageView measuring.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldaren.util.ScreenUtil;

public class CustomImageView extends ImageView {
    private double aspectRatio = 0;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero is the default and means no ratio was set, so measuring is left entirely to
        // ImageView.
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // A provisional size. super.onMeasure below replaces it with the exact specs built
            // here.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            // Wide or moderately tall images fill the screen width, for example a 1080 px width at
            // ratio 0.5625 gives a height of 607. Taller ones fill the screen height, for example
            // 1920 at ratio 2 gives a width of 960.
            if (aspectRatio <= 1.5) {
                int screenWidth = ScreenUtil.getScreenWidth();
                int width;
                width = screenWidth;
                double height = width * aspectRatio;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            } else {
                int screenHeight = ScreenUtil.getScreenHeight();
                int width = (int) (screenHeight / aspectRatio);
                double height = screenHeight;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            }
            // Both specs are EXACTLY, so ImageView takes the computed size as its measured size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes a height divided by width. requestLayout forces onMeasure to run again with the new
     * ratio.
     */
    public void setAspect(double aspect) {
        this.aspectRatio = aspect;
        requestLayout();
    }
}
