package cn.symetix.aichang.utils;

import android.os.Environment;

import com.soldaren.ringtone.RingDDApp;

import java.io.File;

/**
 * Folders of the singing-rooms module: its root under the app's external files (the app's own
 * files when there is no external storage).
 */
public class CommonUtil {
    private static final String ROOT = "kshare";

    /** The module's root folder (created on first use). */
    public static String getKshareRootPath() {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = RingDDApp.getContext().getExternalFilesDir(null);
        }
        if (base == null) {
            base = RingDDApp.getContext().getFilesDir();
        }
        File root = new File(base, ROOT);
        root.mkdirs();
        return root.getAbsolutePath();
    }
    /** The module's download folder, with a closing separator (created on first use). */
    public static String getDownloadDir() {
        File dir = new File(getKshareRootPath(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
