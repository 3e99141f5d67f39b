package com.soldaren.core.incallui;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.text.TextUtils;

import com.soldaren.util.DeviceUtils;
import com.umeng.umzid.pro.ExternalCallNotifier;
import com.umeng.umzid.pro.StatusBarNotifier;
import com.umeng.umzid.pro.CallList;
import com.umeng.umzid.pro.ExternalCallList;
import com.umeng.umzid.pro.ContactInfoCache;

public class InCallServiceImpl extends InCallService {
	private static final String logTag = "InCallServiceImpl";

	private boolean hasOverlayOrNotificationPermission() {
		boolean areNotificationsEnabled = NotificationManagerCompat.from(this.getApplicationContext()).areNotificationsEnabled();
		return Settings.canDrawOverlays(this.getApplicationContext()) || areNotificationsEnabled;
	}

	private void tearDown() {
		TraceLog.trace(this, "tearDown");
		InCallServiceRegistry.getInstance().clearInCallService();

		CallManager.getInstance().tearDown();
	}

	@Override
	public IBinder onBind(Intent intent) {
		TraceLog.debug(this, "onBind");
		Context context = getApplicationContext();
		ContactInfoCache contactInfoCache = ContactInfoCache.getInstance(context);
		CallManager.getInstance().setUp(getApplicationContext(),
				CallList.getInstance(),
				new ExternalCallList(),
				AudioRouteManager.getInstance(),
				new StatusBarNotifier(context, contactInfoCache),
				new ExternalCallNotifier(context, contactInfoCache),
				contactInfoCache,
				new CallStateTracker(context, AudioRouteManager.getInstance(), new CallContextAdapter(context))
		);

		CallManager.getInstance().onServiceBind();
		CallManager.getInstance().handleBindIntent(intent);
		InCallServiceRegistry.getInstance().setInCallService(this);
		CallManager.getInstance().setInCallService(this);

		BroadcastEventSender.send(this, "com.android.incallui.EVENT_ON_SERVICE_BIND");
		return super.onBind(intent);
	}

	@Override
	public void onBringToForeground(boolean showDialpad) {
		CallManager.getInstance().onBringToForeground(showDialpad);
	}


	@Override
	public void onCallAdded(Call call) {
		//判断权限
		if (hasOverlayOrNotificationPermission()) {
			CallManager.getInstance().onCallAdded(call);
		} else {
			tearDown();
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onCallAudioStateChanged(CallAudioState audioState) {
		AudioRouteManager.getInstance().onAudioStateChanged(audioState.isMuted(), audioState.getRoute(), audioState.getSupportedRouteMask());
	}

	@Override
	public void onCallRemoved(Call call) {
		CallManager.getInstance().onCallRemoved(call);
		String vendor = DeviceUtils.getSystemProperty("ro.build.version.emui");
		if (!TextUtils.isEmpty(vendor) && vendor.contains("EmotionUI_11")) {
			if (CallList.getInstance().getCurrentCall() == null) {
				InCallActivity activity = CallManager.getInstance().getInCallActivity();
				if (activity != null) {
					activity.finish();
				}
				tearDown();
				Process.killProcess(Process.myPid());
			}
		}
	}

	@Override
	public void onCanAddCallChanged(boolean canAddCall) {
		CallManager.getInstance().onCanAddCallChanged(canAddCall);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BroadcastEventSender.send(this, "com.android.incallui.EVENT_ON_SERVICE_CREATED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastEventSender.send(this, "com.android.incallui.EVENT_ON_SERVICE_DESTROY");
		TraceLog.info(logTag, "onDestroy: ");
	}

	@Override
	public void onSilenceRinger() {
		super.onSilenceRinger();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		TraceLog.info(logTag, "onUnbind: ");
		CallManager.getInstance().onServiceUnbind();
		tearDown();

		BroadcastEventSender.send(this, "com.android.incallui.EVENT_ON_SERVICE_UNBIND");
		return false;
	}
}
