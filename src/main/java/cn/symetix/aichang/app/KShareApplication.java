package cn.symetix.aichang.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.CommonUtil;
import cn.symetix.aichang.utils.KShareUtil;
import com.soldaren.ringtone.kernel.Logger;

import com.soldaren.ringtone.RingDDApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The singing-rooms module's application object: the hosting app (given by ACContext, else the
 * app's own Application), the module's folders, the live module (the native RTMP library, which
 * is downloaded when the device lacks it) and whether the companion app is installed.
 */
public class KShareApplication {
    private static final String TAG = "KShareApplication";
    /** Where the live module is downloaded from. */
    public static final String LIVE_LIB_URL = "http://downloads.example/download/librtmp_jni.so";
    private static final String LIVE_LIB_NAME = "librtmp_jni.so";

    /** What a download reports, on the main thread. */
    public interface DownloadListener {
        void onStart();

        void onLoading(int progress);

        void onError(String reason);

        void onDownloaded(String path);
    }

    private static KShareApplication sInstance;

    private final Application mApp;
    public boolean isInitData = false;
    private LibDownloadTask mLibTask;

    private KShareApplication(Application app) {
        mApp = app;
    }

    /** Makes the module's application object for {@code app} (a second call replaces it). */
    public static synchronized void createInstance(Application app) {
        sInstance = new KShareApplication(app);
    }

    /**
     * The module's application object; made for the app's own Application when ACContext did not
     * make one. ACException when there is no application yet.
     */
    public static synchronized KShareApplication getInstance() throws ACException {
        if (sInstance == null) {
            Context context = RingDDApp.getContext();
            if (context == null || !(context.getApplicationContext() instanceof Application)) {
                throw new ACException("the singing-rooms module has no application");
            }
            sInstance = new KShareApplication((Application) context.getApplicationContext());
        }
        return sInstance;
    }

    public Application getApp() {
        return mApp;
    }

    /**
     * Readies the module's data: its folders. {@code fromSdk} is true when ACContext starts the
     * module (its host tab does), false when a room screen finds it not yet started.
     */
    public void initData(boolean fromSdk) {
        CommonUtil.getKshareRootPath();
        CommonUtil.getDownloadDir();
        Logger.i(TAG, "initData fromSdk=" + fromSdk);
        isInitData = true;
    }

    /** The file the live module is kept in once downloaded. */
    public static String getLiveLibPath() {
        return CommonUtil.getKshareRootPath() + File.separator + "lib" + File.separator + LIVE_LIB_NAME;
    }

    /** True when the live module is there: loaded with the app, or downloaded. */
    public boolean hasLiveLib() {
        return RtmpClientManager2.isLoaded() || new File(getLiveLibPath()).isFile();
    }

    /**
     * Makes sure the live module is there: when it is, the listener hears onDownloaded at once;
     * else it is downloaded (once at a time) and the listener hears its start, progress and end.
     * A null listener only starts the download.
     */
    public void checkLiveLib(DownloadListener listener) {
        if (hasLiveLib()) {
            if (listener != null) {
                listener.onDownloaded(getLiveLibPath());
            }
            return;
        }
        if (mLibTask != null && mLibTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (listener != null) {
                listener.onStart();
                mLibTask.mListeners.add(listener);
            }
            return;
        }
        mLibTask = new LibDownloadTask(LIVE_LIB_URL, getLiveLibPath(), listener);
        mLibTask.execute();
    }

    /** True when the companion singing app is installed. */
    public boolean hasInstallAc() {
        try {
            mApp.getPackageManager().getPackageInfo(KShareUtil.AC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The room screen is closing: a running live-module download is stopped. */
    public void onDestroy() {
        if (mLibTask != null) {
            mLibTask.cancel(true);
            mLibTask = null;
        }
    }

    /** Downloads a file to a temporary file beside {@code save}, then moves it in place. */
    private static class LibDownloadTask extends AsyncTask<Void, Integer, String> {
        private final String mUrl;
        private final String mSave;
        private final List<DownloadListener> mListeners = new ArrayList<>();

        LibDownloadTask(String url, String save, DownloadListener listener) {
            mUrl = url;
            mSave = save;
            if (listener != null) {
                mListeners.add(listener);
            }
        }

        @Override
        protected void onPreExecute() {
            for (DownloadListener l : mListeners) {
                l.onStart();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            File target = new File(mSave);
            target.getParentFile().mkdirs();
            File tmp = new File(mSave + ".tmp");
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(mUrl).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + c.getResponseCode();
                }
                long length = c.getContentLength();
                long done = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            return "cancelled";
                        }
                        out.write(buffer, 0, count);
                        done += count;
                        if (length > 0) {
                            publishProgress((int) (done * 100 / length));
                        }
                    }
                }
                if (!tmp.renameTo(target)) {
                    return "cannot save " + mSave;
                }
                return null;
            } catch (Exception e) {
                return e.toString();
            } finally {
                tmp.delete();
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            for (DownloadListener l : mListeners) {
                l.onLoading(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Logger.e(TAG, "live module download failed: " + error);
                for (DownloadListener l : mListeners) {
                    l.onError(error);
                }
                return;
            }
            for (DownloadListener l : mListeners) {
                l.onDownloaded(mSave);
            }
        }
    }
}
