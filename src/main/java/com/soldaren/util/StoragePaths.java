package com.soldaren.util;

import android.content.Context;
import android.os.Environment;

import com.soldaren.ringtone.RingDDApp;

import java.io.File;

/** Where the app keeps its files, by number, and whether the shared storage can be used. */
public class StoragePaths {

    /** The folders that the older code names: the cache, the shared storage root, recordings. */
    public enum StorageDir {
        CACHE,
        SDCARD,
        RECORDINGS
    }

    /**
     * 0: the server config cache; 6: the play history list (XML); 10: the marker folders for
     * other apps (as getDirectory(10)).
     */
    public static String getPath(int which) {
        File dir = RingDDApp.getContext().getFilesDir();
        switch (which) {
            case 0:
                return new File(dir, "server_config.xml").getAbsolutePath();
            case 6:
                return new File(dir, "play_history_ring.xml").getAbsolutePath();
            case 10:
                return getDirectory(10);
            default:
                throw new IllegalArgumentException("no storage path " + which);
        }
    }

    /**
     * The app's folders by number, each made when missing and given with a trailing separator:
     * 2 temporary files, 3 recordings, 6 pictures, 9 the ring cache, 10 marker folders for other
     * apps, 11 the video cache, 12 audio taken out of videos, 15 rings made
     * in the ring maker, 16 rings set as the phone's rings,
     * 17 call-show and live-wallpaper videos, 18 wallpapers.
     */
    public static String getDirectory(int which) {
        String name;
        switch (which) {
            case 2:
                name = "temp";
                break;
            case 3:
                name = "record";
                break;
            case 6:
                name = "picture";
                break;
            case 9:
                return FileUtils.getSongDir();
            case 10:
                name = "app";
                break;
            case 11:
                name = "video";
                break;
            case 12:
                name = "audio";
                break;
            case 15:
                name = "makering";
                break;
            case 16:
                name = "ringtone";
                break;
            case 17:
                name = "callshow";
                break;
            case 18:
                name = "wallpaper";
                break;
            default:
                throw new IllegalArgumentException("no storage folder " + which);
        }
        Context context = RingDDApp.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The folder of a StorageDir, with a trailing separator; the cache and recordings folders are made when missing. */
    public static String getPath(StorageDir dir) {
        Context context = RingDDApp.getContext();
        switch (dir) {
            case CACHE: {
                File cache = context.getExternalCacheDir();
                if (cache == null) {
                    cache = context.getCacheDir();
                }
                cache.mkdirs();
                return cache.getAbsolutePath() + File.separator;
            }
            case SDCARD:
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            case RECORDINGS:
            default:
                return getDirectory(3);
        }
    }

    public static String getDir(int which) {
        return getDirectory(which);
    }

    public static String getDirPath(int which) {
        return getDirectory(which);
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
