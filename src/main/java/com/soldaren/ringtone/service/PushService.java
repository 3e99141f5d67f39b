package com.soldaren.ringtone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.PcmConverter;
import com.soldaren.util.PrefsUtils;
import com.soldaren.ringtone.util.PushMessageHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service implements 
		PushMessageHandler.PushCallback {
	

	final static String logTag = PushService.class.getSimpleName();
	Timer timer = null;
	
	private PushMessageHandler messageHandler;
	private static Object lock = new Object();	

	private final int msgFirstIntCode = 781;
	private final int msgSecondIntCode = 782;
	private final int msgEmptyCode = 783;
	private final int msgBoolCode = 784;
	private final int msgStringCode = 785;
	
	private static final String defaultPushUrl = "http://push.example/data%2Fpush.xml";

	
	private Handler handler = new PushHandler(this);
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override	
	public void onCreate()
	{
		super.onCreate();
		Logger.log(logTag, "***** PushService *****: onCreate");		
		messageHandler =  PushMessageHandler.create(this, this);
	}
	
	public static void setPushEnabled(Context context, boolean enable) {
		synchronized(PushService.lock) {
			int oldValue = PrefsUtils.getInt(context, "push_function_enable", 1);
			if (oldValue == 1)
				oldValue = 1;
			else
				oldValue = 0;
			
			int newValue = enable ? 1 : 0;
			
			PrefsUtils.putInt(context, "push_function_enable", newValue);
			
			// save the time to disable push
			if (oldValue == 1 && !enable) {
				PrefsUtils.putLong(context, "disable_push_time", System.currentTimeMillis());
			}
		}
	}
	
	public static void recordAppStartDate(Context context) {
		synchronized(PushService.lock) {
			PrefsUtils.putLong(context, "app_start_date", System.currentTimeMillis());
		}
	}
	
	public static void setPushUrl(Context context, String url) {
		synchronized(PushService.lock) {
			PrefsUtils.putString(context, "push_function_url", url);
		}		
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		Logger.log(logTag, "***** PushService *****: onStart");		
		synchronized (PushService.lock) {
			if (timer == null) {
				timer = new Timer();
				int intervalMinutes = PrefsUtils.getInt(this, "check_msg_interval", 240);
				
				Logger.log(logTag, "onStart: settimer! intervalminuts = " + intervalMinutes);
				timer.scheduleAtFixedRate(new PushTask(), 0, intervalMinutes * 60 * 1000L);
			}
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (PushService.lock) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		try {
			Intent newIntent = new Intent(this, PushService.class);
			startService(newIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);		
		return START_STICKY;
	}

	class PushTask extends TimerTask{
		@Override
		public void run() {
			Logger.log(logTag, "push task begins.");
			// skip while still within the sleep period after a successful push
			long lastSuccTime = PrefsUtils.getLong(PushService.this, "push_success_time", 0L);
			if (lastSuccTime != 0) {
				int sleepHour = PrefsUtils.getInt(PushService.this, "push_sleep_hour", 72);
				if (System.currentTimeMillis() - lastSuccTime < sleepHour * 3600 * 1000L) {
					Logger.log(logTag, "push task, sleep and return.");
					return;
				}
			}
			Logger.log(logTag, "push task 1");
			try {
				String pushUrl = null;
				synchronized(PushService.lock) {
					int enable = PrefsUtils.getInt(PushService.this, "push_function_enable", 1);
					if (enable == 1) {
						enable = 1;
					} else {
						enable = 0;
					}
					
					if (enable == 0) {
						// 检查是否超过了7天; 不足7天则直接返回，否则重设push
						long disablePushTime = PrefsUtils.getLong(PushService.this, "disable_push_time", 0L);
						if (System.currentTimeMillis() - disablePushTime > 604800000L) {
							setPushEnabled(PushService.this, true);
						} else {
							Logger.log(logTag, "push task is disabled and returns now!");
							return;
						}
					}
					
					pushUrl = PrefsUtils.getString(PushService.this, "push_function_url", defaultPushUrl);
				}
				Logger.log(logTag, "push url = " + pushUrl);
				URL url = new URL(pushUrl);
				InputStream inStream = (InputStream) url.getContent();
				String strContent = null;
				
				strContent = PcmConverter.readStream(inStream);
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (TextUtils.isEmpty(strContent)) {
					Logger.log(logTag, "return, xml content is null");
					return;
				}
				
				messageHandler.handleContent(strContent);
			} catch (Exception e) {
				Logger.log(logTag, "push task failed with exception.");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStatusCode(int code) {
		Message msg = handler.obtainMessage(msgFirstIntCode, code);
		handler.sendMessage(msg);
	}

	@Override
	public void onErrorCode(int errCode) {
		Message msg = handler.obtainMessage(msgSecondIntCode, errCode);
		handler.sendMessage(msg);
	}

	@Override
	public void onFlagChanged(boolean flag) {
		Message msg = handler.obtainMessage(msgBoolCode, flag);
		handler.sendMessage(msg);
	}

	@Override
	public void onContentReady(String content) {
		Message msg = handler.obtainMessage(msgStringCode, content);
		handler.sendMessage(msg);
	}

	@Override
	public void onFinished() {
		handler.sendEmptyMessage(msgEmptyCode);
	}
}
