/*
 * A RelativeLayout that limits touches to registered rectangles. While none are registered, every
 * event is dispatched normally. Once any rectangle is added, only events whose coordinates fall
 * inside at least one of them reach the children; events outside all of them are reported as
 * handled. Rectangles only accumulate through addRect, addViewRect or addRegion, and nothing
 * removes them.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告容器，用来屏蔽在指定区域外的点击
 */

public class AdContainerView extends RelativeLayout {

	private List<AdRect> rects = new ArrayList<>();

	public AdContainerView(Context context) {
		super(context);
	}

	private boolean isRectListEmpty(List<AdRect> rects) {
		return (rects == null || rects.size() == 0);
	}

	private boolean isTouchInside(float x, float y) {
		if (isRectListEmpty(rects)) {
			return true;
		}
		for (AdRect rect : rects) {
			// Edges are inclusive: with a rectangle (0, 0, 100, 50), a touch at (100, 50) passes,
			// while one at (101, 10) does not.
			if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
				return true;
			}
		}
		return false;
	}

	public void addRect(int left, int top, int right, int bottom) {
		Logger.debug("SplashAd", "left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
		addRegion(new AdRect(left, top, right, bottom));
	}

	/**
	 * Uses the view's left, top, right and bottom as View reports them, which are relative to that
	 * view's own parent. A null view adds nothing.
	 */
	public void addViewRect(View view) {
		if (view == null) {
			return;
		}
		addRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	public void addRegion(AdRect rect) {
		rects.add(rect);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.trace("TAG", "dispatchTouchEvent: " + ev.getAction() + " x:" + ev.getX() + " y:" + ev.getY());
		if (isRectListEmpty(rects)) {
			return super.dispatchTouchEvent(ev);
		}
		if (isTouchInside(ev.getX(), ev.getY())) {
			return super.dispatchTouchEvent(ev);
		}
		// Returning true consumes the event without dispatching it to children, which is what
		// blocks the touch.
		return true;
	}

	public AdContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private class AdRect {
		private int left;
		private int right;
		private int top;
		private int bottom;

		public AdRect(int left, int top, int right, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}
}
