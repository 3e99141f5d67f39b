/*
 * Shows a list of the app's permissions, each with whether it is currently granted, and lets the
 * user open the matching system settings screen or a web page with that permission's usage rules.
 * loadPermissionItems builds the list once, adding some entries only on newer API levels, and
 * fills each item's granted flag through refreshPermissionState; PermissionAdapter renders that
 * list. Tapping a settings button records the item in pendingItem. When the user comes back,
 * onResume re-checks just that item and redraws the list only if its state changed.
 */
package com.soldaren.ui.settings;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.callshow.CallShowNotificationListenerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.DuoAppBar;

import lib.common.base.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingActivity extends SwipeBackActivity {
	private List<PermissionItem> permissionItems;
	private PermissionAdapter adapter;
	/**
	 * The item whose settings screen was opened last. openPermissionSettings sets it, and onResume
	 * consumes and clears it; it is null when nothing is waiting to be re-checked.
	 */
	private PermissionItem pendingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnabled(false);

		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		// On API 23 and above in light mode, the light status bar flag is set so the icons stay
		// visible on the white status bar colour set just above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!DeviceUtils.isDarkMode(this)) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//后几个状态改变顶栏图标的暗亮
			}
		}
		setContentView(R.layout.activity_privacy_setting);

		DuoAppBar appBar = findViewById(R.id.appBar);

		appBar.setOnBackClickListener(this::finish);
		// The list must exist before the adapter is attached, because getItemCount reads
		// permissionItems directly.
		loadPermissionItems();
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setAdapter(adapter = new PermissionAdapter());
	}

	/**
	 * Builds the rows in a fixed display order: six runtime permissions always, then floating
	 * window and write-settings on API 23+, and notification access on API 27+. A device below 23
	 * therefore shows 6 rows, API 23 to 26 shows 8, and API 27+ shows 9. The last three entries
	 * leave permission null because their state comes from a dedicated system check, not a runtime
	 * grant.
	 */
	private void loadPermissionItems() {
		permissionItems = new ArrayList<>();
		PermissionItem item = new PermissionItem("允许示例应用访问存储权限");
		item.key = PermissionItem.KEY_STORAGE;
		item.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		item.rule = "文件存储和访问权限使用规则";
		permissionItems.add(item);

		item = new PermissionItem("允许示例应用访问电话权限");
		item.key = PermissionItem.KEY_PHONE;
		item.permission = Manifest.permission.READ_PHONE_STATE;
		item.rule = "电话权限使用规则";
		permissionItems.add(item);

		item = new PermissionItem("允许示例应用访问相机权限");
		item.key = PermissionItem.KEY_CAMERA;
		item.permission = Manifest.permission.CAMERA;
		item.rule = "相机权限使用规则";
		permissionItems.add(item);

		item = new PermissionItem("允许示例应用访问麦克风权限");
		item.key = PermissionItem.KEY_MICROPHONE;
		item.permission = Manifest.permission.RECORD_AUDIO;
		item.rule = "麦克风权限使用规则";
		permissionItems.add(item);

		item = new PermissionItem("允许示例应用访问通讯录权限");
		item.key = PermissionItem.KEY_CONTACT;
		item.permission = Manifest.permission.READ_CONTACTS;
		item.rule = "通讯录权限使用规则";
		permissionItems.add(item);

		item = new PermissionItem("允许示例应用访问通话记录权限");
		item.key = PermissionItem.KEY_CALLOG;
		item.permission = Manifest.permission.READ_CALL_LOG;
		item.rule = "通话记录权限使用规则";
		permissionItems.add(item);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			item = new PermissionItem("允许示例应用访问悬浮窗权限（在其他应用上层显示）");
			item.key = PermissionItem.KEY_FLOAT_WINDOW;
			item.rule = "悬浮窗权限使用规则";
			permissionItems.add(item);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			item = new PermissionItem("允许示例应用访问读取应用通知");
			item.key = PermissionItem.KEY_READ_NOTIFY;
			item.rule = "读取应用通知使用规则";
			permissionItems.add(item);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			item = new PermissionItem("允许示例应用修改系统设置");
			item.key = PermissionItem.KEY_WRITE_SETTING;
			item.rule = "修改系统设置使用规则";
			permissionItems.add(item);
		}

		// Sets the initial granted flags before the adapter binds any row.
		for (PermissionItem p : permissionItems) {
			refreshPermissionState(p);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-check the permission the user went to change and refresh the list if it changed
		if (pendingItem != null) {
			boolean previousGranted = pendingItem.granted;
			refreshPermissionState(pendingItem);
			if (previousGranted != pendingItem.granted) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// Cleared so that later resumes, for example after viewing a policy page, do not
			// re-check again.
			pendingItem = null;
		}
	}

	private class PermissionAdapter extends RecyclerView.Adapter<CommonViewHolder> {

		@Override
		public int getItemCount() {
			return permissionItems.size();
		}

		@Override
		public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
			final PermissionItem item = permissionItems.get(position);
			// The button label picks one of its two texts from item.granted, so the row shows
			// whatever refreshPermissionState stored last. Tapping the description opens the rule
			// page, and tapping the button opens the settings screen.
			holder.setText(R.id.title, item.title)
					.setText(R.id.desc, "查看详细：" + item.rule)
					.setText(R.id.openButton, item.granted ?
							"已设置" :"去设置"
					)
					.setOnClickListener(R.id.desc,
							view -> openPrivacyPolicy(item, view)
					)
					.setOnClickListener(R.id.openButton,
							view -> openPermissionSettings(item, view)
					);
		}

		@NonNull
		@Override
		public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_setting, parent, false);
			return new CommonViewHolder(itemView);
		}

		private void openPrivacyPolicy(PermissionItem item, View view) {
			Intent intent = new Intent(PrivacySettingActivity.this, CommonWebActivity.class);
			// The item's key becomes part of the policy page name, so each permission opens its
			// own page.
			intent.putExtra("url", "https://www.ringtone.example/ringv1/xmldata/protocal/privacy-" + item.key + ".html");
			startActivity(intent);
		}

		/**
		 * Records the item before any branch runs, so onResume re-checks it whichever screen
		 * opens. Write-settings and notification-listener access have their own system screens. If
		 * startActivity throws, for example when no activity handles the action, or for any other
		 * key, the code falls through to PermissionSettingsHelper.
		 */
		private void openPermissionSettings(PermissionItem item, View view) {
			pendingItem = item;
			if (PermissionItem.KEY_WRITE_SETTING.equals(item.key)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						Intent i = new Intent();
						i.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						Uri uri = Uri.parse("package:" + getPackageName());
						i.setData(uri);
						startActivity(i);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (PermissionItem.KEY_READ_NOTIFY.equals(item.key)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					try {
						Intent i = new Intent();
						i.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
						startActivity(i);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			PermissionSettingsHelper.openPermissionSettings(PrivacySettingActivity.this, 0);
		}
	}

	/**
	 * Stores its result in item.granted rather than returning it. Overlay, write-settings and
	 * notification-listener access each use their own system query, since they are not runtime
	 * permissions; every other item with a permission name uses checkSelfPermission. A case the
	 * API level cannot check, or an item without a permission name, stays false.
	 */
	private void refreshPermissionState(PermissionItem item) {
		final String key = item.key;
		final String permission = item.permission;
		boolean granted = false;
		if (PermissionItem.KEY_FLOAT_WINDOW.equals(key)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				granted = Settings.canDrawOverlays(this);
			}
		} else if (PermissionItem.KEY_WRITE_SETTING.equals(key)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				granted = Settings.System.canWrite(this);
			}
		} else if (PermissionItem.KEY_READ_NOTIFY.equals(key)) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && nm != null) {
				// Access is checked for this app's CallShowNotificationListenerService component
				// in particular, and only on API 27+, where isNotificationListenerAccessGranted
				// exists.
				ComponentName cn = new ComponentName(this.getPackageName(), CallShowNotificationListenerService.class.getName());
				granted = nm.isNotificationListenerAccessGranted(cn);
			}
		} else if (permission != null) {
			granted = ContextCompat.checkSelfPermission(this, permission) ==
					PackageManager.PERMISSION_GRANTED;
		}
		item.granted = granted;
	}

	/**
	 * One row of the list. Title and rule are display text, and key selects both the state check
	 * and the policy page. Permission holds the runtime permission name or null, and granted
	 * caches the result of the last check.
	 */
	private static class PermissionItem {
		private static final String KEY_STORAGE = "storage";
		private static final String KEY_PHONE = "phone";
		private static final String KEY_CAMERA = "camera";
		private static final String KEY_MICROPHONE = "microphone";
		private static final String KEY_CONTACT = "contact";
		private static final String KEY_CALLOG = "callog";
		private static final String KEY_FLOAT_WINDOW = "floatwindow";
		private static final String KEY_READ_NOTIFY = "readnotify";
		private static final String KEY_WRITE_SETTING = "writesetting";

		private String title;
		private String key;
		private String rule;
		private String permission;
		private boolean granted;

		public PermissionItem(String title) {
			this.title = title;
		}
	}
}
