package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cloud storage of users' uploads (the "bcs_domain_name" host of the server config): a file
 * goes up by HTTP PUT to the folder of its kind and is then read at the same URL.
 */
public class CloudStorageUtils {

    private static final String TAG = "CloudStorageUtils";
    private static final String BUCKET = "/melnodex-ring-user-upload/";
    private static final int TIMEOUT_MS = 30000;

    /** The kinds of uploaded files, each in its own folder. */
    public enum CloudFileType {
        video("video"),
        audio("video-audio"),
        cover("video-cover"),
        recordRing("record-ring"),
        editRing("edit-ring"),
        ringCover("ring-cover"),
        userHead("user-head"),
        userBkg("user-bkg"),
        sheetCover("sheet-cover");

        final String folder;

        CloudFileType(String folder) {
            this.folder = folder;
        }
    }

    /** Where the uploaded file of that name and kind is read. */
    public static String getUrl(String remoteName, CloudFileType type) {
        return "http://" + ServerConfig.getInstance().getString("bcs_domain_name") + BUCKET + type.folder + "/"
                + HttpUtils.urlEncode(remoteName).replace("+", "%20");
    }

    /** Uploads the local file under remoteName; false when it is missing or the upload fails. Blocks. */
    public static boolean upload(String localPath, String remoteName, CloudFileType type) {
        File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile() || StringUtils.isEmpty(remoteName)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getUrl(remoteName, type)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                Logger.w(TAG, "upload of " + remoteName + " answered " + code);
                return false;
            }
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "upload of " + remoteName + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
