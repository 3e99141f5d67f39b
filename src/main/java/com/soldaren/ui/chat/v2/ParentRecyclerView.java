/*
 * An outer RecyclerView that takes a gesture from its children only when a move is mostly
 * horizontal. When a finger lifts while the list sits at an edge, it stops its own scroll.
 * onInterceptTouchEvent judges each move against the previous event, and onTouchEvent runs the
 * normal handling before calling stopScrollAtEdge.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ParentRecyclerView extends RecyclerView {
	/**
	 * Updated on every move, so each direction test uses only the latest step, not the distance
	 * from the down point.
	 */
	private float lastY = 0;
	private float lastX = 0;
	private int touchSlop = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastY = e.getY();
				lastX = e.getX();
			} break;

			case MotionEvent.ACTION_MOVE: {
				float nowY = e.getY();
				float nowX = e.getX();

				// Example with touchSlop 4: dx 10 and dy 2 give a ratio of 0.2, so the gesture is
				// intercepted; dy 4 gives 0.4, so it is not. absDx must exceed touchSlop, which is
				// at least 0, so a zero absDx fails before any division.
				float absDy = Math.abs(nowY - lastY);
				float absDx = Math.abs(nowX - lastX);

				lastY = nowY;
				lastX = nowX;

				// 以横向为主的滑动由本控件拦截
				boolean yes = absDx > touchSlop && ((absDy / absDx) < 0.3);
				return yes;
			}
		}

		// Up, cancel and other actions get the default interception.
		return super.onInterceptTouchEvent(e);
	}

	/**
	 * Acts only on up or cancel. With 20 items, a fully visible position 0 or 19 counts as an
	 * edge, and stopScroll ends any scroll in progress.
	 */
	private void stopScrollAtEdge(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			Adapter adapter = getAdapter();
			LayoutManager layoutManager = getLayoutManager();
			if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
				return;
			}

			boolean atTopEdge = false;
			boolean atBottomEdge = false;
			LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
			int firstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
			int lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition();

			if (firstVisiblePosition == 0) {
				atTopEdge = true;
			}
			if (lastVisiblePosition == adapter.getItemCount() - 1) {
				atBottomEdge = true;
			}

			if (atTopEdge || atBottomEdge) {
				stopScroll();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first, so a fling started on ACTION_UP exists before the edge check can stop
		// it.
		boolean ret = super.onTouchEvent(event);
		stopScrollAtEdge(event);

		return ret;
	}

	public ParentRecyclerView(@NonNull Context context) {
		this(context, null);
	}

	public ParentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ParentRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		ViewConfiguration config = ViewConfiguration.get(context);
		// Half the system slop, with integer division: 8 becomes 4 and 7 becomes 3.
		touchSlop = Math.max(config.getScaledTouchSlop() / 2, 0);
	}
}
