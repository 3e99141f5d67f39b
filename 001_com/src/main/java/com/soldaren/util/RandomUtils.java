package com.soldaren.util;

/** Another name of the storage helper; the work is StoragePaths'. */
public class RandomUtils extends StoragePaths {
}
