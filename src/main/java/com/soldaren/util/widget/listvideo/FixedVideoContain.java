/*
 * A FrameLayout that always measures to a fixed box in dp, so its children get the same space
 * wherever it is placed.
 */
package com.soldaren.util.widget.listvideo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.soldaren.util.DeviceUtils;

public class FixedVideoContain extends FrameLayout {

  public FixedVideoContain(@NonNull Context context) {
    super(context);
  }

  public FixedVideoContain(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public FixedVideoContain(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Ignores the parent's specs: always 108dp wide and 160/108 as tall. For example, 324 px wide at
   * 3x density gives 480 px tall.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The size set here from the parent's specs is overwritten when super.onMeasure runs with the
    // fixed specs below.
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    // 固定宽 108dp，宽高比 108:160
    int width = DeviceUtils.dp2px(108.0F);
    int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    // The float division keeps the fraction until the cast truncates it. For example, 100 px gives
    // 148.1, so 148.
    int heightSpec = MeasureSpec.makeMeasureSpec((int) (width * 160 / 108f), MeasureSpec.EXACTLY);
    // EXACTLY specs make FrameLayout take this size and measure its children within it.
    super.onMeasure(widthSpec, heightSpec);
  }

}
