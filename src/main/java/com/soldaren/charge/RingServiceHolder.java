package com.soldaren.charge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.RingtoneService;
import com.soldaren.ringtone.kernel.Logger;

/**
 * Holds the connection to DuoChargeService. Binding keeps the service, and the charge receiver it
 * registers, alive for this process. When the service runs in another process, getService returns
 * its interface and DuoChargeReceiver's settings calls go there; in the service's own process it
 * returns null and they read and write this process's prefs directly.
 */
public class RingServiceHolder {
    private static final String TAG = "RingServiceHolder";
    private static volatile RingServiceHolder instance;

    private volatile RingtoneService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder from this process is the service itself: using it would loop back into
            // DuoChargeReceiver, so the local prefs are used instead.
            if (binder != null && binder.queryLocalInterface(RingtoneService.RingtoneServiceStub.DESCRIPTOR) == null) {
                service = RingtoneService.RingtoneServiceStub.asInterface(binder);
            }
            Logger.debug(TAG, "onServiceConnected: remote=" + (service != null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected: ");
            // The system binds again when the service restarts.
            service = null;
        }
    };

    private RingServiceHolder() {
        bind(RingDDApp.getContext());
    }

    public static RingServiceHolder getInstance() {
        if (instance == null) {
            synchronized (RingServiceHolder.class) {
                if (instance == null) {
                    instance = new RingServiceHolder();
                }
            }
        }
        return instance;
    }

    private void bind(Context context) {
        if (context == null || bound) {
            return;
        }
        try {
            bound = context.bindService(new Intent(context, DuoChargeService.class), connection,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.logException(e);
        }
    }

    /**
     * The charge settings service of another process, or null when there is none.
     */
    @Nullable
    public RingtoneService getService() {
        return service;
    }
}
