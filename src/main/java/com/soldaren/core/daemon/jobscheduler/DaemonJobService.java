package com.soldaren.core.daemon.jobscheduler;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.core.daemon.R;
import com.soldaren.core.daemon.dualprocess.DaemonLocalService;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DaemonJobService extends JobService {
	
	private static final String logTag = "DaemonJobService";
	
	private static final int jobId = 1000;
	
	public static void scheduleJob(@NonNull Context context) {
		final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (null == jobScheduler)
			return;
		
		final JobInfo.Builder jobInfoBuilder =
				new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), DaemonJobService.class.getName()));
		//重启不丢失
		jobInfoBuilder.setPersisted(true);
		jobInfoBuilder.setRequiresDeviceIdle(false);
		jobInfoBuilder.setRequiresCharging(false);
		//在7.0或者更高系统上设置每分钟执行一次
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			jobInfoBuilder.setMinimumLatency(1000 * 60);
		else
			jobInfoBuilder.setPeriodic(1000 * 60);
		//网络连接上
		jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
		jobScheduler.cancel(jobId);
		try {
			Log.d(logTag, "schedule: success or fail - " + jobScheduler.schedule(jobInfoBuilder.build()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "schedule: job scheduler error " + e.getMessage());
		}
		try {
			context.startService(new Intent(context, DaemonJobService.class));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "schedule: start service error " + e.getMessage());
		}
	}
	
	public static void cancelJob(@NonNull Context context) {
		final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (null == jobScheduler)
			return;
		jobScheduler.cancel(jobId);
		try {
			context.stopService(new Intent(context, DaemonJobService.class));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "cancel: stop service error " + e.getMessage());
		}
	}
	
	private boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(10);
		for (ActivityManager.RunningServiceInfo info : infos) {
			if (TextUtils.equals(info.service.getClassName(), serviceName)) {
				return true;
			}
		}
		return false;
	}
	
	private void startTargetService(Class<?> serviceClass) {
		Intent intent = new Intent(this, serviceClass);
		try {
			intent.putExtra("is_foreground_service", false);
			startService(intent);
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.putExtra("is_foreground_service", true);
				startForegroundService(intent);
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate: ");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy: ");
	}
	
	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(logTag, "onStartJob: " + params);
		// reschedule the job
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			scheduleJob(this);
		// 判断相应的服务是否在运行，重启
		String targetServiceName = getString(R.string.daemon_target_service_name);
		try {
			Class targetServiceClass = Class.forName(targetServiceName);
			final boolean isDaemonLocalServiceRunning = isServiceRunning(this, DaemonLocalService.class.getName());
			final boolean isTargetServiceRunning = isServiceRunning(this, targetServiceName);
			if (!isTargetServiceRunning) {
				startTargetService(targetServiceClass);
			}
			if (!isDaemonLocalServiceRunning) {
				startService(new Intent(this, DaemonLocalService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob: " + params);
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
