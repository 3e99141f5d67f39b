package com.soldaren.core.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.soldaren.core.daemon.dualprocess.DaemonLocalService;
import com.soldaren.core.daemon.jobscheduler.DaemonJobService;
import com.soldaren.core.daemon.onepx.OnePixelActivity;

/**
 * Keeps the service named by R.string.daemon_target_service_name alive: a job that starts it
 * again, a second service bound to it, and a one-pixel screen while the screen is off.
 */
public class DaemonManager {
    private static final DaemonManager INSTANCE = new DaemonManager();
    private Context context;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                context.startActivity(new Intent(context, OnePixelActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                context.sendBroadcast(new Intent(OnePixelActivity.ACTION_FINISH_ACTIVITY)
                        .setPackage(context.getPackageName()));
            }
        }
    };

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    /** Watches the screen from {@code base}'s process. */
    public void attach(Context base) {
        if (context != null) {
            return;
        }
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, filter);
    }

    /** Schedules the job and starts the second service. */
    public void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DaemonJobService.scheduleJob(context);
        }
        context.startService(new Intent(context, DaemonLocalService.class));
    }

    public void release() {
        if (context != null) {
            context.unregisterReceiver(screenReceiver);
            context = null;
        }
    }
}
