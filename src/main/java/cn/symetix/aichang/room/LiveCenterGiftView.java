package cn.symetix.aichang.room;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.aichang.room.message.GiftMessage;

import com.garretra.kshare.requestobjs.GiftInfo;

/**
 * The large gift animation in the middle of the public chat page (shouts, room-wide and other
 * rooms' gifts): the gift's picture grows in the centre with who sent it below. It owns its view
 * (getView), which the chat page puts over its list.
 */
public class LiveCenterGiftView extends LiveGiftView {

	public LiveCenterGiftView(Context context) {
		super(context, newLayout(context));
	}

	private static ViewGroup newLayout(Context context) {
		FrameLayout layout = new FrameLayout(context);
		layout.setClickable(false);
		return layout;
	}

	public View getView() {
		return mLayout;
	}

	@Override
	protected View makeView(GiftInfo gift, GiftMessage message) {
		LinearLayout box = new LinearLayout(mContext);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView image = new ImageView(mContext);
		box.addView(image, new LinearLayout.LayoutParams(dp(120), dp(120)));
		loadImage(gift, image);
		TextView text = new TextView(mContext);
		text.setTextColor(Color.WHITE);
		text.setShadowLayer(2, 1, 1, Color.BLACK);
		text.setTextSize(16);
		text.setText(describe(message));
		box.addView(text);
		box.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return box;
	}

	@Override
	protected Animation makeAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(500);
		return set;
	}
}
