/*
 * Keeps one DuoChargeReceiver registered for the power-connected, power-disconnected, battery-okay
 * and battery-low broadcasts for as long as the service exists, and exposes the receiver's static
 * settings methods to bound clients. onCreate registers the receiver, publishes the service as the
 * shared context and sets the running flag; onDestroy undoes all three. Each bind returns a new
 * ChargeBinder that forwards every call to DuoChargeReceiver, with the service as the context.
 */
package com.soldaren.charge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.soldaren.ringtone.RingtoneService;
import com.soldaren.ringtone.kernel.Logger;

public class DuoChargeService extends Service {
    private static final String TAG = "DuoChargeService";

    /**
     * Set true in onCreate and false in onDestroy, so other code can tell whether the service
     * currently exists.
     */
    public static boolean running = false;
    /**
     * Kept so onDestroy unregisters the exact instance registered in onCreate, and so this
     * receiver's MediaPlayer and Timer persist across broadcasts.
     */
    private DuoChargeReceiver receiver;
    /**
     * Null until onCreate and again after onDestroy; DuoChargeReceiver uses it to launch the video
     * activity.
     */
    private static Context appContext;

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The receiver is registered at runtime, so these broadcasts reach it only between this
     * service's onCreate and onDestroy.
     */
    private void registerChargeReceiver() {
        receiver = new DuoChargeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED); //充电
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED); //未充电
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY); //电量正常
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW); //电量过低

        registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind: ");
        // Each bind call gets a new binder, and each binder holds this service as its context.
        return new ChargeBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate: ");

        registerChargeReceiver();
        // The static reference lets DuoChargeReceiver start the video activity from the service.
        // It is cleared in onDestroy so the destroyed service is not kept reachable.
        appContext = this;
        running = true;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy: ");
        super.onDestroy();

        // The null check stops unregisterReceiver, which throws for a receiver that is not
        // registered, from running a second time.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        appContext = null;
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand: ");
        // Starting the service does nothing beyond logging; all setup happens in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * Each method is pure delegation: it logs, then calls the matching DuoChargeReceiver static
     * method with the stored context. Behavior such as the last-bit-wins lookup and observer
     * notification therefore comes from the receiver.
     */
    public static class ChargeBinder extends RingtoneService.RingtoneServiceStub {
        /**
         * This is the service itself, and every delegated call uses it for preferences.
         */
        private Context context;

        ChargeBinder(Context context) {
            this.context = context;
        }

        @Override
        public void setChargeRingtoneEnable(boolean enable) throws RemoteException {
            Logger.debug(TAG, "setChargeRingtoneEnable: ");
            DuoChargeReceiver.setChargeRingtoneEnable(context, enable);
        }

        @Override
        public boolean isChargeRingtoneEnable() throws RemoteException {
            Logger.debug(TAG, "isChargeRingtoneEnable: ");
            return DuoChargeReceiver.isChargeRingtoneEnable(context);
        }

        @Override
        public void setChargeRingtone(String filePath, String name, int chargeType, boolean isVideo, float aspect) throws RemoteException {
            Logger.debug(TAG, "setChargeRingtone: ");
            DuoChargeReceiver.setChargeRingtone(context, filePath, name, chargeType, isVideo, aspect);
        }

        @Override
        public String getTypeChargeRingName(int chargeType) throws RemoteException {
            Logger.debug(TAG, "getTypeChargeRingName: ");
            return DuoChargeReceiver.getChargeName(context, chargeType);
        }

        @Override
        public boolean isTypeChargeRingEnable(int chargeType) throws RemoteException {
            Logger.debug(TAG, "isTypeChargeRingEnable: ");
            return DuoChargeReceiver.isChargeRingEnable(context, chargeType);
        }

        @Override
        public void setTypeChargeRingEnable(int chargeType, boolean enable) throws RemoteException {
            Logger.debug(TAG, "setTypeChargeRingEnable: ");
            DuoChargeReceiver.setChargeRingEnable(context, chargeType, enable);
        }

        @Override
        public String getTypeChargeRingPath(int chargeType) throws RemoteException {
            Logger.debug(TAG, "getTypeChargeRingPath: ");
            return DuoChargeReceiver.getChargePath(context, chargeType);
        }

        @Override
        public float getTypeVideoAspect(int chargeType) throws RemoteException {
            Logger.debug(TAG, "getTypeVideoAspect: ");
            return DuoChargeReceiver.getVideoAspect(context, chargeType);
        }

        @Override
        public boolean isTypeVideoChargeRing(int chargeType) throws RemoteException {
            Logger.debug(TAG, "isTypeVideoChargeRing: ");
            return DuoChargeReceiver.isVideoChargeRing(context, chargeType);
        }
    }
}
