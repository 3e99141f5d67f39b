package cn.symetix.aichang.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageUtil;

import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * Shows the gifts sent in the room one after another over the video area: who gave it to whom
 * and the gift's picture, sliding in and staying a few seconds. Gifts arriving meanwhile wait in
 * a queue (the oldest are dropped past MAX_QUEUE).
 */
public class LiveGiftView {
	protected static final int MAX_QUEUE = 30;
	protected static final long SHOW_TIME = 3000;

	protected final Context mContext;
	protected final ViewGroup mLayout;
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<GiftMessage> mQueue = new LinkedList<GiftMessage>();
	private final LinkedList<GiftInfo> mGifts = new LinkedList<GiftInfo>();
	private View mShowing;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mShowing != null) {
				mLayout.removeView(mShowing);
				mShowing = null;
			}
			showNext();
		}
	};

	public LiveGiftView(Context context, ViewGroup layout) {
		mContext = context;
		mLayout = layout;
	}

	/** Queues the gift of the message; config is the room's live configuration. */
	public void playGiftAnim(LiveConfig config, GiftInfo gift, GiftMessage message) {
		if (gift == null || mLayout == null) {
			return;
		}
		mGifts.add(gift);
		mQueue.add(message);
		while (mQueue.size() > MAX_QUEUE) {
			mGifts.removeFirst();
			mQueue.removeFirst();
		}
		if (mShowing == null) {
			showNext();
		}
	}

	private void showNext() {
		if (mQueue.isEmpty()) {
			return;
		}
		GiftInfo gift = mGifts.removeFirst();
		GiftMessage message = mQueue.removeFirst();
		mShowing = makeView(gift, message);
		mLayout.addView(mShowing);
		mShowing.startAnimation(makeAnimation());
		mHandler.postDelayed(mNext, SHOW_TIME);
	}

	/** "A 送给 B" with the gift's picture. */
	protected View makeView(GiftInfo gift, GiftMessage message) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(0x80000000);
		int pad = dp(6);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		TextView text = new TextView(mContext);
		text.setTextColor(Color.WHITE);
		text.setText(describe(message));
		row.addView(text);
		ImageView image = new ImageView(mContext);
		row.addView(image, new LinearLayout.LayoutParams(dp(40), dp(40)));
		loadImage(gift, image);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		row.setLayoutParams(lp);
		return row;
	}

	protected Animation makeAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(400);
		return set;
	}

	protected static String describe(GiftMessage message) {
		if (message == null) {
			return "收到礼物";
		}
		String from = name(message.mFrom);
		String to = name(message.mTo);
		return TextUtils.isEmpty(to) ? from + " 送出" : from + " 送给 " + to;
	}

	private static String name(User user) {
		if (user == null) {
			return "";
		}
		String name = user.getFullName();
		return TextUtils.isEmpty(name) ? (user.mUid == null ? "" : user.mUid) : name;
	}

	protected static void loadImage(GiftInfo gift, ImageView image) {
		if (!TextUtils.isEmpty(gift.imageUrl)) {
			ImageLoader.getInstance().displayImage(gift.imageUrl, image, ImageUtil.getDefaultOptionForGift());
		}
	}

	protected int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Drops the waiting gifts and the one on show. */
	public void cleanGifts() {
		mHandler.removeCallbacks(mNext);
		mQueue.clear();
		mGifts.clear();
		if (mShowing != null && mLayout != null) {
			mShowing.clearAnimation();
			mLayout.removeView(mShowing);
		}
		mShowing = null;
	}
}
