/*
 * Grid view that reports its full content height, so every row is laid out when it sits inside a
 * scrolling parent.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(final Context context) {
		super(context);
	}

	public MyGridView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the bits a MeasureSpec leaves for size, since the
		// top two bits hold the mode.
		final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
