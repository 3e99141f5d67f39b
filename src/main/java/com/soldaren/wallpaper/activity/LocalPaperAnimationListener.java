package com.soldaren.wallpaper.activity;

import android.view.animation.Animation;

/** After the spring back the picture stays centred. */
class LocalPaperAnimationListener implements Animation.AnimationListener {
	private final LocalPaperActivity activity;

	LocalPaperAnimationListener(LocalPaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.fullView.clearAnimation();
		center(activity);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	static void center(LocalPaperActivity activity) {
		int left = -(activity.imageWidth - activity.screenWidth) / 2;
		activity.fullView.layout(left, 0, left + activity.imageWidth, activity.screenHeight);
	}
}
