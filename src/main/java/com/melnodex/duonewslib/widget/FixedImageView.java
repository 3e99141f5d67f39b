/*
 * Sizes an ImageView so one side follows a fixed ratio. A proportion code from the
 * fixed_proportion XML attribute picks one of six ratios. A non-zero aspect set in code overrides
 * it by making height equal width times aspect. onMeasure computes both sides and hands them to
 * the superclass as exact specs.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnodex.duonewslib.R;

/**
 * 支持动态设置宽高比例的ImageView.单独设置proportion时按照proportion比例自适应宽高，
 * 同时设置proportion、aspect时按照aspect进行自适应宽高.
 */

public class FixedImageView extends AppCompatImageView {

    /**
     * Ratio code: 1 gives 3:2, 2 gives 4:3, 3 is square, and 4 and 5 give the portrait ratios
     * 10:16 and 9:16. 0 or any other value falls back to 16:9.
     */
    private int proportion = 0;

    /**
     * Height-to-width factor. 0 means unset, so proportion decides; only setAspect changes it.
     */
    private double aspect = 0;

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        proportion = a.getInt(R.styleable.FixedImageView_fixed_proportion, 0);
        // Returns the TypedArray to the framework pool; it must not be read after this.
        a.recycle();
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unbounded side reads as 0 below.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspect == 0) {
            // A zero height, or one taller than the width, is derived from width with truncating
            // integer math, e.g. width 400 with code 0 gives 400*9/16 = 225.
            if (height == 0 || width < height){
                switch (proportion) {
                    case 1:
                        height = width * 2 / 3;
                        break;
                    case 2:
                        height = width * 3 / 4;
                        break;
                    case 3:
                        height = width;
                        break;
                    case 4:
                        height = width * 16 / 10;
                        break;
                    case 5:
                        height = width * 16 / 9;
                        break;
                    default:
                        height = width * 9 / 16;
                }
            } else {
                // Here height is positive and not above width. A wider box gets its width from
                // height, e.g. height 300 with code 0 gives 300*16/9 = 533, while a square box
                // keeps both sides.
                if (width == 0 || width > height) {
                    switch (proportion) {
                        case 1:
                            width = height * 3 / 2;
                            break;
                        case 2:
                            width = height * 4 / 3;
                            break;
                        case 3:
                            width = height;
                            break;
                        case 4:
                            width = height * 10 / 16;
                            break;
                        case 5:
                            width = height * 9 / 16;
                            break;
                        default:
                            width = height * 16 / 9;
                    }
                }
            }
        } else {
            // The cast truncates, e.g. width 333 with aspect 0.5 gives 166.
            height = (int) (width * aspect);
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    /**
     * Set the aspect for the view
     *
     * @param aspect height:width
     */
    public void setAspect(double aspect) {
        this.aspect = aspect;
        requestLayout();
    }
}
