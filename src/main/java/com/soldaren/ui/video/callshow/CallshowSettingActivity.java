/*
 * Provides a settings screen with two switches. One writes the call-show enabled flag through
 * CallShowManager.SystemCallSetter. The other appears only on Android N and later and controls
 * replacing the system dialer: switching it on goes through ReplaceSettingUtil, and switching it
 * off launches the platform change-default-dialer screen. Both requests share one request code.
 * onActivityResult then re-reads the status with permission check 101 and sets the replace switch
 * from that.
 */
package com.soldaren.ui.video.callshow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.callshow.CallShowManager;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ReplaceSettingUtil;
import com.soldaren.ringtone.util.widget.SwitchButton;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.CallShowInfo;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.reflect.Method;

public class CallshowSettingActivity extends SlidingActivity {
	private static final String TAG = "CallshowSettingActivity";

	/**
	 * Assigned in onCreate. The dialer paths and onActivityResult write back to it, so it follows
	 * the real status rather than the user's tap.
	 */
	private SwitchButton replaceSwitch;

	/**
	 * Used by both the enable request and the change-default-dialer intent, so onActivityResult
	 * handles both results in one branch.
	 */
	private final int dialerRequestCode = 1;

	@Override
	public void onSwipeLeft() {

	}

	@RequiresApi(api = 23)
	private void requestReplacePermission() {
		// Any result comes back to onActivityResult under dialerRequestCode.
		ReplaceSettingUtil.requestEnable(this, dialerRequestCode);
	}

	@RequiresApi(api = 23)
	private void openDefaultDialerSettings() {
		try {
			TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			// getSystemDialerPackage is hidden, so it is called via reflection
			Method getSystemDialerPackageMethod = tm.getClass().getMethod("getSystemDialerPackage");
			getSystemDialerPackageMethod.setAccessible(true);
			// If the lookup or the launch throws, no activity result follows, so the switch is
			// reset from the permission check in the catch block.
			String pkg = (String) getSystemDialerPackageMethod.invoke(tm);
			Logger.debug(TAG, "setDefaultPhoneDialer: " + pkg);

			// Naming the system dialer package asks the platform to make that package the default
			// dialer again, which is how switching off gives up the replacement.
			Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
			intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, pkg);
			startActivityForResult(intent, dialerRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			replaceSwitch.setChecked(PermissionManager.getInstance().checkPermission(101) == PackageManager.PERMISSION_GRANTED);
		}
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == dialerRequestCode) {
			// The switch follows the permission check, not resultCode, so a dismissed or refused
			// dialog leaves it showing the actual state.
			boolean enable = PermissionManager.getInstance().checkPermission(101) == PackageManager.PERMISSION_GRANTED;
			replaceSwitch.setChecked(enable);
			if (resultCode != RESULT_OK) {
				ToastUtils.show("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callshow_setting);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		TextView titleTv = findViewById(com.kwad.sdk.R.id.title);
		TextView contentTv = findViewById(R.id.openCallShow);

		titleTv.setText(ServerConfig.getInstance().getConfig("call_show_title"));
		contentTv.setText(ServerConfig.getInstance().getConfig("call_show_title"));

		findViewById(com.aliyun.svideo.editor.R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tool_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionManager.getInstance().openPermissionTool();
			}
		});

		SwitchButton callshowSwitch = findViewById(R.id.open_switch);
		CallShowInfo info = CallShowManager.SystemCallSetter.getCallShowInfo(getApplicationContext());
		// A null info counts as disabled.
		callshowSwitch.setChecked(info == null ? false : info.isEnabled());
		callshowSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton button, boolean isChecked) {
				// Each toggle is written straight through, with no confirmation and no rollback on
				// failure.
				CallShowManager.SystemCallSetter.setEnabled(getApplicationContext(), isChecked);
			}
		});

		replaceSwitch = findViewById(R.id.replace_switch);
		View replaceView = findViewById(R.id.replaceContainer);
		// Below Android N the replace row is hidden and replaceSwitch never gets a listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			replaceView.setVisibility(View.VISIBLE);
			// The initial state is set before the listener is attached, so it does not start a
			// request.
			replaceSwitch.setChecked(ReplaceSettingUtil.isEnabled());
			replaceSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SwitchButton button, boolean isChecked) {
					if (isChecked) {
						requestReplacePermission();
					} else {
						openDefaultDialerSettings();
					}
				}
			});
		} else {
			replaceView.setVisibility(View.GONE);
		}
	}
}
