package com.umeng.umzid.pro;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.DeviceUtils;

/**
 * The news library's device info for its feed and search requests: getInstance() the one
 * instance, reload() reads the phone's id and last known location again (after the phone and
 * location permissions were granted). Values stay "" while a permission is missing.
 */
public class NewsDeviceInfo {

    private static final NewsDeviceInfo INSTANCE = new NewsDeviceInfo();

    private volatile String imei = "";
    private volatile String latitude = "";
    private volatile String longitude = "";

    public static NewsDeviceInfo getInstance() {
        return INSTANCE;
    }

    public void reload() {
        imei = DeviceUtils.getImei();
        try {
            LocationManager lm = (LocationManager) RingDDApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            if (lm != null) {
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (location == null || l.getTime() > location.getTime())) {
                        location = l;
                    }
                }
            }
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        } catch (SecurityException e) {
            Logger.debug("NewsDeviceInfo", "no location permission");
        }
    }

    public String getImei() {
        return imei;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
