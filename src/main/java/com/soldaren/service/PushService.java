/*
 * Runs a background service that periodically downloads an XML document over HTTP, passes it to
 * PushManager, and relays that manager's callbacks as Handler messages. On the first start a Timer
 * runs PushTask at once and then at a fixed rate. Each run skips work inside a sleep window after
 * a stored success time, or within a week of push being disabled. The static setters and the task
 * share the preference keys for the enable flag, the disable time and the URL, all guarded by one
 * static lock. onDestroy cancels the timer and asks for the service to be started again.
 */
package com.soldaren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.PushManager;
import com.soldaren.util.StreamUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service用于push消息
 */
public class PushService extends Service implements PushManager.PushCallback {
	static final String TAG = PushService.class.getSimpleName();

	private final static String DEFAULT_PUSH_URL = "http://push.example/data%2Fpush.xml" ;

	/**
	 * Static, so the static setters, which run without a service instance, and the timer thread of
	 * any instance all synchronize on the same monitor.
	 */
	private final static Object LOCK = new Object();
	
	
	private PushManager pushManager;

	/**
	 * 定时器，周期性地执行推送任务
	 */
	Timer timer = null;

	
	private final int MSG_INT_ONE = 781;
	private final int MSG_INT_TWO = 782;
	private final int MSG_EMPTY = 783;
	private final int MSG_BOOLEAN = 784;
	private final int MSG_STRING = 785;

	private Handler handler = new PushHandler(this);

	public PushService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.log(TAG, "***** PushService *****: onCreate");

		pushManager = PushManager.create(this, this);

	}

	/**
	 * The stored flag defaults to 1, so an unset preference counts as enabled. The disable time is
	 * written only on a change from enabled to disabled. Disabling again while already disabled
	 * keeps the first timestamp, so PushTask's one-week window is not extended.
	 */
	public static void setPushEnabled(Context context, boolean enabled) {
		synchronized (LOCK) {
			boolean isEnabled = false;

			int isEnabledInt = PrefsUtils.getInt(context, "push_function_enable", 1);

			if (isEnabledInt == 1) {
				isEnabled = true;
			} else {
				isEnabled = false;
			}

			PrefsUtils.putInt(context, "push_function_enable", enabled ? 1 : 0);
			if ((isEnabled == true) && (enabled == false)) {
				// 如果从当前的enable变为disable， 则记录时间
				PrefsUtils.putLong(context, "disable_push_time", System.currentTimeMillis());
			}
		}
	}
	
	public static void recordAppStart(Context context) {
		synchronized (LOCK) {
			PrefsUtils.putLong(context, "app_start_date", System.currentTimeMillis());
		}
	}

	public static void setPushUrl(Context context, String url) {
		synchronized (LOCK) {
			PrefsUtils.putString(context, "push_function_url", url);
		}
	}

	@Override
	public void onStart(Intent intent, int flag) {
		Logger.log(TAG, "***** PushService *****: onStart");
		synchronized (LOCK) {

			if (null == timer) {
				timer = new Timer();
				int intervalMinuts = PrefsUtils.getInt(this, "check_msg_interval", 240); // 单位：分钟。
				Logger.log(TAG, "onStart: settimer! intervalminuts = "
						+ intervalMinuts);

				// With the default of 240 minutes the period is 240*60*1000 = 14,400,000 ms, or
				// four hours. The first run has no delay.
				timer.scheduleAtFixedRate(new PushTask(), 0, intervalMinuts * 60 * 1000L);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (LOCK) {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		}
		
		// Asks the system to start the service again after teardown, which builds a new timer.
		try {
			Intent intent = new Intent(this, PushService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after it is killed, which reaches
		// onStart again and rebuilds the timer.
		return START_STICKY;
	}

	class PushTask extends TimerTask {

		@Override
		public void run() {
			Logger.log(TAG, "push task begins.");

			// A stored time of 0 means no success has been recorded, so the sleep check is
			// skipped. With the default of 72 hours the window is 259,200,000 ms, so a success 10
			// hours ago makes the run return.
			long lastGetPushTime = PrefsUtils.getLong(PushService.this, "push_success_time", 0);
			if (lastGetPushTime != 0) {
				// 获取推送信息成功过，检查上次获取pushinfo的时间，小于一定时候就不做操作
				long interval = System.currentTimeMillis() - lastGetPushTime;
				long pushInterval = PrefsUtils.getInt(PushService.this, "push_sleep_hour", 72) * 3600 * 1000L;
				if (interval < pushInterval) {
					Logger.log(TAG, "push task, sleep and return.");
					return;
				}
			}

			Logger.log(TAG, "push task 1");
			try {
				String getUrl = null;
				boolean isPushEnable = false;
				synchronized(LOCK) {
					if (PrefsUtils.getInt(PushService.this, "push_function_enable", 1) == 1) {
						isPushEnable = true;
					}
					
					if (!isPushEnable) {
						// 推送被关闭的时间
						long pushDisableTime = PrefsUtils.getLong(
								PushService.this, "disable_push_time", 0);
						long currentTime = System.currentTimeMillis();
						// 低于本周不推送，超过则让服务再次开启，进入正常pushservice过程。
						if ((currentTime - pushDisableTime) <= 7 * 24 * 3600 * 1000) {
							Logger.log(TAG, "push task is disabled and returns now!");
							return;
						} else {
							setPushEnabled(PushService.this, true);
						}
					}
					
					// The URL is read inside the lock, so it matches the enable state just
					// checked. The network fetch runs after the lock is released, so slow I/O does
					// not block the setters.
					getUrl = PrefsUtils.getString(PushService.this, "push_function_url", DEFAULT_PUSH_URL);
				}

				Logger.log(TAG, "push url = " + getUrl);
				URL url = new URL(getUrl);
				InputStream inputStream = (InputStream) url.getContent();
				try {
					String xmlContent = StreamUtils.readAll(inputStream);
					if (TextUtils.isEmpty(xmlContent)) {
						Logger.log(TAG, "return, xml content is null");
					} else {
						pushManager.handleXml(xmlContent);
					}
				} finally {
					if(null!=inputStream){
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				Logger.log(TAG, "push task failed with exception.");
				e.printStackTrace();
			}
		}

	}



	/**
	 * Each callback stores its value as the message's obj (ints and booleans are boxed) and posts
	 * it. The handler therefore processes it on its own thread, not on whichever thread
	 * PushManager calls from.
	 */
	@Override
	public void onIntOne(int message) {
		Message msg = handler.obtainMessage(MSG_INT_ONE, message);
		handler.sendMessage(msg);
	}

	@Override
	public void onIntTwo(int message) {
		Message msg = handler.obtainMessage(MSG_INT_TWO, message);
		handler.sendMessage(msg);
	}

	@Override
	public void onBoolean(boolean message) {
		Message msg = handler.obtainMessage(MSG_BOOLEAN, message);
		handler.sendMessage(msg);
	}

	@Override
	public void onString(String message) {
		Message msg = handler.obtainMessage(MSG_STRING, message);
		handler.sendMessage(msg);
	}

	@Override
	public void onEmpty() {
		handler.sendEmptyMessage(MSG_EMPTY);
	}
}
