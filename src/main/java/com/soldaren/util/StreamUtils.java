package com.soldaren.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a stream to its end. */
public class StreamUtils {

    /** The stream's bytes as UTF-8 text. */
    public static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /** Everything left in the stream; the stream stays open. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
