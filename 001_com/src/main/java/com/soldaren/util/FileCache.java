package com.soldaren.util;

import java.io.File;
import java.util.Date;

/**
 * A value kept in one file of the app's cache folder: the subclass reads and writes the file
 * (cacheDir + fileName); the file's time tells how old the value is.
 */
public abstract class FileCache<T> {

    protected final String cacheDir = StoragePaths.getPath(StoragePaths.StorageDir.CACHE);
    protected String fileName;

    public void setFilePath(String fileName) {
        this.fileName = fileName;
    }

    /** When the file was last written, or null when there is no file. */
    public Date getCacheTime() {
        File file = new File(cacheDir + fileName);
        return file.isFile() ? new Date(file.lastModified()) : null;
    }

    /** The value in the file, or null when it cannot be read. */
    public abstract T readCache();

    public abstract void writeCache(T data);
}
