package com.soldaren.core.ringtone;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers of RingtoneSetTask: the extension a download is saved with, and the MIME type,
 * title and length a file is entered into MediaStore with.
 */
final class RingtoneFileUtils {

    private RingtoneFileUtils() {
    }

    static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** 0 for a missing file. */
    static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * From the MIME type if the request has one, else from the url's (or path's) last segment;
     * "mp3" when neither tells.
     */
    static String getExtension(RingtoneRequest request) {
        if (!TextUtils.isEmpty(request.getMimeType())) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(request.getMimeType());
            if (!TextUtils.isEmpty(ext)) {
                return ext;
            }
        }
        String ext = extensionOf(request.getUrl());
        if (TextUtils.isEmpty(ext)) {
            ext = extensionOf(request.getPath());
        }
        return TextUtils.isEmpty(ext) ? "mp3" : ext;
    }

    /** The lower-case extension of a url or path without query or fragment, or "". */
    private static String extensionOf(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        String s = location;
        int cut = s.indexOf('?');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        cut = s.indexOf('#');
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        int slash = s.lastIndexOf('/');
        int dot = s.lastIndexOf('.');
        if (dot <= slash || dot == s.length() - 1) {
            return "";
        }
        return s.substring(dot + 1).toLowerCase();
    }

    /**
     * Fills what the request leaves out before the file goes into MediaStore: the title from the
     * file name, the MIME type from the extension, and the length read from the file.
     */
    static void prepare(RingtoneRequest request) {
        String path = request.getPath();
        if (TextUtils.isEmpty(request.getTitle()) && !TextUtils.isEmpty(path)) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            request.setTitle(dot > 0 ? name.substring(0, dot) : name);
        }
        if (TextUtils.isEmpty(request.getMimeType())) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(path));
            request.setMimeType(TextUtils.isEmpty(type) ? "audio/mpeg" : type);
        }
        if (request.getDuration() <= 0 && fileExists(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    request.setDuration(Long.parseLong(duration));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
