package com.soldaren.util;

import android.os.Environment;

import com.soldaren.ringtone.RingDDApp;

import java.io.File;

/** Where the app keeps its files, by number, and whether the shared storage can be used. */
public class StoragePaths {

    /** 0: the server config cache. */
    public static String getPath(int which) {
        File dir = RingDDApp.getContext().getFilesDir();
        switch (which) {
            case 0:
                return new File(dir, "server_config.xml").getAbsolutePath();
            default:
                throw new IllegalArgumentException("no storage path " + which);
        }
    }

    /** True when the shared storage is mounted. */
    public static boolean isSdcardExist() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True when the shared storage is mounted writable. */
    public static boolean isSdcardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
