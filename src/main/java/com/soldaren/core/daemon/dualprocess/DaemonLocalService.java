package com.soldaren.core.daemon.dualprocess;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldaren.core.daemon.R;

public class DaemonLocalService extends Service {
	
	@Nullable
	private Class getTargetServiceClass() throws ClassNotFoundException {
		return Class.forName(getString(R.string.daemon_target_service_name));
	}
	
	// 目标服务断开时重新启动并绑定
	private class ReconnectServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				Class serviceClass = getTargetServiceClass();
				if (serviceClass == null)
					return;
				startService(new Intent(DaemonLocalService.this, serviceClass));
				bindService(new Intent(DaemonLocalService.this, serviceClass), new ReconnectServiceConnection(),
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Class serviceClass = getTargetServiceClass();
			bindService(new Intent(this, serviceClass), new ReconnectServiceConnection(), Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
