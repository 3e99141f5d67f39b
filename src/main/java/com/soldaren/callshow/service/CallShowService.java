/*
 * Runs the call-show background service and keeps it registered with CallShowManager for as long
 * as it lives. onCreate attaches the service to the manager and goes foreground when the feature
 * is enabled. Each onStartCommand may also go foreground on request, forwards the intent to the
 * manager, starts DaemonManager and wakes a charge receiver, then returns START_STICKY.
 * DaemonManager is attached in attachBaseContext and released in onDestroy. The foreground
 * notification is posted on its own channel with sound and vibration turned off.
 */
package com.soldaren.callshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soldaren.callshow.CallShowManager;
import com.soldaren.callshow.R;
import com.soldaren.core.daemon.DaemonManager;

public class CallShowService extends BaseCallService {
    private static final String TAG = "CallShowService";
    private static final String CHANNEL_ID = "call_show_service";
    /**
     * Used as the foreground notification id, as the PendingIntent request code, and by
     * CsInnerService, so all three refer to the same notification slot.
     */
    private static final int NOTIFICATION_ID = 1000;

    @Override
    void log(int priority, String msg) {
        CallShowManager.getInstance().writeLog(priority, msg);
    }

    private Notification buildNotification(@NonNull Context context) {
        // The channel is created again on every build so that CHANNEL_ID exists on API 26+ before
        // startForeground posts to it; creating a channel whose id already exists does not add a
        // second one.
        createNotificationChannel(context);
        String title = context.getString(R.string.callshow_notification_title);
        Intent intent = new Intent();
        String className = context.getString(R.string.callshow_notification_intent_class);
        // Opens the activity whose class name comes from a string resource in this package. The
        // launcher category makes the tap behave like opening the app, and FLAG_UPDATE_CURRENT
        // reuses any existing PendingIntent with this request code.
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String description = context.getString(R.string.callshow_notification_description);
        // A zero vibration pattern and a null sound keep the notification silent on versions
        // before API 26, where channel settings do not apply.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{0L})
                .setSound(null)
                .setContentText(description)
                .setSmallIcon(R.drawable.callshow_app_icon)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Attached before any lifecycle callback runs, so DaemonManager is ready when
        // onStartCommand calls start().
        DaemonManager.getInstance().attach(base);
    }

    private void createNotificationChannel(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions the builder's own sound and vibration
        // settings are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            String name = context.getString(R.string.callshow_notification_title);
            NotificationChannel notificationChannel = new NotificationChannel
                    (CHANNEL_ID,
                            name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: " + CallShowManager.getInstance().isEnabled());
        // The service is attached before going foreground. When the feature is disabled it stays
        // in the background unless a start intent asks for foreground.
        CallShowManager.getInstance().attachService(this);
        if (CallShowManager.getInstance().isEnabled()) {
            promoteToForeground(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Undoes the attachService call made in onCreate.
        CallShowManager.getInstance().detachService();
        DaemonManager.getInstance().release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // The intent is null when the system restarts this sticky service, and then the service
        // does not go foreground here.
        if (intent != null && intent.getBooleanExtra("is_foreground_service",
                false)) {
            promoteToForeground(this);
        }
        CallShowManager.getInstance().handleCommand(intent, flags, startId);
        DaemonManager.getInstance().start(this);
        sendChargeWakeBroadcast();
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void promoteToForeground(@NonNull Service service) {
        // On API levels below 24, startService only queues CsInnerService. Its onStartCommand runs
        // later on the main thread, after the startForeground call below has posted
        // NOTIFICATION_ID.
        if (isBeforeNougat()) {
            service.startService(new Intent(service, CsInnerService.class));
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        } else {
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        }
    }

    private boolean isBeforeNougat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    private void sendChargeWakeBroadcast() {
        Intent intent = new Intent("com.soldaren.ringtone.ACTION_WAKE_CHARGE_SERVICE");
        // The explicit component makes the broadcast go only to that receiver class inside this
        // package.
        intent.setComponent(new ComponentName(getPackageName(),
                "com.soldaren.charge.ChargeWakeReceiver"));
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes foreground under the outer service's NOTIFICATION_ID with an empty Notification. It
     * then calls stopForeground(true), which removes the notification posted under that id, and
     * stops itself.
     */
    public static class CsInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(NOTIFICATION_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
