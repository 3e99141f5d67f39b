/*
 * Runs one ringtone request on a background thread: ensures it has a media-store content Uri, lets
 * a subclass apply it, and reports back on the main thread. With no Uri, doInBackground uses the
 * local file at the request path or downloads the url to a derived path, then inserts or updates
 * the matching MediaStore audio row. A RingtoneResult starts as success, is turned false by the
 * first failing step, skips applyRingtone when false, and carries the request's callback and slot
 * to onPostExecute.
 */
package com.soldaren.core.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public abstract class RingtoneSetTask extends AsyncTask<RingtoneRequest, Void, RingtoneSetTask.RingtoneResult> {

    /**
     * Returns true at once when the target exists, so an existing file is never refetched. Writes
     * to path + ".tmp" and renames only after the whole body is copied, so a partial download
     * never appears under the target name.
     */
    private boolean downloadToFile(String url, String path) {
        File targetFile = new File(path);
        if (targetFile.exists()) {
            return true;
        }
        // 先下载为临时文件
        File tmpFile = new File(path + ".tmp");
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL connectUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setRequestMethod("GET");
            // A connect taking over 3000 ms, or a 3000 ms stall while reading, throws, is caught,
            // and yields false.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // Any status other than 200 skips the copy and falls through to return false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                output = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                // 重命名
                return tmpFile.renameTo(targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Also runs after a successful rename, when the temp file is already gone, so it only
            // removes leftovers of a failed or refused transfer.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return false;
    }

    /**
     * Without an explicit path the file goes to <external cache>/ringtone/<title>.<extension>,
     * e.g. .../ringtone/Rain.mp3 for title "Rain" and extension "mp3"; null when there is no
     * external cache dir.
     */
    private String resolveTargetPath(RingtoneRequest request) {
        String fileDirPath;
        if (TextUtils.isEmpty(request.getPath())) {
            File targetDir = request.getContext().getExternalCacheDir();
            if (targetDir != null) {
                String targetDirPath = targetDir.getAbsolutePath() + "/ringtone/";
                String fileExtension = RingtoneFileUtils.getExtension(request);
                fileDirPath = targetDirPath + request.getTitle() + "." + fileExtension;
            } else {
                fileDirPath = null;
            }
        } else {
            fileDirPath = request.getPath();
        }
        // Creates the parent directory so the download's FileOutputStream can open; a path with no
        // "/", or whose only "/" is at index 0, skips this.
        if (fileDirPath != null && fileDirPath.lastIndexOf("/") > 0) {
            String dirPath = fileDirPath.substring(0, fileDirPath.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return fileDirPath;
    }

    /**
     * Returns the content Uri of a row for request.getPath(), reusing a row the query finds and
     * inserting otherwise; null on a missing context, a null audio table, or a failed insert.
     */
    private Uri insertIntoMediaStore(RingtoneRequest request) {
        Context context = request.getContext();
        if (context == null) {
            return null;
        }
        Uri uri = null;
        RingtoneFileUtils.prepare(request);
        // 写入/更新媒体库
        ContentValues cv = new ContentValues();
        // From Android 10 the media store names the file itself (a path is refused); the bytes
        // are copied in after the insert.
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (scoped) {
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(request.getPath()).getName());
            cv.put(MediaStore.MediaColumns.MIME_TYPE, request.getMimeType());
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        } else {
            cv.put(MediaStore.MediaColumns.DATA, request.getPath());
        }
        cv.put(MediaStore.MediaColumns.TITLE, request.getTitle());
        cv.put(MediaStore.MediaColumns.SIZE, RingtoneFileUtils.getFileSize(request.getPath()));
        cv.put(MediaStore.Audio.Media.ARTIST, request.getArtist());
        cv.put(MediaStore.Audio.Media.DURATION, request.getDuration());
        // The row is flagged as ringtone, notification and alarm sound, and not as music.
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
        cv.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio table from the path; a null table ends with null
        // before any query.
        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(request.getPath());
        if (audioUri == null) {
            return null;
        }

        // Before Android 10 the row is matched by its DATA path; from Android 10 by its display
        // name under the Ringtones directory.
        String selection = scoped
                ? MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?"
                : MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = scoped
                ? new String[]{new File(request.getPath()).getName(), Environment.DIRECTORY_RINGTONES + "/"}
                : new String[]{request.getPath()};

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(audioUri, null, selection,
                    selectionArgs, null);
            // The URI of an existing row is audioUri + "/" + _ID.
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.parse(audioUri.toString() + "/" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // An existing row is updated in place with the same selection, so a repeat run
            // refreshes title, size and flags instead of adding a duplicate row.
            if (uri == null) {
                Uri inserted = context.getContentResolver().insert(audioUri, cv);
                if (inserted != null && scoped) {
                    // On Android 10 and later the new row has no content until the file bytes are
                    // copied in; if the copy throws, uri stays null and null is returned.
                    copyInto(context, request.getPath(), inserted);
                }
                uri = inserted;
            } else {
                context.getContentResolver().update(audioUri,
                        cv, selection, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Streams the file in 8 KB chunks into the row; try-with-resources closes both streams, and
     * any IOException reaches the caller.
     */
    private static void copyInto(Context context, String path, Uri uri) throws IOException {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    @Override
    protected RingtoneResult doInBackground(RingtoneRequest... ringtoneRequests) {
        RingtoneResult result = new RingtoneResult();

        // Only the first request is used; a missing one throws rather than producing a failed
        // result, so no callback hears about it.
        if (ringtoneRequests == null || ringtoneRequests.length <= 0 || ringtoneRequests[0] == null) {
            // 参数错误
            throw new IllegalArgumentException("Ringtone request must not be null !");
        }

        RingtoneRequest request = ringtoneRequests[0];
        // Copied before any step can fail, so onPostExecute can still report failure to the
        // request's callback.
        result.callback = request.getCallback();
        result.slot = request.getSlot();

        // Trace for a request with no Uri, no file at path and a url: resolveTargetPath,
        // downloadToFile, setPath(target), insertIntoMediaStore, setUri; any step failing sets
        // success to false and stops the chain.
        if (request.getUri() == null) {
            // Uri 不存在
            boolean hasLocal = RingtoneFileUtils.fileExists(request.getPath());
            if (!hasLocal) {
                // 不存在本地文件，则需要下载保存
                if (!TextUtils.isEmpty(request.getUrl())) {
                    String targetPath = resolveTargetPath(request);
                    if (TextUtils.isEmpty(targetPath)) {
                        // 无可用缓存目录
                        result.success = false;
                    } else {
                        // 下载文件
                        boolean status = downloadToFile(request.getUrl(), targetPath);
                        if (!status) {
                            // 下载失败
                            result.success = false;
                        } else {
                            // 写入扫描缓存
                            request.setPath(targetPath);
                            // insertIntoMediaStore reads request.getPath(), which now points at
                            // the downloaded file.
                            Uri uri = insertIntoMediaStore(request);
                            if (uri == null) {
                                result.success = false;
                            } else {
                                request.setUri(uri);
                            }
                        }
                    }
                } else {
                    // url 为空
                    result.success = false;
                }
            } else {
                // 本地文件存在
                // 写入扫描缓存
                Uri uri = insertIntoMediaStore(request);
                if (uri == null) {
                    result.success = false;
                } else {
                    request.setUri(uri);
                }
            }
        }

        // applyRingtone runs only when every earlier step succeeded, and its return value replaces
        // success.
        if (result.success) {
            result.success = applyRingtone(request, result);
        }

        return result;
    }

    // 设置为铃声
    protected abstract boolean applyRingtone(@android.support.annotation.NonNull RingtoneRequest request, @android.support.annotation.NonNull RingtoneResult result);

    @Override
    protected void onPostExecute(RingtoneResult result) {
        // Runs on the main thread; with no result or no callback nothing is reported.
        if (result == null) {
            return;
        }
        RingtoneSetCallback callback = result.callback;
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.slot, result.resultCode);
        } else {
            callback.onFailure();
        }

        // Detailed callbacks get onDetails after onSuccess or onFailure, whatever the outcome;
        // messages and details stay null unless applyRingtone set them.
        if (callback instanceof DetailedRingtoneSetCallback) {
            ((DetailedRingtoneSetCallback) callback).onDetails(result.messages, result.details);
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to its task; success starts true so only a
     * failing step has to change it.
     */
    final class RingtoneResult {
        private boolean success = true;
        private int slot;
        private int resultCode;
        private RingtoneSetCallback callback;
        private List<String> messages;
        private List<String> details;

        void setMessages(String... messages) {
            if (messages == null) {
                return;
            }
            // Arrays.asList gives a fixed-size list backed by the given array; a null array keeps
            // the previous messages.
            this.messages = Arrays.asList(messages);
        }

        void setSuccess(boolean success) {
            this.success = success;
        }

        void setDetails(List<String> details) {
            this.details = details;
        }

        void setResultCode(int code) {
            this.resultCode = code;
        }
    }
}
