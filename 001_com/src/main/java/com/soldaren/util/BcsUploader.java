package com.soldaren.util;

/** Another name of CloudStorageUtils; the work is CloudStorageUtils'. */
public class BcsUploader extends CloudStorageUtils {
}
