/*
 * Shows one wallpaper list full-screen, one picture per page, with back, share, favourite,
 * set-wallpaper and lock-screen buttons. onCreate reads the list id and the starting index from
 * the intent, picks the matching list, wires the buttons, and then hands the list and index to the
 * image slider, which is also the listener of the horizontal slider. The image slider reports to
 * this activity in two ways. onPageChanged keeps serialNo, the title and the favourite icon in
 * step. onLoadStateChanged turns each load state into a message for the handler. onDestroy
 * detaches the listeners, drops pending messages and empties the view tree.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperList.SortType;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.MyImageSlider.SlideListener;
import com.soldaren.wallpaper.utils.MyImageSlider.SlideListener.LoadState;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenSetter;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenSetterFallback;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenSetterPrimary;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenSetterSecondary;
import com.umeng.analytics.MobclickAgent;

public class WallpaperActivity extends Activity implements SlideListener {

	static final String TAG = WallpaperActivity.class.getSimpleName();
	/**
	 * Read from the "listid" extra. 999999999 selects UserListManager's list, 999999998 the cache
	 * list, and any other value a list from ImageCacheManager.
	 */
	private int listId;
	/**
	 * Index of the picture on screen. It starts from the "serialno" extra, is 0 when there is no
	 * intent, and is overwritten by onPageChanged.
	 */
	int serialNo;
	WallpaperData wallpaperList;
	MyImageSlider imageSlider;
	HorizontalSlider slider;
	ProgressBar loadingProgress;

	private TextView titleView;
	/**
	 * True when the current picture's id is in UserListManager; only updateFavoriteStatus sets it.
	 */
	boolean favorited;
	ImageButton favoriteButton;

	private ImageButton backButton;
	private ImageButton setWallpaperButton;
	private ImageButton lockScreenButton;
	private ImageButton shareButton;

	/**
	 * Holds the first setter that onCreate found supported. If none is, it keeps the fallback
	 * instance that was tried last. Nulled in onDestroy.
	 */
	LockScreenSetter lockScreenSetter = null;

	/**
	 * Field initializers run at construction, before onCreate, so this listener already exists
	 * when onCreate attaches it.
	 */
	private View.OnClickListener setWallpaperListener = new SetWallpaperClickListener(this);

	/**
	 * Message codes for the handler; onLoadStateChanged sends one per LoadState with the page in
	 * arg1.
	 */
	final int MSG_LOAD_FINISHED = 1001;
	final int MSG_LOAD_FAILED = 1002;
	final int MSG_LOADING = 1003;
	private final int MSG_REFRESH = 1004;

	private Handler handler = new LoadStateHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log(TAG, "ui thread id = " + Thread.currentThread().getId());
		Intent intent = getIntent();
		if (intent != null) {
			listId = intent.getIntExtra("listid", 0);
			serialNo = intent.getIntExtra("serialno", 0);
		}
		Logger.log(TAG, "list id = " + listId + ", mPicNo = " + serialNo);
		setContentView(ResourceUtils.getResId(getPackageName(), "layout",
				"wallpaperdd_wallpaper_activity"));

		if (listId == 999999999) {
			Logger.log(TAG, "User List!");
			wallpaperList = UserListManager.getInstance();
		}
		else if (listId == 999999998) {
			wallpaperList = ImageCacheManager.getInstance().getCacheList();
		} else {
			// The extra is compared case-insensitively with SortType's toString. When it is absent
			// or matches neither value, the one-argument getList is used.
			String sortStr = intent.getStringExtra("sort");
			if (sortStr != null && sortStr.equalsIgnoreCase(SortType.SORT_BY_HOT.toString()))
				wallpaperList = ImageCacheManager.getInstance().getList(listId, SortType.SORT_BY_HOT);
			else if (sortStr != null && sortStr.equalsIgnoreCase(SortType.SORT_BY_NEW.toString()))
				wallpaperList = ImageCacheManager.getInstance().getList(listId, SortType.SORT_BY_NEW);
			else 
				wallpaperList = ImageCacheManager.getInstance().getList(listId);
		}

		titleView = (TextView) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_title"));
		// Guards the index before get. With an empty list or a serialNo past the end, the title
		// keeps its layout text.
		if (wallpaperList.size() > 0 && serialNo < wallpaperList.size()) {
			titleView.setText(wallpaperList.get(serialNo).name);
		}

		backButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"btn_back_to_main"));
		backButton.setOnClickListener(new BackClickListener(
				this));
		shareButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"btn_share"));
		shareButton.setOnClickListener(new ShareClickListener(this));

		favoriteButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"btn_favorate"));

		// Same guard as for the title, because updateFavoriteStatus indexes the list without
		// checking.
		if (wallpaperList.size() > 0 && serialNo < wallpaperList.size()) {
			Logger.log("favorate status", "in onCreate, mPicNo = " + serialNo);
			updateFavoriteStatus();
		} else {
			Logger.log("favorate status", "in onCraete, fail to setfavorate status. mPicNo = "
					+ serialNo + ", list length = " + wallpaperList.size());
		}
		favoriteButton.setOnClickListener(favoriteListener);

		setWallpaperButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"btn_set_wallpaper"));
		setWallpaperButton.setOnClickListener(setWallpaperListener);

		lockScreenButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"btn_set_lockscreen"));
		TextView setLockScreenTextView = (TextView) findViewById(ResourceUtils.getResId(getPackageName(),
				"id", "text_set_lockscreen"));

		// Use the first lock screen setter that is supported; hide the button if none is.
		try {
			lockScreenSetter = new LockScreenSetterPrimary(this);
			if (lockScreenSetter.isSupported()) {
				lockScreenButton.setOnClickListener(lockScreenListener);
			}
			else {
				lockScreenSetter = new LockScreenSetterSecondary(this);
				if ( lockScreenSetter.isSupported()) {
					lockScreenButton.setOnClickListener(lockScreenListener);
				}
				else {
					lockScreenSetter = new LockScreenSetterFallback(this);
					if (lockScreenSetter.isSupported()) {
						lockScreenButton.setOnClickListener(lockScreenListener);
					}
					else {
						lockScreenButton.setVisibility(View.INVISIBLE);
						setLockScreenTextView.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (SecurityException e) {
			lockScreenButton.setVisibility(View.INVISIBLE);
			setLockScreenTextView.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			lockScreenButton.setVisibility(View.INVISIBLE);
			setLockScreenTextView.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}

		loadingProgress = (ProgressBar) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_loading_progress"));
		slider = (HorizontalSlider) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_slider"));

		imageSlider = (MyImageSlider) findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_full_view"));
		// Both listeners are attached before setData, so any page or load-state callback raised
		// while the data is set reaches this activity.
		imageSlider.setListener(this);

		slider.setListener(imageSlider);
		imageSlider.setData(wallpaperList, serialNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WallpaperActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WallpaperActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Callers must pass a valid serialNo; both callers check the range first. The icon shows
	 * remove-favourite when the id is in the user list and add-favourite otherwise.
	 */
	private void updateFavoriteStatus() {
		if (UserListManager.getInstance().contains(wallpaperList.get(serialNo).id)) {
			Logger.log("favorate status", "setFavorateStatus: mPicNo = " + serialNo
					+ ", this picture is in userlist.");
			favoriteButton.setImageDrawable(getResources().getDrawable(
					ResourceUtils.getResId(getPackageName(), "drawable",
							"wallpaperdd_btn_remove_favorate")));
			favorited = true;
		} else {
			Logger.log("favorate status", "setFavorateStatus: mPicNo = " + serialNo
					+ ", this picture is NOT in userlist.");
			favoriteButton.setImageDrawable(getResources().getDrawable(
					ResourceUtils.getResId(getPackageName(), "drawable",
							"wallpaperdd_btn_add_favorate")));
			favorited = false;
		}
	}

	@Override
	public void onPageChanged(int page) {
		Logger.log(TAG, "scroll: onImageChange");
		// serialNo is stored even when out of range; only the title and favourite refresh are
		// guarded. For page -1, serialNo becomes -1 and the title stays as it was.
		serialNo = page;
		if (serialNo >= 0 && serialNo < wallpaperList.size()) {
			titleView.setText(wallpaperList.get(serialNo).name);
			updateFavoriteStatus();
		}
	}

	LoadState loadState = LoadState.LOADING;

	@Override
	public void onLoadStateChanged(int page, LoadState state) {
		if (state == LoadState.LOADING) {
			Message msg = handler.obtainMessage(MSG_LOADING, page, 0);
			handler.sendMessage(msg);
		} else if (state == LoadState.LOAD_FAILED) {
			Message msg = handler.obtainMessage(MSG_LOAD_FAILED, page, 0);
			handler.sendMessage(msg);
		} else if (state == LoadState.LOAD_FINISHED) {
			Message msg = handler.obtainMessage(MSG_LOAD_FINISHED, page, 0);
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not run as well.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG, "onDestroy");
		super.onDestroy();
		wallpaperList = null;
		if (slider != null) {
			slider.setListener(null);
			slider = null;
		}
		if (imageSlider != null) {
			imageSlider.setListener(null);
			imageSlider = null;
		}
		lockScreenSetter = null;

		// Pending messages are removed so the handler does not act after the sliders and list are
		// cleared above.
		handler.removeMessages(MSG_LOAD_FINISHED);
		handler.removeMessages(MSG_LOADING);
		handler.removeMessages(MSG_LOAD_FAILED);
		handler.removeMessages(MSG_REFRESH);

		View basicView = findViewById(ResourceUtils.getResId(getPackageName(), "id",
				"wallpaper_activity_layout"));

		recycleViews(basicView);
		System.gc();
	}

	/**
	 * Clears each background drawable's callback depth-first and empties every ViewGroup. It stops
	 * at an AdapterView, visiting none of its children, because AdapterView does not support
	 * removeAllViews.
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

	/**
	 * Declared after onCreate but set at construction, so it is not null when onCreate attaches
	 * it.
	 */
	private View.OnClickListener lockScreenListener = new SetLockScreenClickListener(this);

	private View.OnClickListener favoriteListener = new FavoriteClickListener(this);
}
