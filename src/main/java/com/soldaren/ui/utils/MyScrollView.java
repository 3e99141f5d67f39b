/*
 * ScrollView that reports scroll position to an OnScrollListener and reaching an edge to an
 * OnBorderListener. Each touch event reports the current scrollY; on finger lift a handler polls
 * every 20 ms and keeps reporting while the position still changes. When two polls see the same
 * scrollY the scroll has stopped, and only then are the top and bottom checks run.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private OnScrollListener scrollListener;
	private OnBorderListener borderListener;
	private int lastScrollY;

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setOnBorderListener(OnBorderListener l) {
		borderListener = l;
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public interface OnBorderListener {
		void onTop();
		void onBottom();
	}

	/**
	 * 判断 ScrollView 是否在顶部
	 */
	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/**
	 * 判断 ScrollView 是否在底部
	 */
	public boolean isAtBottom() {
		// The last child's bottom plus bottom padding minus view height is the largest scrollY;
		// with child bottom 1500, padding 0 and height 800 this is 700, and only exactly 700
		// counts as bottom. It needs at least one child.
		View view = getChildAt(getChildCount() - 1);
		int d =
				view.getBottom() + getPaddingBottom() - (getHeight());
		return getScrollY() == d;
	}

	// 手指抬起后每 20ms 检查一次，直到滚动停止
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nowY = getScrollY();
			// lastScrollY is updated so each poll compares against the previous poll, not the
			// touch position.
			if (lastScrollY != nowY) {
				lastScrollY = nowY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			} else if (borderListener != null) {
				if (isAtTop()) {
					borderListener.onTop();
				}
				if (isAtBottom()) {
					borderListener.onBottom();
				}
			}
			// Every poll reports the position, including the final one after scrolling stops.
			if (scrollListener != null) {
				scrollListener.onScroll(nowY);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
				break;
		}

		return super.onTouchEvent(ev);
	}
}
