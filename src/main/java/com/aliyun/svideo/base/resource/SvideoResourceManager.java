/*
 * Downloads zipped resource packs by type from a fixed remote base path into a folder under the
 * app's external files directory, unpacks them beside the archive, and reports progress and
 * completion to registered listeners. downloadResource first checks whether the type's folder
 * exists, then starts a DownloadTask on the thread pool and records it in mTaskMap, so a second
 * call for the same type while it runs starts nothing. The task fetches and unzips in the
 * background; its result reaches onDownloadComplete on the main thread. For caption and overlay
 * packs that method writes one database row per paster listed in the unpacked LocalPaster.json,
 * then notifies listeners and drops the task from the map.
 */
package com.aliyun.svideo.base.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.aliyun.jasonparse.JSONSupport;
import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.svideo.base.Form.PasterForm;
import com.aliyun.svideo.base.Form.ResourceForm;
import com.aliyun.svideo.downloader.DownloaderManager;
import com.aliyun.svideo.downloader.FileDownloaderModel;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源下载与管理，单例.
 */
public class SvideoResourceManager {
    private static final String TAG = "SvideoResourceManager";

    /**
     * Tasks in flight, keyed by resource type; an entry lives from the start of a download until
     * onDownloadComplete removes it, and while present it blocks new downloads of that type.
     */
    private final HashMap<String, DownloadTask> mTaskMap = new HashMap<>(5);
    /**
     * Listeners in registration order; registerDownloadListener keeps out duplicates.
     */
    private final List<ResourceDownloadListener> mListeners = new ArrayList<>();


    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialisation guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final SvideoResourceManager instance = new SvideoResourceManager();
    }

    public static SvideoResourceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each type constant is both a folder name under the root and the base name of its archive,
     * e.g. MV gives archive svideo_mv.zip unpacked to folder svideo_mv.
     */
    public static final String CAPTION = "svideo_captions";
    public static final String MV = "svideo_mv";
    public static final String OVERLAY = "svideo_overlay";
    public static final String ANIMATION_FILTER = "animation_filter";
    public static final String COLOR_FILTER = "filter";
    public static final String DIR_NAME = "DuoSvideo";

    /**
     * Cached for the process from the first Context seen; insertCaption and insertOverlay read it
     * directly, so getResourceRootDir must have run first, which downloadResource does before any
     * task can complete.
     */
    private static String SD_DIR = null;

    private String getResourceDir(Context context, String subDir) {
        // No separator is added here because the root path already ends with one.
        return getResourceRootDir(context) + subDir;
    }

    private String getResourceRootDir(Context context) {
        if (SD_DIR == null) {
            SD_DIR = context.getExternalFilesDir("") + File.separator + DIR_NAME + File.separator;
        }

        File aliyunDuoDir = new File(SD_DIR);

        // Checked on every call, not just when the path is first cached, so a deleted root folder
        // is recreated; the mkdirs result is not checked.
        if (!aliyunDuoDir.exists()) {
            aliyunDuoDir.mkdirs();
        }
        return SD_DIR;
    }

    private static final String CDN_PATH = "http://cdn.example/svideo/";

    /**
     * Reads LocalPaster.json from the unpacked caption folder and inserts one downloader database
     * row per listed paster, with shared fields taken from the form and per-paster fields from
     * each entry. A missing folder, unreadable JSON or a null form writes nothing.
     */
    private void insertCaption() {
        File caption = new File(SD_DIR, CAPTION);
        if (caption.exists() && caption.isDirectory()) {
            JSONSupport jsonSupport = new JSONSupportImpl();
            ResourceForm resourceForm = null;
            try {
                resourceForm = jsonSupport.readValue(new File(caption, "LocalPaster.json"), ResourceForm.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (resourceForm != null) {
                List<PasterForm> pasters = resourceForm.getPasterList();
                // A form without a paster list writes no rows.
                if (pasters == null) return;
                for (PasterForm paster : pasters) {
                    FileDownloaderModel model = new FileDownloaderModel();
                    model.setId(resourceForm.getId());
                    // Points at the paster's unpacked subfolder, e.g. paster name "a" gives root +
                    // "svideo_captions/a", with its icon expected at ".../a/icon.png".
                    model.setPath(SD_DIR + CAPTION + File.separator + paster.getName());
                    String icon = model.getPath() + "/" + "icon.png";
                    model.setIcon(icon);
                    model.setDescription("assets");
                    model.setIsnew(resourceForm.getIsNew());
                    model.setName(resourceForm.getName());
                    model.setNameEn(resourceForm.getNameEn());
                    model.setLevel(resourceForm.getLevel());
                    model.setEffectType(6);
                    // Caption rows store the local folder as their url; overlay rows leave url
                    // unset.
                    model.setUrl(model.getPath());
                    model.setSubid(paster.getId());
                    model.setFontid(paster.getFontId());
                    model.setSubicon(icon);
                    model.setSubname(paster.getName());
                    model.setIsunzip(1);
                    // The id comes from the paster id and its local path, so the same paster at
                    // the same path always gets the same task id, which is also stored in the
                    // extra map.
                    model.setTaskId(FileDownloadUtils.generateId(String.valueOf(paster.getId()), model.getPath()));
                    HashMap<String, String> extMap = new HashMap<>();
                    extMap.put("subid", String.valueOf(paster.getId()));
                    extMap.put("task_id", String.valueOf(model.getTaskId()));
                    DownloaderManager.getInstance().getDbController().insertDb(model, extMap);
                }
            }
        }

    }

    /**
     * Same flow as insertCaption for the overlay folder, but rows use effect type 2 instead of 6
     * and get no url.
     */
    private void insertOverlay() {
        File caption = new File(SD_DIR, OVERLAY);
        JSONSupport jsonSupport = new JSONSupportImpl();
        if (caption.exists() && caption.isDirectory()) {
            ResourceForm resourceForm = null;
            try {
                resourceForm = jsonSupport.readValue(new File(caption, "LocalPaster.json"), ResourceForm.class);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (resourceForm != null) {
                List<PasterForm> pasters = resourceForm.getPasterList();
                if (pasters == null) return;
                for (PasterForm paster : pasters) {
                    FileDownloaderModel model = new FileDownloaderModel();
                    model.setId(resourceForm.getId());
                    model.setPath(SD_DIR + OVERLAY + File.separator + paster.getName());
                    String icon = model.getPath() + "/" + "icon.png";
                    model.setIcon(icon);
                    model.setDescription("assets");
                    model.setIsnew(resourceForm.getIsNew());
                    model.setName(resourceForm.getName());
                    model.setNameEn(resourceForm.getNameEn());
                    model.setLevel(resourceForm.getLevel());
                    model.setEffectType(2);
                    model.setSubid(paster.getId());
                    model.setFontid(paster.getFontId());
                    model.setSubicon(icon);
                    model.setSubname(paster.getName());
                    model.setIsunzip(1);
                    model.setTaskId(FileDownloadUtils.generateId(String.valueOf(paster.getId()), model.getPath()));
                    HashMap<String, String> extMap = new HashMap<>();
                    extMap.put("subid", String.valueOf(paster.getId()));
                    extMap.put("task_id", String.valueOf(model.getTaskId()));
                    DownloaderManager.getInstance().getDbController().insertDb(model, extMap);
                }
            }
        }
    }

    /**
     * success stays false when the fetch fails, because doInBackground only sets it after a
     * completed download.
     */
    private static class DownloadResult {
        boolean success;
        String type;
    }

    /**
     * @param type 下载类型
     * @return 是否正常提交开始下载了返回true 如果该资源事先资源已下载则返回false
     */
    public boolean downloadResource(Context context, String type) {

        // An existing folder counts as ready, so nothing is fetched and false tells the caller no
        // download was started.
        boolean prepared = isResourcePrepared(context, type);
        if (prepared) return false;
        // A download already running for this type is reported as started without starting
        // another.
        if (mTaskMap.containsKey(type) && mTaskMap.get(type) != null) return true;

        // E.g. type svideo_mv fetches base path + "svideo_mv.zip" and saves it as root +
        // "svideo_mv.zip".
        String url = CDN_PATH + type + ".zip";
        String dst = getResourceRootDir(context) + type + ".zip";
        DownloadParam downloadParam = new DownloadParam();
        downloadParam.type = type;
        downloadParam.url = url;
        downloadParam.path = dst;
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadParam);
        // When called on the main thread, onPostExecute cannot run before this method returns, so
        // the put always precedes the matching remove.
        mTaskMap.put(type, downloadTask);
        return true;
    }

    /**
     * @param type 资源的类别
     * @return 是否已准备好
     */
    public boolean isResourcePrepared(Context context, String type) {
        // Only existence is checked; unZip deletes the folder when extraction throws, so a failed
        // unpack is not later reported as prepared.
        return (new File(getResourceDir(context, type)).exists());
    }

    private void notifyListener(boolean success, String type) {
        for (ResourceDownloadListener listener : mListeners)
            listener.onDownloadComplete(success, type);
    }

    /**
     * @param type
     * @param progress [0-100]
     */
    private void onDownloadProgressUpdate(String type, int progress) {
        for (ResourceDownloadListener listener : mListeners)
            listener.onDownloadProgressUpdate(type, progress);
    }

    /**
     * Runs on the main thread via onPostExecute. The inserts run whatever success is, but each
     * writes only when its unpacked folder exists.
     */
    private void onDownloadComplete(DownloadResult downloadResult) {
        if (CAPTION.equals(downloadResult.type)) {
            insertCaption();
        } else if (OVERLAY.equals(downloadResult.type)) {
            insertOverlay();
        }
        notifyListener(downloadResult.success, downloadResult.type);
        // Removed last so a later downloadResource for this type can start a fresh task.
        mTaskMap.remove(downloadResult.type);
    }

    /**
     * A listener already present by equals is not added twice, so it is not called twice per
     * event.
     */
    public void registerDownloadListener(ResourceDownloadListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterDownloadListener(ResourceDownloadListener listener) {
        mListeners.remove(listener);
    }

    public interface ResourceDownloadListener {
        void onDownloadComplete(boolean success, String type);

        /**
         * @param type
         * @param progress [0-100]
         */
        void onDownloadProgressUpdate(String type, int progress);
    }

    private static class DownloadParam {
        String type;
        String url;
        String path;
    }

    /**
     * Performs one download-and-unpack per execution; the network and file work runs in
     * doInBackground, while progress and the result are delivered through AsyncTask's main-thread
     * callbacks.
     */
    private class DownloadTask extends AsyncTask<DownloadParam, Integer, DownloadResult> {

        /**
         * Set in doInBackground before any publishProgress call, so onProgressUpdate can tag each
         * progress value with its type.
         */
        private String type;

        private boolean startDownload(String httpUrl, String dst) {
            FileOutputStream os = null;
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                URL url = new URL(httpUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Five-second read and connect timeouts; exceeding either throws into the catch
                // below and the download counts as failed.
                connection.setReadTimeout(5 * 1000);
                connection.setConnectTimeout(5 * 1000);
                is = connection.getInputStream();
                String contentLength = connection.getHeaderField("Content-Length");
                long totalSize = 0;
                try {
                    // A missing or non-numeric header leaves totalSize at 0, so only the initial 0
                    // progress is published.
                    totalSize = Long.parseLong(contentLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "startDownload: " + totalSize);
                os = new FileOutputStream(new File(dst));
                int len;
                byte[] cache = new byte[2048];
                int currentLength = 0;
                long refreshTime = System.currentTimeMillis();
                long currentTime = refreshTime;
                publishProgress(0);
                while ((len = is.read(cache)) != -1) {
                    os.write(cache, 0, len);
                    if (totalSize > 0) {
                        currentLength += len;
                        currentTime = System.currentTimeMillis();
                        // Progress is throttled to at most one update per 300 ms and no final 100
                        // is sent when the loop ends; completion is signalled separately through
                        // onDownloadComplete.
                        if (currentTime - refreshTime >= 300L) {
                            // E.g. 51,200 of 102,400 bytes gives 51200 / 102400.0 × 100 = 50.
                            publishProgress((int) (currentLength / (totalSize * 1f) * 100));
                            refreshTime = currentTime;
                        }
                    }
                }
                os.flush();
                // The finally block still closes both streams before this value is returned.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when an exception was caught, so any failure of connect, read or write
            // yields false.
            return false;
        }

        /**
         * Extracts the archive into its own directory, expecting the pack's type folder to come
         * from the archive's entries. Returns true only when extraction finishes; if the type
         * folder already exists it returns false without extracting.
         */
        private boolean unZip(String zipFile) {
            //解压后文件夹路径
            int dotIndex = zipFile.length() - ".zip".length();
            // Strips ".zip" to get the expected folder, e.g. root + "svideo_mv.zip" gives root +
            // "svideo_mv", while srcDir is the root itself.
            String folderPath = zipFile.substring(0, dotIndex);
            File folder = new File(folderPath);
            if (!folder.exists()) {
                try {
                    String srcDir = zipFile.substring(0, zipFile.lastIndexOf("/"));
                    Log.d(TAG, "unZip: src dir" + srcDir);
                    //进行解压缩
                    unZipFolder(zipFile, srcDir);
                    // The archive is deleted only after a complete extraction; the delete result
                    // is ignored.
                    new File(zipFile).delete();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partly extracted folder so isResourcePrepared keeps reporting
                    // false for this type.
                    deleteDir(folder);
                }

            }
            return false;
        }

        /**
         * Depth-first: children are removed before their parent, since a non-empty directory
         * cannot be deleted.
         */
        private void deleteDir(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
            file.delete();
        }

        /**
         * 采用带有 缓冲区的输入、输出流进行解压缩
         *
         * @param zipFileString 压缩文件的存放路径
         * @param targetDir     压缩结果的目标输出路径
         */
        private void unZipFolder(String zipFileString, String targetDir) throws Exception {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
            try {
                ZipEntry zipEntry;
                String szName = "";
                // The trailing separator keeps a sibling with the same prefix from matching, e.g.
                // "/x/DuoSvideoX/f" does not start with "/x/DuoSvideo/".
                String targetRoot = new File(targetDir).getCanonicalPath() + File.separator;
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();
                    // 跳过解压后会落在目标目录之外的条目
                    if (!new File(targetDir + File.separator + szName).getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        szName = szName.substring(0, szName.length() - 1);
                        File folder = new File(targetDir + File.separator + szName);
                        folder.mkdirs();
                    } else {
                        File file = new File(targetDir + File.separator + szName);
                        // The parent folder must already exist, from an earlier directory entry,
                        // or createNewFile throws and unZip deletes the partial folder.
                        file.createNewFile();
                        // 获取文件的输出流
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            int len;
                            byte[] buffer = new byte[1024];
                            // 读取（字节）字节到缓冲区
                            while ((len = inZip.read(buffer)) != -1) {
                                // 从缓冲区（0）位置写入（字节）字节
                                out.write(buffer, 0, len);
                                // Flushed after every 1024-byte chunk; close in the finally
                                // flushes again and releases the file even if reading throws.
                                out.flush();
                            }
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                inZip.close();
            }
        }

        @Override
        protected DownloadResult doInBackground(DownloadParam... downloadDownloadParams) {
            // Only the first parameter is used; extra ones passed to execute are ignored.
            DownloadParam downloadParam = downloadDownloadParams[0];
            String url = downloadParam.url;
            String dst = downloadParam.path;
            type = downloadParam.type;

            DownloadResult downloadResult = new DownloadResult();
            // Unzipping runs only after a successful download; otherwise the result keeps success
            // false.
            if (startDownload(url, dst))
                downloadResult.success = unZip(dst);
            downloadResult.type = downloadParam.type;
            return downloadResult;
        }

        @Override
        protected void onPostExecute(DownloadResult o) {
            // Runs on the main thread, which is why listeners and mTaskMap are touched here and
            // not in doInBackground.
            onDownloadComplete(o);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes one value, so only values[0] is forwarded.
            onDownloadProgressUpdate(type, values[0]);
        }
    }
}
