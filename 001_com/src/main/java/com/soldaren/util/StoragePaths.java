package com.soldaren.util;

import com.soldaren.ringtone.RingDDApp;

import java.io.File;

/** Where the app keeps its files, by number. */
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
}
