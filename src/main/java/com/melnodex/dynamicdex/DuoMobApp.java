package com.melnodex.dynamicdex;

import android.app.Application;

import com.soldaren.ringtone.RingDDApp;

/**
 * The host application of the DuoMob ad loader: its private folders hold the unpacked ad jar
 * ("duo_jar") and the GDT plugin files ("e_qq_com_plugin"), and its assets the bundled jar.
 */
public enum DuoMobApp {
    Ins;

    /** The app this loader runs in. */
    public Application getApp() {
        return RingDDApp.getInstance();
    }
}
