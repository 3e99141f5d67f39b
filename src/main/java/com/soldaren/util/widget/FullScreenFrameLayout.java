/*
 * A FrameLayout that keeps the width rules offered by its parent but always measures its height as
 * exactly the screen height from ScreenUtil, whatever its layout params say.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.soldaren.util.ScreenUtil;

/**
 * 一个强制显示成屏幕高度的容器控件
 */

public class FullScreenFrameLayout extends FrameLayout {
    public FullScreenFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY height spec, FrameLayout takes the screen height as its own, and
        // match_parent children get it too.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), MeasureSpec.EXACTLY));
    }
}
