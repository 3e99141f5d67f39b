package com.soldaren.util;

import android.content.Context;

import java.io.File;

/** File helpers and the app's storage folders. */
public class FileUtils {

    private static String rootDir;

    /** Sets the app's storage root: external files when mounted, else internal files. */
    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        rootDir = root.getAbsolutePath() + File.separator;
    }

    /** The folder of cached and downloaded rings, created when missing. */
    public static String getSongDir() {
        File dir = new File(rootDir, "song");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
