/*
 * List view that draws its own FastScroller and routes touches to it instead of using the ListView
 * one. The scroller is created by setFastScrollEnabled(true) with colors read from the layout
 * attributes. It is painted over the list after each draw, offered every touch first, and told of
 * adapter and size changes. The enabled flag starts true, but no scroller exists until
 * setFastScrollEnabled is called.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;

/**
 * 快速滚动列表
 */
public class IndexListView extends ListView {
	private int primaryColor;
	private int secondaryColor;
	private int accentColor;
	private int backgroundColor;
	private int shadowColor;

	private boolean fastScrollEnabled = true;

	private FastScroller fastScroller = null;

	/**
	 * This constructor skips initColors, so all five colors stay 0 for any scroller made later.
	 */
	public IndexListView(Context context) {
		super(context);
	}

	public IndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors(context, attrs);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors(context, attrs);
	}

	/**
	 * 初始化颜色
	 */
	private void initColors(Context context, AttributeSet attrs) {
		// Colors are read by index 0 to 4 of the IndexListView styleable, with a default for each
		// missing attribute.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndexListView);
		primaryColor = array.getColor(0, Color.GRAY);
		secondaryColor = array.getColor(1, Color.WHITE);
		accentColor = array.getColor(2, 0xff004488);
		backgroundColor = array.getColor(3, 0x00000000);
		shadowColor = array.getColor(4, Color.BLACK);
		array.recycle();
	}

	/**
	 * 是否包含快速滚动
	 */
	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	/**
	 * 设置快速滚动
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		this.fastScrollEnabled = enabled;

		if (fastScrollEnabled) {
			// A second enable keeps the existing scroller rather than building and initialising a
			// new one.
			if (fastScroller == null) {
				fastScroller = new FastScroller(getContext(), this);
				// 设置参数
				fastScroller.setColors(primaryColor, secondaryColor, accentColor, backgroundColor, shadowColor);
				fastScroller.init();
			}
		} else {
			if (fastScroller != null) {
				fastScroller.release();
				fastScroller = null;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Exceptions from the list or scroller drawing are logged and swallowed, so a draw failure
		// does not propagate out of the view.
		try {
			super.draw(canvas);
			if (fastScroller != null) {
				fastScroller.draw(canvas);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A scroller that consumes the event stops it from reaching ListView scrolling.
		if (fastScroller != null && fastScroller.onTouchEvent(ev)) {
			return true;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only a scroller that exists at this moment gets the adapter; one created later by
		// setFastScrollEnabled is not passed it here.
		if (fastScroller != null) {
			fastScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fastScroller != null) {
			fastScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
