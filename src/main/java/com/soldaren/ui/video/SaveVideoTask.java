package com.soldaren.ui.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Saves a video to the phone's album: downloads it (reusing the copy the wallpaper folder may
 * already have) and copies it into the album's app folder, where the gallery shows it.
 */
class SaveVideoTask {
    private static final String ALBUM_FOLDER = "RingVideo";

    /** The steps of a save; called on the main thread. */
    interface Listener {
        void start();

        /** Downloaded share, 0..1. */
        void onProgress(float progress);

        void completed();

        void onFailed();
    }

    private final WeakReference<Activity> activityRef;
    private Listener listener;
    private BaseDownloadTask task;

    SaveVideoTask(Activity activity, Listener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    /** Saves the video {@code rid} found at {@code url}. */
    void save(int rid, String url) {
        if (url == null || url.isEmpty()) {
            fail();
            return;
        }
        if (listener != null) {
            listener.start();
        }
        final String path = StoragePaths.getDir(17) + DeviceUtils.md5(url) + ".mp4";
        if (FileUtils.fileExists(path)) {
            copyToAlbum(rid, path);
            return;
        }
        if (task != null) {
            task.pause();
        }
        task = FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(100)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                        if (listener != null && totalBytes > 0) {
                            listener.onProgress(soFarBytes / (float) totalBytes);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask t) {
                        copyToAlbum(rid, path);
                    }

                    @Override
                    protected void error(BaseDownloadTask t, Throwable e) {
                        fail();
                    }
                });
        task.start();
    }

    private void fail() {
        ToastUtils.show("保存失败");
        if (listener != null) {
            listener.onFailed();
        }
    }

    private void copyToAlbum(int rid, String path) {
        new CopyTask(this, rid).execute(path);
    }

    /** Copies off the main thread; true when the album has the video. */
    private static class CopyTask extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<SaveVideoTask> ownerRef;
        private final int rid;

        CopyTask(SaveVideoTask owner, int rid) {
            this.ownerRef = new WeakReference<>(owner);
            this.rid = rid;
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            SaveVideoTask owner = ownerRef.get();
            Activity activity = owner == null ? null : owner.activityRef.get();
            if (activity == null) {
                return false;
            }
            String name = "video_" + rid + ".mp4";
            try (InputStream in = new FileInputStream(paths[0])) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = activity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + ALBUM_FOLDER);
                    Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        return false;
                    }
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        return out != null && copy(in, out);
                    }
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ALBUM_FOLDER);
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File target = new File(dir, name);
                try (OutputStream out = new java.io.FileOutputStream(target)) {
                    if (!copy(in, out)) {
                        return false;
                    }
                }
                MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()},
                        new String[]{"video/mp4"}, null);
                return true;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }

        private static boolean copy(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            SaveVideoTask owner = ownerRef.get();
            if (owner == null || owner.listener == null) {
                return;
            }
            if (saved) {
                ToastUtils.show("已保存到相册");
                owner.listener.completed();
            } else {
                owner.fail();
            }
        }
    }

    /** The screen is closing: a download in progress stops and nothing is reported. */
    void release() {
        if (task != null) {
            task.pause();
            task = null;
        }
        listener = null;
    }
}
