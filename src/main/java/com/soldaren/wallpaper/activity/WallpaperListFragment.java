/*
 * Shows the wallpaper list chosen by the "list_id" argument in a ListView and opens
 * WallpaperActivity at the tapped position. onCreateView registers this fragment as the list's
 * update listener, builds the adapter and calls refresh. The list then reports through
 * onListUpdate, which switches between the loading spinner, the failure view and the list. On the
 * third successful update it may queue a dialog, at most once a day, offering to install an app
 * through InstallDialogHandler. onDestroyView unregisters the listener, releases the adapter and
 * empties the views.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.wallpaper.data.ListUpdateListener;
import com.soldaren.wallpaper.data.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.PrefsUtils;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.WallpaperListAdapter;
import com.umeng.analytics.MobclickAgent;

public class WallpaperListFragment extends Fragment implements AdapterView.OnItemClickListener,
		ListUpdateListener {
	/**
	 * Number of the update that runs the install check. Because the test is for equality, the
	 * check runs at most once per fragment instance.
	 */
	private static final int DIALOG_THRESHOLD = 3;
	/**
	 * Preference key holding the time of the last dialog, in milliseconds.
	 */
	private static final String DIALOG_TIME_KEY = "SHOW_WALLPAPER_APP_DIALOG_TIME";
	private static final String TAG = WallpaperListFragment.class.getSimpleName();
	private int listId;
	private String title;
	private View rootView;
	private ListView listView;
	private WallpaperListAdapter adapter;

	WallpaperList wallpaperList;

	private ProgressBar loadingProgress;
	private ViewGroup loadFailedView;

	@Override
	public void onCreate(Bundle bundle) {
		Logger.log(TAG, "WallpaperListFragment onCreate");
		super.onCreate(bundle);
		Bundle args = getArguments();
		if (args != null) {
			listId = args.getInt("list_id");
			Logger.log(TAG, "onCreate, title = " + title);
			// The list is looked up only when arguments exist. onCreateView uses wallpaperList
			// without a check, so the fragment must be created with its arguments.
			wallpaperList = ImageCacheManager.getInstance().getList(listId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (wallpaperList != null) {
			wallpaperList = null;
		}
		Logger.log(TAG, "WallpaperListFragment:onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so the list stops calling onListUpdate on views that are being torn down.
		wallpaperList.setListUpdateListener((ListUpdateListener) null);
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}

		recycleViews(rootView);
		rootView = null;
		System.gc();

		Logger.log(TAG, "WallpaperListFragment:onDestroyView");
	}

	/**
	 * Unlike the activities' copies, this has no null check, so rootView must have been inflated.
	 */
	private void recycleViews(View view) {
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "WallpaperListFragment onCreateView");
		wallpaperList.setListUpdateListener(this);
		rootView = inflater.inflate(ResourceUtils.getResId(getActivity().getPackageName(), "layout",
				"wallpaperdd_wallpaper_list_view"), container, false);

		listView = (ListView) rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(),
				"id", "wallpaper_listview"));
		listView.setDividerHeight(App.dividerHeight);

		loadingProgress = (ProgressBar) rootView.findViewById(ResourceUtils.getResId(getActivity()
				.getPackageName(), "id", "list_loading_progress"));

		loadFailedView = (ViewGroup) rootView.findViewById(ResourceUtils.getResId(getActivity()
				.getPackageName(), "id", "load_failed_view"));

		// Tapping the failure view runs RetryLoadClickListener.
		loadFailedView.setOnClickListener(new RetryLoadClickListener(this));

		adapter = new WallpaperListAdapter(getActivity(), wallpaperList);
		listView.setAdapter(adapter);

		// refresh runs last, so any update it reports finds the views and adapter already in
		// place.
		wallpaperList.refresh();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectedPage");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectedPage");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < wallpaperList.size() && position >= 0) {
			Intent intent = new Intent(getActivity(), WallpaperActivity.class);
			// These extras match what WallpaperActivity reads. No "sort" is passed, so that
			// activity uses the one-argument getList.
			intent.putExtra("listid", listId);
			intent.putExtra("serialno", position);
			startActivity(intent);
		}
	}

	private int updateCount = 0;

	final void showInstallDialog() {
		MobclickAgent.onEvent(getActivity(), "EVENT_SHOW_WALLPAPER_APP_DLG");
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		// show runs before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace content set earlier. The buttons are then found in the new
		// layout.
		dlg.show();
		dlg.getWindow().setContentView(
				ResourceUtils.getResId(getActivity().getPackageName(), "layout",
						"wallpaperdd_downapp_alert_dialog"));
		dlg.findViewById(
				ResourceUtils.getResId(getActivity().getPackageName(), "id",
						"btn_install_wallpaperapp"))
				.setOnClickListener(
						new InstallAppClickListener(
								this, dlg));

		dlg.findViewById(
				ResourceUtils.getResId(getActivity().getPackageName(), "id",
						"btn_cancel_install_wallpaperapp"))
				.setOnClickListener(
						new CancelInstallClickListener(
								this, dlg));
	}

	@Override
	public void onListUpdate(WallpaperList wallpaperList, int status) {
		// 31 shows the loading progress, 1 the load-failed view, anything else the list
		if (status == 31) {
			loadFailedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			if (loadingProgress != null) {
				loadingProgress.setVisibility(View.VISIBLE);
			}
		} else if (status == 1) {
			loadingProgress.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			loadFailedView.setVisibility(View.VISIBLE);
		} else {
			if (loadingProgress != null) {
				loadingProgress.setVisibility(View.GONE);
			}
			loadFailedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			Logger.log(TAG, "onListUpdate, list size = " + wallpaperList.size());

			// On the third update, offer the wallpaper app at most once a day if it is not installed
			updateCount++;
			// Example: on update 3 with no stored time, lastTime is 0, so the difference is far
			// above 86,400,000 ms and the dialog is queued. If it was shown 10 hours earlier,
			// 36,000,000 is not greater, and since updateCount passes 3 the check never repeats
			// for this instance.
			if (updateCount == DIALOG_THRESHOLD && !ResourceUtils.isAppInstalled("com.soldaren.wallpaper")) {
				long lastTime = PrefsUtils.getLong(getActivity(), DIALOG_TIME_KEY, 0L);
				long curTime = System.currentTimeMillis();

				if (curTime - lastTime > 24 * 3600 * 1000) {
					// The time is saved before the message is sent, so the one-day window starts
					// even if the dialog never appears.
					PrefsUtils.putLong(getActivity(), DIALOG_TIME_KEY, curTime);
					handler.sendEmptyMessage(MSG_SHOW_DIALOG);
				}
			}

			// The adapter is only notified in the success branch; loading and failure states leave
			// the list data untouched.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set at construction, although declared below onListUpdate, so it is ready before any update
	 * arrives.
	 */
	final int MSG_SHOW_DIALOG = 5038;
	private Handler handler = new InstallDialogHandler(this);
	private int messageCode = 2701;
}
