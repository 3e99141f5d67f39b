package cn.symetix.aichang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the singing-rooms module. */
public class FileUtils {

    /**
     * Copies the stream into the file at {@code path} (appending when {@code append}, else
     * replacing it) and closes the stream; the folder is made when missing.
     */
    public static void streamToFile(String path, InputStream in, boolean append) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
