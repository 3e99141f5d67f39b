// Stand-in for the Aliyun short-video SDK and its demo modules (not served): the resource downloader and its table of resources.
package com.aliyun.svideo.downloader;

import java.util.HashMap;
import java.util.Map;

/** Keeps the table in memory: one row per task id, a new insert replacing the old row. */
public final class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();
    private final DbController dbController = new DbController();

    private DownloaderManager() {
    }

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    public DbController getDbController() {
        return dbController;
    }

    /** The table of resources. */
    public static final class DbController {
        private final Map<Integer, FileDownloaderModel> rows = new HashMap<>();

        public synchronized void insertDb(FileDownloaderModel model, HashMap<String, String> ext) {
            rows.put(model.getTaskId(), model);
        }
    }
}
