package com.soldaren.util;

import java.io.File;
import java.util.Date;

/**
 * A value kept in one file of the app's cache folder (cacheDir + fileName): the subclass reads and
 * writes the file; the file's time tells how old the value is.
 */
public abstract class FileCache<T> {
    public static final String CACHE_DIR = StoragePaths.getPath(StoragePaths.StorageDir.CACHE);

    protected final String cacheDir = CACHE_DIR;
    protected String fileName;

    /** The app's cache folder, ending in "/". */
    public static String getCacheDir() {
        return CACHE_DIR;
    }

    protected FileCache() {
    }

    protected FileCache(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String fileName) {
        this.fileName = fileName;
    }

    /** When the file was last written, or null when there is no file. */
    public Date getCacheTime() {
        File file = new File(cacheDir + fileName);
        return file.isFile() ? new Date(file.lastModified()) : null;
    }

    /** True when the file is missing or older than maxAgeMillis. */
    public boolean isExpired(long maxAgeMillis) {
        Date time = getCacheTime();
        return time == null || System.currentTimeMillis() - time.getTime() > maxAgeMillis;
    }

    /** The value in the file, or null when it cannot be read. */
    public abstract T readCache();

    public abstract void writeCache(T data);
}
