/*
 * An image view that sizes itself from a height-to-width ratio given to setAspect. With a ratio of
 * 0 it measures normally. A ratio up to 1.5 fits the available width. Taller ratios fill the
 * height or width, whichever leaves the frame fully covered.
 */
package com.soldaren.util.widget.listvideo;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnodex.duonewslib.R;
import com.soldaren.ringtone.kernel.Logger;

public class VideoCoverImageView extends AppCompatImageView {
  private static final String LOG_TAG = "VideoCoverImageView";

  private double aspect = 0;
  private int scaleMode = 0;

  public VideoCoverImageView(Context context) {
    this(context, null);
  }

  public VideoCoverImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
    scaleMode = typedArray.getInt(0, 0);
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (aspect == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    // Takes the full offered size first, so getMeasuredWidth and getMeasuredHeight below return
    // the parent's available space.
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
        getDefaultSize(0, heightMeasureSpec));

    // Height follows width here. For example, width 1080 with aspect 0.5625 gives height 607.
    if (aspect <= 1.5) {
      int width = getMeasuredWidth();
      int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      int heightSpec = MeasureSpec.makeMeasureSpec((int) (width * aspect), MeasureSpec.EXACTLY);
      super.onMeasure(widthSpec, heightSpec);
    } else {
      int maxWidth = getMeasuredWidth();
      int maxHeight = getMeasuredHeight();

      Logger.log(LOG_TAG, "onMeasure: " + maxHeight);

      int width = (int) (maxHeight / aspect);
      int targetWidth;
      int targetHeight;
      if (width < maxWidth) {
        targetHeight = (int) (maxWidth * aspect);
        targetWidth = maxWidth;
      } else {
        targetWidth = width;
        targetHeight = maxHeight;
      }

      Logger.log(LOG_TAG, "onMeasure: " + targetWidth);
      int widthSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
      int heightSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY);

      super.onMeasure(widthSpec, heightSpec);
    }
  }

  public void setAspect(double aspect) {
    this.aspect = aspect;
    requestLayout();
  }
}
