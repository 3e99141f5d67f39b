package com.soldaren.ringtone.phonecall.incallui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Keeps the call screen's video setting for the in-call UI: the video file and its aspect
 * (height / width). Clients send it with transaction 1 carrying the path and then the aspect;
 * the in-call UI reads it back from this service's preferences.
 */
public class VideoDataService extends Service {
    /** Transaction carrying a path string followed by an aspect float; no reply. */
    public static final int TRANSACTION_SET_VIDEO = 1;
    private static final String PREFS = "incallui_video";

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != TRANSACTION_SET_VIDEO) {
                return false;
            }
            // The sender writes the parcel without a header and reads it from the start.
            data.setDataPosition(0);
            String path = data.readString();
            float aspect = data.readFloat();
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("video_path", path)
                    .putFloat("video_aspect", aspect)
                    .apply();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
