package com.soldaren.util;

/** Another name of FileUtils; the work is FileUtils'. */
public class FileUtils2 extends FileUtils {
}
