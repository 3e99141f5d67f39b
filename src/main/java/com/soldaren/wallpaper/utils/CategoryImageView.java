/*
 * Forces the view's measured size to the app-wide category image width and height, whatever size
 * the parent offers.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldaren.wallpaper.kernel.App;

/**
 * 自定义的ImageView，测量时大小固定为App.categoryImageWidth和App.categoryImageHeight，
 * 而不用在layout中指定分辨率
 */
public class CategoryImageView extends ImageView {

    public CategoryImageView(Context context) {
        super(context);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        // super.onMeasure still runs first, but its result is always replaced, so layout width and
        // height attributes and the incoming measure specs have no effect on the final size.
        setMeasuredDimension(App.categoryImageWidth, App.categoryImageHeight); 
    }
}
