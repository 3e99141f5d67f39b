/*
 * Shows a full-screen permission guide built from a GuideUiConfig extra: the GuideView slides up
 * and fades in, then loops its own animation until the user touches the screen or presses close.
 * The three static starters build the launch intent, and loadConfigFromIntent accepts it only when
 * the option extra is on and a config is present; otherwise the activity finishes. The guideView
 * field also acts as a rebuild flag. onResume builds the view when it is null and resumes it
 * otherwise, while onNewIntent and onDestroy cancel its animation and clear it. onPause pauses the
 * animation until the next onResume.
 */
package com.soldaren.core.permissioncompat.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.soldaren.core.permissioncompat.R;

public class PermissionGuideActivity extends AppCompatActivity {
	private static final String TAG = "PermissionGuideActivity";

	private static final String EXTRA_GUIDE_TYPE = "guide_type";
	private static final String EXTRA_GUIDE_CONFIG = "guide_config";
	private static final String EXTRA_GUIDE_OPTION = "guide_option";
	private static final String EXTRA_GUIDE_RECT = "guide_rect";

	/**
	 * These are the values of EXTRA_GUIDE_OPTION. A missing extra reads as OPTION_OFF, so the
	 * guide shows only when a starter put OPTION_ON explicitly.
	 */
	private static final int OPTION_ON = 1;
	private static final int OPTION_OFF = 0;

	/**
	 * Null means the view must be built on the next onResume. setupGuideView sets it, and
	 * onNewIntent and onDestroy clear it.
	 */
	private GuideView guideView;
	/**
	 * Set by loadConfigFromIntent and read when setupGuideView builds the view.
	 */
	private GuideUiConfig config;


	@Override
	public void finish() {
		super.finish();
		// The same fade pair is used on close as on open, so entry and exit match.
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
		setContentView(R.layout.permissioncompat_activity_permission_guide);

		// Finishing inside onCreate skips onResume, so setupGuideView never runs for a rejected
		// intent. For example, an intent from start() carries OPTION_OFF and closes right away.
		boolean success = loadConfigFromIntent(getIntent());
		if (!success) {
			finish();
		}
	}

	public static void start(@NonNull Context context) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		// NEW_TASK lets a non-activity context such as a service start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_GUIDE_OPTION, OPTION_OFF);
		context.startActivity(intent);
	}

	public static void startWithRect(@NonNull Context context, Rect fromRect, int guideType) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_GUIDE_TYPE, guideType);
		intent.putExtra(EXTRA_GUIDE_RECT, fromRect);
		intent.putExtra(EXTRA_GUIDE_CONFIG, new GuideUiConfig().setType(guideType));
		intent.putExtra(EXTRA_GUIDE_OPTION, OPTION_ON);
		context.startActivity(intent);
	}

	public static void startWithConfig(@NonNull Context context, GuideUiConfig config) {
		Intent intent = new Intent(context, PermissionGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_GUIDE_CONFIG, config);
		intent.putExtra(EXTRA_GUIDE_OPTION, OPTION_ON);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(guideView != null) {
			guideView.cancelAnimation();
			guideView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent: ");
		// On success the old view is dropped, so the onResume that follows onNewIntent rebuilds it
		// with the new config. On failure the screen closes.
		boolean success = loadConfigFromIntent(intent);
		if (!success) {
			finish();
		} else if (guideView != null) {
			guideView.cancelAnimation();
			guideView = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (guideView != null) {
			guideView.pauseAnimation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume, or the first resume after a new intent, builds the view. Later resumes
		// only continue the paused animation.
		if (guideView == null) {
			setupGuideView();
		} else {
			guideView.resumeAnimation();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish(); // 触摸，页面关闭
		// Returning true marks the event as consumed. Touches that child views consume never reach
		// this method.
		return true;
	}

	private boolean loadConfigFromIntent(Intent intent) {
		if (intent != null) {
			int option = intent.getIntExtra(EXTRA_GUIDE_OPTION, OPTION_OFF);
			if (option == OPTION_OFF) {
				return false;
			}
			// OPTION_ON alone is not enough; a null or absent config parcelable still makes this
			// return false.
			config = intent.getParcelableExtra(EXTRA_GUIDE_CONFIG);
			if (config != null) {
				return true;
			}
		}
		return false;
	}

	private void setupGuideView() {
		// This relies on setContentView in onCreate having inflated a GuideView with this id.
		guideView = (GuideView) findViewById(R.id.permission_guide_view);
		if (config != null) {
			// Without a config, the view keeps whatever defaults it has.
			guideView.applyConfig(config);
		}
		guideView.setAutoRepeat(true);
		guideView.setListener(new GuideView.GuideViewCallback() {
			@Override
			public void onProgressChanged(float v) {

			}

			@Override
			public void onCloseClicked() {
				finish();
			}
		});

		// The view starts one outer-container height below its place and slides to 0 while alpha
		// goes from 0.5 to 1. Both run together for 300 ms with deceleration.
		ObjectAnimator animatorTransY = ObjectAnimator.ofFloat(guideView, "translationY",
				getResources().getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height), 0);
		ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(guideView, "alpha", 0.5f, 1f);

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorTransY, animatorAlpha);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new DecelerateInterpolator());

		animatorSet.start();
		// The guide's own animation starts 500 ms later, after the 300 ms entry has finished. The
		// null check covers the view being cleared by onNewIntent or onDestroy in between.
		guideView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (guideView != null) {
					guideView.startAnimation();
				}
			}
		}, 500);
	}

}
