/*
 * Hosts a one-to-one chat screen. start packs the peer id, name and friend type into the launching
 * intent, and onCreate turns them into a ChatConfig and places a ChatFragment in the layout's
 * container. User taps inside that fragment come back to showUser, which opens the profile bottom
 * sheet in UserInfoDialog. The profile is fetched over HTTP until one fetch parses successfully;
 * later taps reuse the cached userData.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.ChatConfig;
import com.soldaren.ringtone.tim.ChatFragment;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

/**
 * 单聊页
 */
public class SimpleChatActivity extends SwipeBackActivity {
	private static final String TAG = "SimpleChatActivity";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_TYPE = "type";
	/**
	 * Profile from the last successful fetch. It stays null until a response parses, so every tap
	 * before then sends a new request.
	 */
	private UserData userData;

	/**
	 * Requests the profile of uid, adding superuser=1 when the current user is a superuser. A
	 * non-null parse is cached and shown. A null parse does nothing, and a failure only logs, so
	 * in both cases no dialog appears.
	 */
	private void fetchUserInfo(String uid) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		HttpUtils.request("getuserinfo", "&tuid=" + uid + (userInfo.isSuperUser() ? "&superuser=1" : ""), new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String s) {
				UserData _userData = UserDataParser.parseUserData(s);
				if (_userData != null) {
					userData = _userData;
					showUserDialog(userData);
				}
			}

			@Override
			public void onFailure(String s, String s1) {
				Logger.debug(TAG, "user 信息获取失败");
			}
		});
	}

	/**
	 * Receives user taps from the chat fragment. An empty or null uid is ignored.
	 */
	private void showUser(String uid) {
		if (TextUtils.isEmpty(uid))
			return;
		if (userData != null) {
			showUserDialog(userData);
			return;
		}
		fetchUserInfo(uid);
	}

	/**
	 * friendType reaches onCreate as the ChatConfig type. If the extra is absent, it reads as 0
	 * there.
	 */
	public static void start(Context context, String uid, String userName, int friendType) {
		Intent intent = new Intent(context, SimpleChatActivity.class);
		intent.putExtra(EXTRA_ID, uid);
		intent.putExtra(EXTRA_NAME, userName);
		intent.putExtra(EXTRA_TYPE, friendType);
		context.startActivity(intent);
	}

	private void showUserDialog(UserData userData) {
		UserInfoDialog.showDialog(getSupportFragmentManager(), userData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"), 0);
		// The light-status-bar flag exists only from API 23 (M). It gives dark icons so they stay
		// visible on the light bar color, and it is skipped in dark mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setSwipeBackEnable(true);
		setContentView(R.layout.activity_simple_chat);
		Intent intent = getIntent();
		String id = intent.getStringExtra(EXTRA_ID);
		String name = intent.getStringExtra(EXTRA_NAME);
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		ChatConfig config = new ChatConfig();
		config.setType(type);
		config.setChatId(id);
		config.setChatName(name);
		config.setShowTitleBar(false);
		ChatFragment chatFragment = ChatFragment.newInstance(config);
		// showUser is the fragment's user-click callback, which links chat taps to the profile
		// dialog.
		chatFragment.setOnUserClickListener(this::showUser);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.empty_view, chatFragment);
		// Replaces whatever the empty_view container holds. commitAllowingStateLoss does not throw
		// if the activity state has already been saved.
		transaction.commitAllowingStateLoss();
	}
}
