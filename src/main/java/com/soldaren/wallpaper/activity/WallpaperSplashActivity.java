package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldaren.wallpaper.utils.ResourceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class WallpaperSplashActivity extends Activity {
	private static final int MSG_PHASE_ONE = 1;
	private static final int MSG_PHASE_TWO = 2;
	private static final int MSG_PHASE_THREE = 3;
	private static final int MSG_PHASE_FOUR = 4;
	static final String TAG = WallpaperSplashActivity.class
			.getSimpleName();
	private ImageView pictureView;
	private ImageView sloganView, copyrightView;
	boolean launched = false;
	/**
	 * Created together with the activity; nothing shown here schedules or cancels it.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(getPackageName(), "layout",
				"wallpaperdd_wallpaper_splash_activity"));
		pictureView = (ImageView) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"splash_picture"));
		sloganView = (ImageView) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"splash_title_slogan"));
		copyrightView = (ImageView) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"splash_copyright"));

		pictureView.setImageResource(ResourceUtils.getResId(getPackageName(), "drawable",
				"wallpaperdd_splash"));
		sloganView.setImageResource(ResourceUtils.getResId(getPackageName(), "drawable",
				"wallpaperdd_slogan"));
		copyrightView.setImageResource(ResourceUtils.getResId(getPackageName(), "drawable",
				"wallpaperdd_copyright"));

		new SplashInitThread(this).start();
	}

	boolean paused = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Fades the slogan from 10% to full opacity over 1500 ms, again each time the activity
		// resumes.
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(1500);
		sloganView.startAnimation(alpha);
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	TimerTask timerTask = new SplashTimerTask(this);

	Handler handler = new SplashHandler(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceUtils.getResId(getPackageName(), "menu",
				"wallpaperdd_wallpaper"), menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// findViewById can return null, which recycleViews accepts.
		recycleViews(findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_splash_screen_layout")));

		System.gc();
	}

	/**
	 * Clears background callbacks depth-first and empties ViewGroups, skipping AdapterView because
	 * it does not support removeAllViews.
	 */
	private void recycleViews(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof AdapterView) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
