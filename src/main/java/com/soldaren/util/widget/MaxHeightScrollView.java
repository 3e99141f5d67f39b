/*
 * A ScrollView whose measured height is capped at a pixel limit read from a styleable attribute,
 * with a dimension resource as the fallback. The other two constructors delegate to the
 * three-argument one, which loads the limit once. onMeasure then swaps the parent's height spec
 * for an AT_MOST spec of that limit.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.soldaren.ringtone.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so even an EXACTLY spec becomes at most maxHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MaxHeightScrollView);

        int defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.default_max_height_scroll_view_height);
        // Index 0 is the first entry of the MaxHeightScrollView styleable; if the attribute is
        // unset, defaultHeight is used.
        maxHeight = a.getDimensionPixelSize(
                0, defaultHeight);

        a.recycle();
    }


}
