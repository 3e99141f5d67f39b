/*
 * A FrameLayout that forces its own size, and so its children's space, into a fixed shape.
 * setAspect sets an explicit height-to-width ratio, and without one a preset is picked by
 * aspectMode, read from the first FixedFrameLayout styleable attribute. The presets as width to
 * height are 0 for 16:9, 1 for 3:2, 2 for 4:3, 3 for 1:1, 4 for 10:16 and 5 for 9:16.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.soldaren.ringtone.R;

public class FixedFrameLayout extends FrameLayout {
    private int aspectMode = 0;
    private double aspectRatio = 0;

    public FixedFrameLayout(Context context) {
        this(context, null);
    }

    public FixedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedFrameLayout);
        // Reads by index 0 of the styleable array, defaulting to mode 0 (16:9). Values outside 0
        // to 5 fall into the default case.
        aspectMode = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the offered spec sizes. The branches below read them back and rewrite one side.
        setMeasuredDimension(FrameLayout.getDefaultSize(0, widthMeasureSpec), FrameLayout.getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        double height;
        if (aspectRatio == 0) {
            // When the height is unknown (0) or narrower than the width, the width is trusted and
            // the height derived. For example, width 1080 in mode 0 gives 1080*9/16 = 607. The
            // integer arithmetic truncates before the result is stored in the double.
            if (childHeightSize == 0 || childWidthSize < childHeightSize) {
                // 如果宽度比高度小，显然不对
                switch (aspectMode) {
                    case 0:
                    default:
                        height = childWidthSize * 9 / 16;
                        break;
                    case 1:
                        height = childWidthSize * 2/3;
                        break;
                    case 2:
                        height = childWidthSize * 3/4;
                        break;
                    case 3:
                        height = childWidthSize;
                        break;
                    case 4:
                        height = childWidthSize *16/10;
                        break;
                    case 5:
                        height = childWidthSize *16/9;
                        break;
                }

            } else {
                // Here the height is non-zero and not larger than the width. When the width
                // exceeds it, the width is derived from the height and the height is kept, for
                // example height 600 in mode 0 gives a width of 1066. Equal sides keep the offered
                // square.
                if (childWidthSize == 0 || childWidthSize > childHeightSize ) {
                    // 如果宽度比高度大，显然不对
                    switch (aspectMode) {
                        case 0:
                        default:
                            childWidthSize = childHeightSize* 16/9;
                            break;
                        case 1:
                            childWidthSize = childHeightSize * 3/2;
                            break;
                        case 2:
                            childWidthSize = childHeightSize * 4/3;
                            break;
                        case 3:
                            childWidthSize = childHeightSize;
                            break;
                        case 4:
                            childWidthSize = childHeightSize *10/16;
                            break;
                        case 5:
                            childWidthSize = childHeightSize *10/9;
                            break;
                    }
                }
                height = childHeightSize;
            }
        }
        else {
            // An explicit ratio ignores aspectMode and always derives the height from the offered
            // width, for example 1080 × 0.5 gives 540.
            height = (childWidthSize) * aspectRatio;
        }
        // Both sides become EXACTLY so FrameLayout measures its children against the forced size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspect(double aspect) {
        this.aspectRatio = aspect;
        requestLayout();
    }
}
