/*
 * Application subclass that stores itself and a main-thread Handler in static fields during
 * onCreate, so every static getter returns null until the system has created the app. onCreate
 * then initializes preferences, config, storage paths, server config, the image loader and the
 * downloader, and obtains the charge-service holder. One static HashMap backs all the put/set
 * style methods and getData/getExtra. An ActivityTracker registered in onCreate keeps the most
 * recently resumed activity for getCurrentActivity.
 */
package com.soldaren.ringtone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.charge.RingServiceHolder;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.AppListener;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.ServerConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldaren.wallpaper.kernel.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/**
	 * Set in onCreate; getInstance, getContext, getAppContext, getRxContext and getSharedData all
	 * return this one field.
	 */
	private static RingDDApp instance;
	/**
	 * Bound to the main Looper, so Runnables posted to it run on the UI thread whatever thread
	 * posts them.
	 */
	private static Handler mainHandler;
	/** The one key/value store that screens hand data through (lists, the ring being commented, ...). */
	private static final Map<String, Object> dataStore = new HashMap<>();
	private Activity currentActivity;

	public static RingDDApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Context getRxContext() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Handler getHandler() {
		return mainHandler;
	}

	public static RingDDApp getSharedData() {
		return instance;
	}

	/**
	 * Returns the live map itself, and HashMap is unsynchronized, so writers on several threads
	 * must coordinate among themselves.
	 */
	public static Map<String, Object> getDataManager() {
		return dataStore;
	}

	/** Tells every app observer to close; the main screen releases the player and finishes. */
	public static void exitApp() {
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_APP, new ObserverCenter.ObserverCallback<AppListener>() {
			@Override
			public void call() {
				observer.onAppExit();
			}
		});
	}

	/**
	 * Every put/set method below funnels here; a repeated key overwrites the earlier value.
	 */
	public void putData(String key, Object value) {
		dataStore.put(key, value);
	}

	public void setData(String key, Object value) {
		putData(key, value);
	}

	public void putCache(String key, Object value) {
		putData(key, value);
	}

	public void setCache(String key, Object value) {
		putData(key, value);
	}

	public void putParam(String key, Object value) {
		putData(key, value);
	}

	public void putExtra(String key, Object value) {
		putData(key, value);
	}

	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public Object getData(String key) {
		return dataStore.get(key);
	}

	public Object getExtra(String key) {
		return getData(key);
	}

	/**
	 * Null before any activity has resumed and after the tracked activity is destroyed.
	 */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the initializers below run, so code they call can already reach the app
		// through the static getters.
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		registerActivityLifecycleCallbacks(new ActivityTracker());
		Logger.info(TAG, "\n\r\n\r");
		Logger.info(TAG, "App Class is created!, ThreadID = " + Thread.currentThread().getId());
		// 初始化全局参数
		PrefsUtils.init(this);
		AppConfig.init(this);
		App.init(this);
		FileUtils.init(this);
		ServerConfig.getInstance().loadServerConfig();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		FileDownloader.setup(this);
		// binds DuoChargeService, whose receiver plays the charge sounds
		RingServiceHolder.getInstance();
		Logger.info(TAG, "app version:" + AppConfig.getVersionName());
		Logger.info(TAG, "app install src:" + AppConfig.getInstallSource());
		Logger.info(TAG, "device info:" + AppConfig.getDeviceInfo());
		Logger.info(TAG, "os version:" + AppConfig.getOsVersion());
	}

	/**
	 * True only when an entry has this process's pid and a process name equal to the package name,
	 * so a separately named process of the same app gets false.
	 */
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
	/** Keeps the activity in front, for dialogs that need one. */
	private class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			// Overwritten on every resume, so it follows the latest foreground activity.
			currentActivity = activity;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Cleared only when the destroyed activity is the tracked one; destroying some other
			// activity keeps the reference.
			if (currentActivity == activity) {
				currentActivity = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}

	@Override
	public void onTerminate() {
		// On real devices Android does not call onTerminate, so cleanup placed here only runs in
		// emulated processes.
		Logger.info(TAG, "App onTerminate.");
		super.onTerminate();
	}
}
