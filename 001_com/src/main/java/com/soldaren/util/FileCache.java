package com.soldaren.util;

import java.io.File;

/**
 * A value kept in one file of the app's cache folder; a subclass reads and writes it. The file's
 * age says whether it is due for a refresh.
 */
public abstract class FileCache<T> {
    public static final String CACHE_DIR = StoragePaths.getPath(StoragePaths.StorageDir.CACHE);

    protected final String fileName;

    protected FileCache(String fileName) {
        this.fileName = fileName;
    }

    /** True when the file is missing or older than maxAgeMillis. */
    public boolean isExpired(long maxAgeMillis) {
        File file = new File(CACHE_DIR + fileName);
        return !file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeMillis;
    }

    public abstract T readCache();

    public abstract void writeCache(T data);
}
