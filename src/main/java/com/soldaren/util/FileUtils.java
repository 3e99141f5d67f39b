package com.soldaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** File helpers and the app's storage folders. */
public class FileUtils {

    private static String rootDir;

    /** Sets the app's storage root: external files when mounted, else internal files. */
    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        rootDir = root.getAbsolutePath() + File.separator;
    }

    /** The folder of cached and downloaded rings, created when missing. */
    public static String getSongDir() {
        File dir = new File(rootDir, "song");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Writes the text to the file, creating its folder; false when that fails. */
    public static boolean writeString(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file name's extension without the dot, or "" when it has none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    /** The file name with its extension, without the folder. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file name without the folder and without the extension. */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Deletes the file; true when it is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    /** Deletes the file or the folder with everything in it; true when it is gone. */
    public static boolean deletePath(String path) {
        return path != null && deleteTree(new File(path));
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** The path without the file's extension (folder kept). */
    public static String getBasePath(String path) {
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf(File.separatorChar) ? path : path.substring(0, dot);
    }

    /** The folder that holds the file, "" when the path has none. */
    public static String getParentPath(String path) {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    /** Renames (moves) the file; true when it worked. */
    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Copies the file's bytes to the other file, creating its folder; false when that fails. */
    public static boolean copyFile(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Creates the file (and its folder) with the given length in bytes; false when that fails. */
    public static boolean createFile(String path, long length) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bytes to the file, creating its folder; false when that fails. */
    public static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return readFileText(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's text (UTF-8). */
    public static String readFileText(String path) throws IOException {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        }
    }

    /** A video's picture size in pixels, as shown (turned for a rotated video); 0 when unknown. */
    public static class VideoSize {
        public int width;
        public int height;
    }

    public static VideoSize getVideoSize(String path) {
        VideoSize size = new VideoSize();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean turned = rotation == 90 || rotation == 270;
            size.width = turned ? height : width;
            size.height = turned ? width : height;
        } catch (RuntimeException e) {
            // not a readable video: size stays 0 x 0
        } finally {
            releaseRetriever(retriever);
        }
        return size;
    }

    /** Saves the video's first frame as a JPEG at imagePath; false when that fails. */
    public static boolean saveThumbnail(String videoPath, String imagePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            File file = new File(imagePath);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                frame.recycle();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            releaseRetriever(retriever);
        }
    }

    private static int parseMetadata(String value) {
        return value == null ? 0 : DateUtils2.parseInt(value, 0);
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // nothing more to free
        }
    }
}
