/*
 * A banner that shows one gift. bindGift fills in the image and the highlighted message, then runs
 * a 500 ms slide-and-fade in from the left; startHideAnimation slides it back out in 250 ms and
 * reports to its OnHideListener. Three flags coordinate the calls: animating covers the time from
 * bind until the show ends or is cancelled, hideRequested delays a hide until the show has
 * finished, and hiding stops a hide from starting twice. Because the class is a Runnable, run
 * starts the hide, so a container can schedule it with postDelayed and cancel it with
 * removeCallbacks.
 */
package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.GiftEvent;
import com.soldaren.util.StringUtils;

/**
 * View that slides a gift message in and out again. Used by {@link AnimGiftLayout}.
 */
public class AnimGiftView extends FrameLayout implements Runnable {
	private ImageView giftImage;
	private TextView giftMessage;

	private OnHideListener hideListener;
	private boolean hideRequested;
	private boolean animating;
	private boolean hiding;

	public AnimGiftView(@NonNull Context context) {
		this(context, null);
	}

	public AnimGiftView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimGiftView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate(context, R.layout.layout_anim_gift_view, this);
		giftImage = findViewById(R.id.giftImage);
		giftMessage = findViewById(R.id.message);
	}

	/**
	 * Returns null when the message is null. Otherwise it colours the first occurrence of the
	 * sender name and the last occurrence of the receiver name, and only does so when the sender
	 * name is non-empty. Example: message "Ann sent Bo a rose", sender "Ann" and receiver "Bo"
	 * give spans 0 to 3 and 9 to 11.
	 */
	private SpannableStringBuilder buildGiftText(GiftEvent gift) {
		String leftName = gift.getSenderName();
		String rightName = gift.getReceiverName();
		String title = gift.getMessage();
		if (title == null) {
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(title);

		if (!TextUtils.isEmpty(leftName)) {
			int start = title.indexOf(leftName);
			int end = start + leftName.length();
			if (start >= 0 && start < end) {
				ForegroundColorSpan colorSpan =
						new ForegroundColorSpan(Color.parseColor("#E6FFEC17"));
				ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			start = rightName == null ? -1 : title.lastIndexOf(rightName);
			end = rightName == null ? -1 : start + rightName.length();
			// start < end skips an empty receiver name, whose length would give a zero-width span.
			if (start >= 0 && start < end) {
				ForegroundColorSpan colorSpan =
						new ForegroundColorSpan(Color.parseColor("#E6FFEC17"));
				ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		return ssb;
	}

	private void startShowAnimation() {
		setAlpha(0f);
		setVisibility(VISIBLE);
		// Starts one full width to the left. If the view has not been measured yet, the width is 0
		// and the banner only fades in place.
		setTranslationX(-getMeasuredWidth());
		animate().alpha(1f).translationX(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				animating = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animating = false;
				// A hide requested during the show runs as soon as the show ends; a cancelled show
				// does not start one.
				if (hideRequested) {
					startHideAnimation();
				}
			}
		}).start();
	}

	public void startHideAnimation() {
		// Repeated calls while a hide is running, from the timer or from the layout, are ignored.
		if (hiding) {
			return;
		}
		hiding = true;
		animate().translationX(-getMeasuredWidth())
				.alpha(0f)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						// A cancelled hide resets the flags but does not notify the listener, so
						// the view is neither removed nor pooled through onHide.
						super.onAnimationCancel(animation);
						hiding = false;
						hideRequested = false;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						AnimGiftView.this.setVisibility(INVISIBLE);
						hiding = false;
						hideRequested = false;
						// The listener is cleared after one call, so a later hide of the same view
						// reports only if a new listener has been set.
						if (hideListener != null) {
							hideListener.onHide(AnimGiftView.this);
							hideListener = null;
						}
					}
				}).setDuration(250).start();
	}

	public void markHideRequested() {
		hideRequested = true;
	}

	@Override
	public void run() {
		startHideAnimation();
	}

	public boolean isAnimating() {
		return animating;
	}

	public void bindGift(GiftEvent gift) {
		// A view whose show is still running keeps its current gift and ignores the new one.
		if (animating) {
			return;
		}
		animating = true;
		SpannableStringBuilder text = buildGiftText(gift);
		giftMessage.setText(text);
		String url = null;
		if (gift.getGift() != null) {
			url = gift.getGift().getImage();
		}
		if (StringUtils.isEmpty(url)) {
			giftImage.setImageResource(R.drawable.ic_chat_room_gift);
		} else {
			ImageLoader.load(getContext(), url, giftImage);
		}
		// Stays invisible until the posted show animation sets alpha to 0 and makes it visible.
		// Posting also delays the start until after the caller has added the view and set its
		// listener.
		setVisibility(INVISIBLE);
		post(this::startShowAnimation);
	}

	public void setOnHideListener(OnHideListener listener) {
		this.hideListener = listener;
	}

	public interface OnHideListener {
		void onHide(AnimGiftView giftView);
	}
}
