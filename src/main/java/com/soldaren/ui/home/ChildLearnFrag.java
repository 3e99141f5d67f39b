/*
 * Loads a list of apps on a background thread: it fetches JSON from the "child_app_url" server
 * setting, parses its "list" array into AppData with Gson, and hands the result to a Handler. The
 * Handler swaps in the list, refreshes the adapter and switches between the loading and failure
 * layouts. Tapping the failure layout starts the same load again. Each row offers "open" when the
 * package is installed or "install" otherwise. Either action is reported as an analytics event.
 */
package com.soldaren.ui.home;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.AppData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.AppMarketUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChildLearnFrag extends Fragment implements View.OnClickListener{
	private static final String TAG = "ChildLearnFrag";

	private ListView appListView;
	private AppAdapter appAdapter;
	private List<AppData> appList;

	/**
	 * Message codes sent by the background loader to the handler: MSG_LOADED carries the parsed
	 * list in msg.obj, and MSG_FAILED carries nothing.
	 */
	private final int MSG_LOADED = 1;
	private final int MSG_FAILED = 2;
	LinearLayout loadingLayout;
	LinearLayout failLayout;
	private Handler	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOADED:
					// appList is assigned here, on the handler's thread, from the list sent by the loader.
					appList = (List<AppData>) msg.obj;
					// The new list fully replaces the old one rather than being merged, and the
					// adapter reads appList on each call, so this notify is enough to redraw the
					// rows.
					appAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
					break;
				case MSG_FAILED:
					loadingLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
					break;
			}
		}
	};


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v= LayoutInflater.from(getContext()).inflate(R.layout.fragment_child_learn, container, false);
		appListView = (ListView)v.findViewById(R.id.app_list);
		appAdapter = new AppAdapter();
		appListView.setAdapter(appAdapter);
		loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
		failLayout = (LinearLayout)v.findViewById(R.id.fail_layout);
		failLayout.setOnClickListener(this);
		loadingLayout.setVisibility(View.VISIBLE);
		ImageView loadingAni = (ImageView) v.findViewById(R.id.loading);
		final AnimationDrawable ani = (AnimationDrawable) loadingAni.getBackground();
		// Starting the frame animation is posted rather than called directly, so it runs after
		// onCreateView has returned the inflated view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ani.start();
			}
		});
		loadAppList();
		return v;
	}

	private void loadAppList() {
		// Only the successful branch returns early. Every other route falls through to MSG_FAILED
		// at the end, including no response bytes, an empty array string, a null Gson result and
		// any caught exception.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "getappListData");
				String appDataUrl = ServerConfig.getInstance().getConfig("child_app_url");
				JSONObject jsonApp=null;
				byte[] data = HttpUtils.fetch(appDataUrl);
				if (data != null) {
						try {
					// The bytes are decoded with the platform default charset. If nextValue
					// throws, jsonApp stays null and the next line's call fails into the outer
					// catch, which also ends in MSG_FAILED.
					String sj = new String(data);
					JSONTokener jsonParser = new JSONTokener(sj);
					try {
						jsonApp = (JSONObject) jsonParser.nextValue();
					}  catch(JSONException e) {
						e.printStackTrace();
					}
					// optJSONArray returns null when "list" is absent or not an array, and then
					// the toString call throws into the outer catch.
					String jsonlistdata = jsonApp.optJSONArray("list").toString();
					if (! StringUtils.isEmpty(jsonlistdata)) {
						Gson gson = new Gson();
						List<AppData> loadedList = gson.fromJson(jsonlistdata, new com.google.gson.reflect.TypeToken<List<AppData>>() {
						}.getType());
						if (loadedList != null) {
							Logger.debug(TAG, "app list size:"+ loadedList.size());
							handler.obtainMessage(MSG_LOADED, loadedList).sendToTarget();
							return;
						} else {
							Logger.error(TAG, "app list is null");
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				}
				Logger.debug(TAG, "get app list fail");
				handler.sendEmptyMessage(MSG_FAILED);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fail_layout:
				loadAppList();
				loadingLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				break;
		}
	}

	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while appList is still null, before the first successful load, so
			// the ListView can be attached immediately in onCreateView.
			return appList == null ? 0 : appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList == null ? null : appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_app, parent, false);
			}
			ImageView adIcon = ViewFinder.get(convertView, R.id.ad_icon);
			TextView appName = ViewFinder.get(convertView, R.id.app_name);
			TextView desTxt = ViewFinder.get(convertView, R.id.des);
			Button installBtn = ViewFinder.get(convertView, R.id.btn_install);
			final AppData appData = appList.get(position);
			// The button label and colours reflect install state at the moment the row is bound.
			// Orange means "打开" (open) and green means "安装" (install).
			if (CarrierUtils.isAppInstalled(appData.pkg)) {
				installBtn.setText("打开");
				installBtn.setTextColor(getResources().getColor(R.color.text_orange));
				installBtn.setBackgroundResource(R.drawable.bkg_orange_stroke);
			} else {
				installBtn.setText("安装");
				installBtn.setTextColor(getResources().getColor(R.color.text_green));
				installBtn.setBackgroundResource(R.drawable.bkg_green_stroke);
			}
			installBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("app", appData.name);
					// Install state is checked again at click time, so the action follows the
					// current state even if the app was installed or removed after the row was
					// drawn.
					if (CarrierUtils.isAppInstalled(appData.pkg)) {
						map.put("act", "open");
						CarrierUtils.launchApp(RingDDApp.getAppContext(), appData.pkg);
					} else {
						map.put("act", "install");
						// prepare the package's directory and file before starting the install
						String dir = StoragePaths.getPath(10)+appData.pkg;
						// The directory is deleted before being recreated, so each install click
						// starts from an empty directory holding only the newly created file.
						FileUtils.deletePath(dir);
						FileUtils.makeDirs(dir);
						FileUtils.createFile(dir+"/"+ CommonUtils.getProductName(), 0L);
						AppMarketUtils.openInMarket(appData.pkg);
					}
					// The event map always has "app" set to the app name and "act" set to "open"
					// or "install", matching the branch taken above.
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_child_learn_app", map);
				}
			});
			ImageLoader.getInstance().displayImage(appData.pic, adIcon, ImageOptions.getInstance().melnodexOptions());
			appName.setText(appData.name);
			desTxt.setText(appData.des);
			return convertView;
		}
	}
}
