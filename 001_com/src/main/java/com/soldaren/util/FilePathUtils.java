package com.soldaren.util;

/** Another name of StoragePaths; the work is StoragePaths'. */
public class FilePathUtils extends StoragePaths {
}
