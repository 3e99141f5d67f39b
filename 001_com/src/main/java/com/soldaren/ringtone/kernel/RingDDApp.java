package com.soldaren.ringtone.kernel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.soldaren.ringtone.util.AdConfigManager;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.PreferenceUtils;
import com.soldaren.wallpaper.kernel.App;

import java.util.List;

/**
 * 应用程序入口，继承系统的Application
 */
public class RingDDApp extends Application {

	public static final boolean ENABLED = true;
	public static final String PLACEHOLDER_B = "";
	public static final String PLACEHOLDER_A = "";
	public static final String DEFAULT_CODE = "0000";
	public static final boolean TEST_MODE = false;
	public static final boolean DEBUG = false;
	static final String TAG = RingDDApp.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG, "\n\r\n\r");
		Logger.info(TAG, "App Class is created!, ThreadID = " + Thread.currentThread().getId());
		// 初始化全局参数
		PreferenceUtils.init(this);
		AdConfigManager.getInstance().init(this);
		AppConfig.init(this);
		App.init(this);
		FileUtils.init(this);
		Logger.info(TAG, "app version:" + AppConfig.getVersionName());
		Logger.info(TAG, "app install src:" + AppConfig.getInstallSource());
		Logger.info(TAG, "device info:" + AppConfig.getDeviceInfo());
		Logger.info(TAG, "os version:" + AppConfig.getOsVersion());

		String value = AdConfigManager.getInstance().getConfig("mi_push_enable");
		if(AppConfig.isMiuiDevice() || value.equals("true")) {
			if(isMainProcess()) {
				// 初始化push服务
				com.xiaomi.mipush.sdk.d.a(this, PLACEHOLDER_B, PLACEHOLDER_A);
				com.xiaomi.mipush.sdk.d.a(this, 9, 0, 23, 0, null);
			}
			// 打开Log日志
			com.xiaomi.mipush.sdk.c.a(this, new PushLogger(this));
		}
	}

	private boolean isMainProcess() {
		ActivityManager am= ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)) ;
		List<ActivityManager.RunningAppProcessInfo> processInfos= am.getRunningAppProcesses();
		String mainProcessName= getPackageName() ;
		int myPid= android.os.Process.myPid() ;
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if(info.pid == myPid&&mainProcessName.equals(info.processName)) {
				return true ;
			}
		}
		return false;
	}
	@Override
	public void onTerminate() {
		Logger.info(TAG, "App onTerminate.");
		super.onTerminate();
	}
}
