/*
 * A TextureView that, once setAspect gives a non-zero height-to-width ratio, sizes itself from the
 * space its parent offers rather than from the screen. Up to 1.5 it uses the offered width. Above
 * 1.5 it fits the offered height but widens to at least the offered width, growing the height to
 * match, so it can end up taller than its parent. Zero keeps normal measuring.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.soldaren.ringtone.kernel.Logger;

public class CustomTextureView extends TextureView {
    private final String TAG = "CustomTextureView";
    private double aspectRatio = 0;

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // getDefaultSize(0, spec) yields the spec's size for AT_MOST and EXACTLY and 0 for
            // UNSPECIFIED. The getMeasuredWidth and getMeasuredHeight calls below read these
            // offered sizes.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            // Uses the offered width and derives the height, for example 1080 at ratio 0.75 gives
            // 810.
            if (aspectRatio <= 1.5) {
                int screenWidth = getMeasuredWidth();
                int width;
                width = screenWidth;
                double height = width * aspectRatio;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            } else {
                int screenWidth = getMeasuredWidth();
                int screenHeight = getMeasuredHeight();
                Logger.debug(TAG, "onMeasure: " + screenHeight);
                int width = (int) (screenHeight / aspectRatio);
                double height = screenHeight;
                // Works like centre-crop: with 1080×1920 offered and ratio 2, the first width is
                // 960, which is too narrow. The width is raised to 1080 and the height grows to
                // 2160.
                if (width < screenWidth) {
                    width = screenWidth;
                    height = width * aspectRatio;
                }
                Logger.debug(TAG, "onMeasure: " + width);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            }
            // Exact specs make TextureView adopt the computed size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAspect(double aspect) {
        this.aspectRatio = aspect;
        requestLayout();
    }

}
