/*
 * Shows the settings list and acts on row taps. menuItems is the one source for both the rows
 * MenuAdapter draws and the labels onItemClick switches on, so a row's position picks its action.
 * Cache clearing runs in ClearCacheTask behind a modal dialog, and cacheCleaning blocks a second
 * run. Logout asks for confirmation, then calls the static logout. Static helpers keep the
 * room-video preference as an int.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.ringtone.util.widget.SwitchButton;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends SlidingActivity implements AdapterView.OnItemClickListener {
	private static final String LABEL_RATE = "五星支持我们";
	private static final String LABEL_FEEDBACK = "用户反馈";
	private static final String LABEL_CLEAR_CACHE = "清空播放缓存";
	private static final String LABEL_CONTINUOUS_PLAY = "连续播放开关";
	private static final String LABEL_ABOUT = "关于我们";
	private static final String LABEL_LOGOUT = "退出登录";

	/**
	 * Row order is this array's order; onItemClick indexes it with the tapped position, so a new
	 * label needs a matching case there.
	 */
	private String[] menuItems =
			{
					LABEL_RATE,
					LABEL_FEEDBACK,
					LABEL_CLEAR_CACHE,
					LABEL_CONTINUOUS_PLAY,
					LABEL_ABOUT,
					LABEL_LOGOUT,
			};


	/**
	 * Set in onPreExecute and cleared in onPostExecute; onItemClick starts no new task while it is
	 * true.
	 */
	private boolean cacheCleaning;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		ListView list = (ListView) findViewById(R.id.lv_setting);
		list.setAdapter(new MenuAdapter());
		list.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Nulling the field means a task that finishes after destruction skips the dismiss in
		// onPostExecute.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Actions are chosen by the row's label text rather than by its position.
		switch (menuItems[i]) {
			case LABEL_RATE:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldaren.ringtone"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(R.string.not_found_store);
				}

				break;
			case LABEL_FEEDBACK:
				startActivity(new Intent(RingDDApp.getContext(), UserFeedbackActivity.class));
				break;
			case LABEL_CLEAR_CACHE:
				if (!cacheCleaning) {
					new ClearCacheTask().execute();
				}

				break;
			case LABEL_CONTINUOUS_PLAY:
				// Tapping this row does nothing; the switch inside the row changes the setting.
				break;
			case LABEL_ABOUT:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case LABEL_LOGOUT:
				String msg = "确定退出当前账号吗？";
				// VIP users get a message warning that their privileges end on logout.
				if (DataManager.getUserInfoManager().isVip()) {
					msg = "退出登录后将不再享受VIP特权，确定退出登录吗？";
				}
				new AlertDialogs.AlertDialogBuilder(this)
						.setMessage(msg)
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Logout runs before the dialog is dismissed and the settings
								// screen finished.
								logout(SettingActivity.this);
								dialogInterface.dismiss();
								finish();
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
				break;
		}
	}

	/** Signs the user out; the "my ringtone" scene's logout button calls it too. */
	public static void logout(Activity activity) {
		// Login types 2, 3 and 5 each map to a social platform whose stored authorization is
		// removed; any other type skips that step.
		int loginMethod = DataManager.getUserInfoManager().getLoginType();
		com.umeng.socialize.bean.SHARE_MEDIA platform = null;
		switch (loginMethod) {
			case 2:
				platform = com.umeng.socialize.bean.SHARE_MEDIA.QQ;
				break;
			case 3:
				platform = com.umeng.socialize.bean.SHARE_MEDIA.SINA;
				break;
			case 5:
				platform = com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
				break;
		}

		if (platform != null) {
			RingTransfer.getInstance().deleteAuth(activity, platform);
		}

		MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGOUT");
		UserInfo info = DataManager.getUserInfoManager().getUserInfo();
		// Login status 0 is saved back so logout persists. User-center observers are then told,
		// with the current login type.
		info.setLoginStatus(0);
		DataManager.getUserInfoManager().setUserInfo(info);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
				new ObserverCenter.ObserverCallback<UserCenterListener>() {
					@Override
					public void call() {
						listener.onLogout(DataManager.getUserInfoManager().getLoginType());
					}
				});
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int i) {
			return menuItems[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.listitem_setting, viewGroup, false);
			}

			ImageView icon = (ImageView) view.findViewById(R.id.setting_icon);

			TextView title = (TextView) view.findViewById(R.id.settting_title);
			SwitchButton switchBtn = (SwitchButton) view.findViewById(R.id.switch_btn);

			// The checked state is reread from the stored setting on each bind.
			if (CarrierUtils.isAutoPlayNextEnabled()) {
				switchBtn.setChecked(true);
			} else {
				switchBtn.setChecked(false);
			}

			switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SwitchButton view, boolean isChecked) {
					Logger.logDebug("SettingActivity", "switchBtn:" + isChecked);
					// Each toggle writes the setting at once and shows a toast.
					CarrierUtils.setContinuousPlay(isChecked);
					ToastUtils.showToast(isChecked ? "连续播放已打开" : "连续播放已关闭");
				}
			});

			title.setText(menuItems[i]);
			if (menuItems[i].equals(LABEL_CONTINUOUS_PLAY)) {
				switchBtn.setVisibility(View.VISIBLE);
			} else {
				switchBtn.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * onPreExecute shows a non-cancelable spinner and sets the flag on the UI thread.
	 * doInBackground clears the download cache, and onPostExecute clears the flag and dismisses
	 * the spinner.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			RingDownloadManager.getInstance(RingDDApp.getContext()).clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			cacheCleaning = false;

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			ToastUtils.showToast("清空缓存已完成!");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(R.string.cleaning_cache));
			progressDialog.setCancelable(false);
			progressDialog.show();
			cacheCleaning = true;
		}
	}

	private static final String PREF_ROOM_VIDEO = "room_video_enabled";

	/** Whether the listening rooms play the rings' videos. */
	public static boolean isVideoEnabled() {
		// Stored as an int that defaults to 1, so video stays on until saveVideoSetting(false)
		// writes 0.
		return PrefsUtils.getInt(RingDDApp.getContext(), PREF_ROOM_VIDEO, 1) == 1;
	}

	public static void saveVideoSetting(boolean enabled) {
		PrefsUtils.putInt(RingDDApp.getContext(), PREF_ROOM_VIDEO, enabled ? 1 : 0);
	}
}
