/*
 * A TextureView whose measured size follows a height-to-width ratio set through setAspect. With
 * ratio 0 it measures like a plain TextureView. For ratios up to 1.5 it takes the screen width and
 * derives the height; for taller ratios it fits the height to the available space or grows the
 * height to fill the width.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;

//按视频宽高比（高/宽）测量尺寸的 TextureView
public class CustomTextureView extends TextureView {
    private final String TAG = "CustomTextureView";
    private double aspectRatio;
    DisplayMetrics displayMetrics;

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
        if (aspectRatio == 0.f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = 0;
            int height = 0;
            // getDefaultSize returns the spec size for AT_MOST and EXACTLY specs and 0 for
            // UNSPECIFIED.
            width = getDefaultSize(0, widthMeasureSpec);
            height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

            double videoRatio = aspectRatio; 
            if (videoRatio <= 1.5) {
                //宽度取屏幕宽度，高度按比例计算
                width = CallShowUiUtil.getScreenWidth(getContext());
                // For example, a screen width of 1080 with ratio 0.5625 gives a height of 607.
                height = (int) (width * aspectRatio);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                //按高度计算宽度
                int fitWidth = (int) ((double) height / videoRatio);
                // For example, a 1080×1920 spec with ratio 2.0 gives fitWidth 960, which is below
                // 1080, so the height becomes 2160 and the view is taller than its spec.
                if (fitWidth < width) {//视频的宽高比与控件的宽高比不符，需要调整
                    height = (int) ((double) width * videoRatio);
                } else {
                    width = fitWidth;
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    public void setAspect(double ratio) {
        aspectRatio = ratio;
        // requestLayout makes the new ratio apply on the next measure pass.
        requestLayout();//通知重新 measure
    }
}
