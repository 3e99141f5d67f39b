/*
 * Stacks gift banners vertically, with at most two AnimGiftView children on screen and further
 * GiftEvents waiting in pendingGifts. A new gift either gets a pooled or new view, or, when both
 * slots are full, pushes the older banners into their hide animation and waits in the queue. Each
 * view calls onHide when its hide animation ends; the view then returns to recycledViews and the
 * next queued gift is posted. Nothing is shown until enableGifts is called, and reset disables
 * gifts again and empties both the layout and the queue.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldaren.ui.chat.GiftEvent;

import com.soldaren.ringtone.kernel.Logger;

import java.util.LinkedList;

/**
 * Gift animation layout. Shows at most two gift messages at a time and queues the rest.
 */
public class AnimGiftLayout extends LinearLayout implements AnimGiftView.OnHideListener {
	private static final String TAG = "AnimGiftLayout";

	private final LinkedList<GiftEvent> pendingGifts = new LinkedList<>();

	/**
	 * Views that have finished hiding; they are reused before any new view is created.
	 */
	private final LinkedList<AnimGiftView> recycledViews = new LinkedList<>();

	private boolean enabled;

	public AnimGiftLayout(Context context) {
		this(context, null);
	}

	public AnimGiftLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimGiftLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	private void showPendingGift(GiftEvent gift) {
		addGiftEvent(gift);
	}

	/**
	 * Runs after a child's hide animation ends. It cancels the pending hide timer and pools the
	 * view. The oldest queued gift is posted instead of being added directly, so the new banner is
	 * attached after the animator callback has returned.
	 */
	@Override
	public void onHide(AnimGiftView view) {
		removeCallbacks(view);
		removeView(view);
		GiftEvent gift = pendingGifts.poll();
		recycledViews.offer(view);
		if (gift != null) {
			post(() -> showPendingGift(gift));
		}
	}

	public void addGiftEvent(GiftEvent gift) {
		if (!enabled) {
			return;
		}
		Logger.debug(TAG, "addGivingGiftEvent: " + getChildCount() + " , event size = " + pendingGifts.size());
		if (getChildCount() < 2) {
			AnimGiftView view = recycledViews.poll();
			if (view == null) {
				view = new AnimGiftView(getContext());
			}
			if (view.getParent() instanceof ViewGroup) {
				removeView(view);
			}
			addView(view);
			view.bindGift(gift);
			view.setOnHideListener(this);

			// With more than one gift already waiting, the banner is marked to hide as soon as its
			// show animation ends. Otherwise the view itself is the Runnable posted to start its
			// hide after 3000 ms.
			if (pendingGifts.size() > 1) {
				view.markHideRequested();
			} else {
				postDelayed(view, 3000);
			}
		} else {
			// Both slots are full. The top banner is pushed out now, or right after its show
			// animation if that is still running, and the gift waits for a slot to free up.
			AnimGiftView child = (AnimGiftView) getChildAt(0);
			Logger.debug(TAG, "addGivingGiftEvent: child0 = " + child);
			if (child != null) {
				removeCallbacks(child);
				if (child.isAnimating()) {
					child.markHideRequested();
				} else {
					child.startHideAnimation();
				}
			}
			pendingGifts.offer(gift);

			// A second waiting gift pushes the second banner out as well. Example: banners A and B
			// are showing; gift C queues and hides A. Gift D then arrives before A is gone, the
			// queue holds two, and B is hidden too.
			if (pendingGifts.size() > 1) {
				child = (AnimGiftView) getChildAt(1);
				Logger.debug(TAG, "addGivingGiftEvent: child1 = " + child);
				if (child != null) {
					removeCallbacks(child);
					if (child.isAnimating()) {
						child.markHideRequested();
					} else {
						child.startHideAnimation();
					}
				}
			}
		}
	}

	public void enableGifts() {
		enabled = true;
	}

	/**
	 * Disables new gifts and detaches every AnimGiftView with its listener, animation and hide
	 * timer cleared. Each view is pooled at most once, and the queued gifts are dropped.
	 */
	public void reset() {
		Logger.debug(TAG, "reset: ");
		enabled = false;
		int count = getChildCount();
		// Walk backwards so removing a child does not shift the ones still to visit
		for (int i = count - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v instanceof AnimGiftView) {
				// Cancelling ends the animation, and the end of a show may start a hide; without
				// its listener neither pools the view a second time.
				((AnimGiftView) v).setOnHideListener(null);
				v.animate().cancel();
				removeCallbacks((Runnable) v);
				removeView(v);
				if (!recycledViews.contains(v)) {
					recycledViews.offer((AnimGiftView) v);
				}
			}
		}
		pendingGifts.clear();
	}
}
