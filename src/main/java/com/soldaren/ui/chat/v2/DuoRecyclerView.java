/*
 * An inner RecyclerView that keeps vertical drags for itself until its list sits at an edge, then
 * lets its ancestors take the gesture. On ACTION_DOWN dispatchTouchEvent tells the parent not to
 * intercept. On each move isIntercept reads the completely visible positions from a
 * LinearLayoutManager and compares the finger's Y with lastY to set interceptUp or interceptDown.
 * When either flag is set, the view releases the parent and returns false. All of this applies
 * only when the nearest ancestor RecyclerView can scroll vertically or when no such ancestor
 * exists.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.soldaren.ringtone.kernel.Logger;

public class DuoRecyclerView extends RecyclerView {

	/**
	 * Y of the last event the list kept. It is set on down and on moves not handed off, so
	 * direction is judged from the last kept position.
	 */
	private float lastY = 0;
	private boolean interceptDown = false;
	private boolean interceptUp = false;

	/**
	 * Cached between moves; these keep their old values when the layout manager is not a
	 * LinearLayoutManager.
	 */
	private int lastVisiblePosition = 0;
	private int firstVisiblePosition = 0;

	private boolean parentFound;
	private RecyclerView parentRecyclerView;

	/**
	 * Walks up the parents recursively to the first RecyclerView. The result is cached through
	 * parentFound even when it is null, so the lookup runs once per instance and a later change of
	 * parent is not picked up.
	 */
	private RecyclerView findParentRecyclerView(View view) {
		if (parentFound) {
			return parentRecyclerView;
		}

		ViewParent viewParent = view.getParent();
		if (viewParent == null) {
			parentFound = true;
			return null;
		} else if (viewParent instanceof RecyclerView) {
			parentFound = true;
			parentRecyclerView = (RecyclerView) viewParent;
			return parentRecyclerView;
		} else if (viewParent instanceof View) {
			return findParentRecyclerView((View) viewParent);
		} else {
			parentFound = true;
			return null;
		}
	}

	/**
	 * Both flags are reset on every call. With reverseLayout, position 0 is the bottom edge;
	 * otherwise the last position is. Example: at the bottom edge, lastY 500 and nowY 480 is an
	 * upward move, and interceptUp is set if canScrollVertically(-1) holds.
	 */
	private void isIntercept(float nowY) {
		interceptDown = false;
		interceptUp = false;

		boolean reverseLayout = false;
		LayoutManager manager = getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			reverseLayout = ((LinearLayoutManager) manager).getReverseLayout();
			lastVisiblePosition = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
			firstVisiblePosition = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
		}

		int laftVisiblePosition = lastVisiblePosition;
		int fistVisiblePosition = firstVisiblePosition;
		int childCount = manager.getChildCount();
		int count = manager.getItemCount();
		Logger.log("nestScrolling", "isIntercept: nowy = " + nowY + " , lasty = " + lastY);
		Logger.log("nestScrolling", "onScrollStateChanged first = " + fistVisiblePosition + " , last = " + laftVisiblePosition);

		// The else-if checks only one edge. When the first and last items are both fully visible,
		// the bottom-edge branch runs and the top-edge branch is skipped.
		if (childCount > 0) {
			if (reverseLayout) {
				if (fistVisiblePosition == 0) {
					Logger.log("nestScrolling", "触底了");
					if (canScrollVertically(-1) && nowY < lastY) {
						Logger.log("nestScrolling", "不能向上滑动");
						interceptUp = true;
					} else {
						Logger.log("nestScrolling", "向下滑动");
					}
				} else if (laftVisiblePosition == count - 1) {
					Logger.log("nestScrolling", "触顶了");
					if (canScrollVertically(1) && nowY > lastY) {
						Logger.log("nestScrolling", "不能向下滑动");
						interceptDown = true;
					} else {
						Logger.log("nestScrolling", "向上滑动");
					}
				}
			} else {
				if (laftVisiblePosition == count - 1) {
					Logger.log("nestScrolling", "触底了");
					if (canScrollVertically(-1) && nowY < lastY) {
						Logger.log("nestScrolling", "不能向上滑动");
						interceptUp = true;
					} else {
						Logger.log("nestScrolling", "向下滑动");
					}
				} else if (fistVisiblePosition == 0) {
					Logger.log("nestScrolling", "触顶了");
					if (canScrollVertically(1) && nowY > lastY) {
						Logger.log("nestScrolling", "不能向下滑动");
						interceptDown = true;
					} else {
						Logger.log("nestScrolling", "向上滑动");
					}
				}
			}
		}
	}

	/**
	 * Returns true when there is no ancestor RecyclerView or it has no layout manager, so in those
	 * cases the edge handling stays on.
	 */
	private boolean parentRvScrollVertical() {
		RecyclerView parentRv = findParentRecyclerView(this);

		if (parentRv != null) {
			LayoutManager layoutManager = parentRv.getLayoutManager();
			if (layoutManager != null) {
				return layoutManager.canScrollVertically();
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Under a parent that scrolls only horizontally, events pass straight through with no
		// interception changes.
		if (!parentRvScrollVertical()) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				lastY = ev.getY();
				// Claims the gesture at its start so ancestors cannot steal the first moves.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float nowY = ev.getY();
				isIntercept(nowY);

				if (interceptUp || interceptDown) {
					// 让父控件拦截事件，由其继续滚动
					getParent().requestDisallowInterceptTouchEvent(false);
					// Returning without calling super skips this move for the list and leaves
					// lastY unchanged. With the disallow flag cleared, the ancestors'
					// onInterceptTouchEvent can take the following events.
					return false;
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
					lastY = nowY;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				// Cancel and up both release the flag, so the next gesture starts with normal
				// interception.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			case MotionEvent.ACTION_UP: {
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}

			default:
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public DuoRecyclerView(@NonNull Context context) {
		this(context, null);
	}

	public DuoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DuoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
