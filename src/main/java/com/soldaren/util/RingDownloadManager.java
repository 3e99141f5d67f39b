package com.soldaren.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.listener.RingCacheListener;
import com.soldaren.player.PlayerService;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ring file cache of the player. getCacheData finds a ring's file in the song folder
 * (FileUtils.getSongDir(), named rid.format) or starts fetching it over HTTP on a worker thread,
 * telling the RingCacheListeners how far it got, so the player can start once enough has arrived.
 * One ring is fetched at a time for playing; a fetch that is stopped or fails keeps its part for a
 * later resume. An index file in the song folder records how much of each file is there.
 * addDownload saves a ring's file for the user.
 */
public class RingDownloadManager {
    private static final String TAG = "RingDownloadManager";

    /** No connection, the server refused the file, or the file arrived cut short. */
    public static final int ERROR_NETWORK = -1;
    /** The ring has no address for its audio in that format. */
    public static final int ERROR_NO_URL = -2;
    /** The file could not be written (PlayerService shows this code as storage full). */
    public static final int ERROR_NO_SPACE = -12;

    // A fetch stopped because another ring is fetched now (not an error).
    private static final int STOPPED = 1;

    private static final String INDEX_FILE = "cache_index.properties";
    private static final int TIMEOUT_MS = 15000;
    private static final int PROGRESS_STEP_BYTES = 16 * 1024;

    private static RingDownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<RingCacheListener> listeners = new CopyOnWriteArrayList<>();
    // "rid.format" -> "downSize,totalSize"; a file is complete when both are equal and above 0.
    private final Properties index = new Properties();
    private boolean indexLoaded;
    private final Map<String, Download> downloads = new HashMap<>();
    // The last failed fetch of each rid, kept for markFailed.
    private final Map<Integer, RingCacheData> failed = new HashMap<>();
    private volatile PlayerService playerService;

    public static synchronized RingDownloadManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new RingDownloadManager(app != null ? app : context);
        }
        return instance;
    }

    private RingDownloadManager(Context context) {
        this.context = context;
    }

    public void addListener(RingCacheListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The player service whose current ring clearCache keeps. */
    public void attach(PlayerService service) {
        this.playerService = service;
    }

    /**
     * The cache record of the ring in the format asked for, or in the other of aac/mp3 when the
     * ring has no address for it (the record's format says which). A complete file has downSize ==
     * totalSize; otherwise the fetch is started (after the caller's current main-thread work, so the
     * caller holds the record before the first callback) and totalSize is -1 until it is known.
     */
    public RingCacheData getCacheData(RingData ring, String format) {
        Source source = chooseSource(ring, format);
        int rid = ring.getRid();
        RingCacheData cache = new RingCacheData(ring.name, ring.artist, rid, 0, -1, source.bitrate,
                source.format, source.url);
        cache.cid = ring.cid;
        cache.hasmedia = ring.hasmedia;
        cache.ctcid = ring.ctcid;
        cache.cthasmedia = ring.cthasmedia;
        cache.cucid = ring.cucid;
        cache.cuurl = ring.cuurl;
        cache.setHighAACURL(ring.getHighAACURL());
        cache.setHighAACBitrate(ring.getHighAACBitrate());
        cache.setLowAACURL(ring.getLowAACURL());
        cache.setLowAACBitrate(ring.getLowAACBitrate());
        cache.setMp3URL(ring.getMp3URL());
        cache.setMp3Bitrate(ring.getMp3Bitrate());
        cache.setPath(RingCacheData.oldGetSongPath(rid, source.format));

        String key = key(rid, source.format);
        File file = new File(cache.getSongPath());
        synchronized (this) {
            long[] record = readRecord(key);
            if (record != null && record[1] > 0 && record[0] == record[1] && file.length() == record[1]) {
                cache.downSize = (int) record[1];
                cache.totalSize = (int) record[1];
                return cache;
            }
            // One ring is fetched for playing at a time; the others stop and keep their part.
            for (Download other : downloads.values()) {
                other.cancelled = !other.key.equals(key);
            }
            Download running = downloads.get(key);
            if (running != null) {
                // Still fetching (or stopping, in which case it goes on from where it stopped).
                return running.snapshot();
            }
            int offset = 0;
            if (record != null && record[0] > 0 && file.length() == record[0]) {
                offset = (int) record[0];
                cache.totalSize = (int) record[1];
            } else if (file.exists() && !file.delete()) {
                Logger.warn(TAG, "cannot delete stale " + file);
            }
            cache.downSize = offset;
            final Download download = new Download(key, copy(cache), offset);
            downloads.put(key, download);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    download.startThread();
                }
            });
        }
        return cache;
    }

    /** The complete cached file of the ring with this rid, in any format, or null. */
    public RingCacheData getRingCacheData(int rid) {
        synchronized (this) {
            loadIndex();
            String prefix = rid + ".";
            for (String key : index.stringPropertyNames()) {
                if (!key.startsWith(prefix)) {
                    continue;
                }
                long[] record = readRecord(key);
                String format = key.substring(prefix.length());
                String path = RingCacheData.oldGetSongPath(rid, format);
                if (record != null && record[1] > 0 && record[0] == record[1] && new File(path).length() == record[1]) {
                    RingCacheData cache = new RingCacheData("", "", rid, (int) record[1], (int) record[1], 0, format, "");
                    cache.setPath(path);
                    return cache;
                }
            }
        }
        return null;
    }

    /**
     * Stores how much of the ring's file is in the cache, when the file on disk has that size.
     * reason is the caller's message code; every code stores the record the same way.
     */
    public void updateCache(RingCacheData cache, int reason) {
        if (cache == null || cache.format == null) {
            return;
        }
        File file = new File(RingCacheData.oldGetSongPath(cache.rid, cache.format));
        synchronized (this) {
            if (file.length() == cache.downSize && cache.downSize > 0) {
                writeRecord(key(cache.rid, cache.format), cache.downSize, cache.totalSize);
                saveIndex();
            }
        }
    }

    /**
     * Keeps the part of a failed fetch of this rid (downSize bytes) so that the next getCacheData
     * resumes it instead of starting over.
     */
    public void markFailed(int downSize, int rid) {
        RingCacheData cache;
        synchronized (this) {
            cache = failed.remove(rid);
        }
        if (cache != null && cache.downSize == downSize) {
            updateCache(cache, 0);
        }
    }

    /**
     * Deletes the cached ring files, except the one the attached player service is playing. Can
     * run on any thread.
     */
    public void clearCache() {
        String keep = null;
        PlayerService service = playerService;
        if (service != null && service.getCurrentCache() != null) {
            keep = service.getCurrentCache().getSongPath();
        }
        synchronized (this) {
            loadIndex();
            for (Download download : downloads.values()) {
                if (!download.path.equals(keep)) {
                    download.cancelled = true;
                }
            }
            File[] files = new File(FileUtils.getSongDir()).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.getName().equals(INDEX_FILE)
                            && !file.getAbsolutePath().equals(keep) && !file.delete()) {
                        Logger.warn(TAG, "cannot delete " + file);
                    }
                }
            }
            String keepName = keep == null ? null : new File(keep).getName();
            for (String key : index.stringPropertyNames()) {
                if (!key.equals(keepName)) {
                    index.remove(key);
                }
            }
            failed.clear();
            saveIndex();
        }
    }

    /** Stops every fetch and forgets the listeners and the service (the service is ending). */
    public void release() {
        synchronized (this) {
            for (Download download : downloads.values()) {
                download.cancelled = true;
            }
            failed.clear();
        }
        listeners.clear();
        playerService = null;
    }

    public boolean addDownload(RingData ring) {
        return addDownload(context, ring);
    }

    /**
     * Saves the ring's audio for the user in the app's Ringtones folder, as "name_rid.format", on a
     * worker thread: copied from the ring's local file or a complete cached file, else fetched
     * (mp3 preferred). False when the ring has nothing to fetch or the folder cannot be made; a
     * later failure is shown as a toast. When saved, the ring's localPath is the saved file.
     */
    public boolean addDownload(Context ctx, final RingData ring) {
        if (ring == null) {
            return false;
        }
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        if (dir == null) {
            dir = new File(ctx.getFilesDir(), Environment.DIRECTORY_RINGTONES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.error(TAG, "cannot make " + dir);
            return false;
        }

        File source = null;
        String format;
        String url = "";
        if (!StringUtils.isEmpty(ring.localPath) && new File(ring.localPath).isFile()) {
            source = new File(ring.localPath);
            format = FileUtils.getExtension(ring.localPath);
        } else {
            Source remote = chooseSource(ring, "mp3");
            format = remote.format;
            url = remote.url;
            RingCacheData cached = getRingCacheData(ring.getRid());
            if (cached != null) {
                source = new File(cached.getSongPath());
                format = cached.format;
            } else if (StringUtils.isEmpty(url)) {
                Logger.warn(TAG, "nothing to download for ring " + ring.rid);
                return false;
            }
        }

        String name = (ring.name == null ? "" : ring.name).replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        final File target = new File(dir, (name.isEmpty() ? "ring" : name) + "_" + ring.rid
                + (format.isEmpty() ? "" : "." + format));
        if (source != null && source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return true; // already saved there
        }
        final File from = source;
        final String fromUrl = url;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = from != null ? FileUtils.copyFile(from, target) : fetchFile(fromUrl, target);
                if (saved) {
                    ring.localPath = target.getAbsolutePath();
                    Logger.info(TAG, "ring saved: " + target);
                } else {
                    if (target.exists() && !target.delete()) {
                        Logger.warn(TAG, "cannot delete " + target);
                    }
                    ToastUtils.show("下载失败");
                }
            }
        });
        return true;
    }

    private static boolean fetchFile(String url, File to) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "fetch " + url + ": HTTP " + conn.getResponseCode());
                return false;
            }
            long length = conn.getContentLengthLong();
            long written = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            return written > 0 && (length < 0 || written == length);
        } catch (IOException e) {
            Logger.error(TAG, "fetch " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Where a ring's audio comes from in one format. */
    private static class Source {
        final String format;
        final String url;
        final int bitrate;

        Source(String format, String url, int bitrate) {
            this.format = format;
            this.url = url == null ? "" : url;
            this.bitrate = bitrate;
        }
    }

    /**
     * The ring's address in the format asked for (wav, aac or mp3), else in the other of aac and
     * mp3; an empty address when it has none.
     */
    private static Source chooseSource(RingData ring, String format) {
        String fmt = format == null ? "" : format.toLowerCase();
        if (fmt.equals("wav") && !StringUtils.isEmpty(ring.ctWavUrl)) {
            return new Source("wav", ring.ctWavUrl, 0);
        }
        Source aac = aacSource(ring);
        Source mp3 = mp3Source(ring);
        if (fmt.equals("aac")) {
            return aac != null ? aac : (mp3 != null ? mp3 : new Source("aac", "", 0));
        }
        return mp3 != null ? mp3 : (aac != null ? aac : new Source(fmt.isEmpty() ? "mp3" : fmt, "", 0));
    }

    private static Source aacSource(RingData ring) {
        if (!StringUtils.isEmpty(ring.getHighAACURL()) && ring.getHighAACBitrate() > 0) {
            return new Source("aac", ring.getPlayHighAACUrl(), ring.getHighAACBitrate());
        }
        if (!StringUtils.isEmpty(ring.getLowAACURL()) && ring.getLowAACBitrate() > 0) {
            return new Source("aac", ring.getPlayLowAACURL(), ring.getLowAACBitrate());
        }
        // A ring may carry a full aac address to play directly instead of a relative one.
        if (StringUtils.isEmpty(ring.getHighAACURL()) && !StringUtils.isEmpty(ring.getPlayHighAACUrl())) {
            return new Source("aac", ring.getPlayHighAACUrl(), 0);
        }
        return null;
    }

    private static Source mp3Source(RingData ring) {
        if (ring.hasMP3Url()) {
            return new Source("mp3", ring.getPlayMp3Url(), ring.getMp3Bitrate());
        }
        if (!StringUtils.isEmpty(ring.cuurl)) {
            return new Source("mp3", ring.cuurl, 0);
        }
        return null;
    }

    /** One fetch of a ring file into the song folder; state is guarded by itself. */
    private class Download implements Runnable {
        final String key;
        final String path;
        final RingCacheData state;
        final int offset;
        volatile boolean cancelled;

        Download(String key, RingCacheData state, int offset) {
            this.key = key;
            this.path = state.getSongPath();
            this.state = state;
            this.offset = offset;
        }

        RingCacheData snapshot() {
            synchronized (state) {
                return copy(state);
            }
        }

        void startThread() {
            new Thread(this, "ring cache " + key).start();
        }

        @Override
        public void run() {
            int code = fetch();
            RingCacheData last = snapshot();
            Download restart = null;
            synchronized (RingDownloadManager.this) {
                if (downloads.get(key) == this) {
                    downloads.remove(key);
                }
                boolean partKept = last.downSize > 0 && new File(path).length() == last.downSize;
                if (code == 0) {
                    writeRecord(key, last.downSize, last.totalSize);
                    saveIndex();
                } else if (code == STOPPED) {
                    // Stopped for another ring: keep the part for a later resume.
                    if (partKept) {
                        writeRecord(key, last.downSize, last.totalSize);
                        saveIndex();
                    }
                    if (!cancelled) {
                        // Asked for again while it was stopping: go on from where it stopped.
                        restart = new Download(key, last, partKept ? last.downSize : 0);
                        downloads.put(key, restart);
                    }
                } else {
                    failed.put(last.rid, last);
                }
            }
            if (restart != null) {
                restart.startThread();
                return;
            }
            if (code == STOPPED || cancelled) {
                return;
            }
            if (code == 0) {
                for (RingCacheListener listener : listeners) {
                    listener.onDownloadFinish(copy(last));
                }
                for (RingCacheListener listener : listeners) {
                    listener.onCacheUpdate(copy(last));
                }
            } else {
                Logger.warn(TAG, "fetch " + key + " failed, code " + code);
                for (RingCacheListener listener : listeners) {
                    listener.onDownloadError(copy(last), code);
                }
            }
        }

        /** 0 when the whole file arrived, STOPPED when it was cancelled, else an ERROR_* code. */
        private int fetch() {
            if (StringUtils.isEmpty(state.url)) {
                return ERROR_NO_URL;
            }
            HttpURLConnection conn = null;
            try {
                if (cancelled) {
                    return STOPPED;
                }
                conn = (HttpURLConnection) new URL(state.url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int status = conn.getResponseCode();
                boolean append = offset > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                if (status != HttpURLConnection.HTTP_OK && !append) {
                    Logger.warn(TAG, state.url + ": HTTP " + status);
                    return ERROR_NETWORK;
                }
                long length = conn.getContentLengthLong();
                int start = append ? offset : 0;
                synchronized (state) {
                    state.downSize = start;
                    state.totalSize = length < 0 ? -1 : (int) (start + length);
                }
                notifyStart();

                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                int reported = start;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return STOPPED;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            Logger.error(TAG, "write " + path + " failed: " + e);
                            return ERROR_NO_SPACE;
                        }
                        int down;
                        synchronized (state) {
                            state.downSize += n;
                            down = state.downSize;
                        }
                        if (down - reported >= PROGRESS_STEP_BYTES) {
                            reported = down;
                            notifyProgress();
                        }
                    }
                }
                synchronized (state) {
                    if (state.totalSize >= 0 && state.downSize < state.totalSize) {
                        Logger.warn(TAG, state.url + " ended at " + state.downSize + " of " + state.totalSize);
                        return ERROR_NETWORK;
                    }
                    state.totalSize = state.downSize;
                }
                if (state.totalSize == 0) {
                    return ERROR_NETWORK;
                }
                notifyProgress();
                return 0;
            } catch (IOException e) {
                Logger.warn(TAG, "fetch " + state.url + " failed: " + e);
                return ERROR_NETWORK;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void notifyStart() {
            for (RingCacheListener listener : listeners) {
                listener.onDownloadStart(snapshot());
            }
        }

        private void notifyProgress() {
            for (RingCacheListener listener : listeners) {
                listener.onDownloadProgress(snapshot());
            }
        }
    }

    private static String key(int rid, String format) {
        return rid + "." + format;
    }

    private static RingCacheData copy(RingCacheData from) {
        RingCacheData to = new RingCacheData(from.name, from.artist, from.rid, from.downSize,
                from.totalSize, from.bitrate, from.format, from.url);
        to.cid = from.cid;
        to.hasmedia = from.hasmedia;
        to.ctcid = from.ctcid;
        to.cthasmedia = from.cthasmedia;
        to.cucid = from.cucid;
        to.cuurl = from.cuurl;
        to.setHighAACURL(from.getHighAACURL());
        to.setHighAACBitrate(from.getHighAACBitrate());
        to.setLowAACURL(from.getLowAACURL());
        to.setLowAACBitrate(from.getLowAACBitrate());
        to.setMp3URL(from.getMp3URL());
        to.setMp3Bitrate(from.getMp3Bitrate());
        to.setPath(from.getSongPath());
        return to;
    }

    // The index methods below run with this object's monitor held.

    /** {downSize, totalSize} of the key, or null when the index has none. */
    private long[] readRecord(String key) {
        loadIndex();
        String value = index.getProperty(key);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
        } catch (RuntimeException e) {
            index.remove(key);
            return null;
        }
    }

    private void writeRecord(String key, long downSize, long totalSize) {
        loadIndex();
        index.setProperty(key, downSize + "," + totalSize);
    }

    private void loadIndex() {
        if (indexLoaded) {
            return;
        }
        indexLoaded = true;
        File file = new File(FileUtils.getSongDir(), INDEX_FILE);
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            index.load(in);
        } catch (IOException e) {
            Logger.warn(TAG, "cannot read " + file + ": " + e);
        }
    }

    private void saveIndex() {
        File file = new File(FileUtils.getSongDir(), INDEX_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            index.store(out, "ring cache: rid.format = downloaded,total bytes");
        } catch (IOException e) {
            Logger.warn(TAG, "cannot write " + file + ": " + e);
        }
    }
}
