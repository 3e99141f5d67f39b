package com.soldaren.util;

/** Another name of DeviceUtils; the work is DeviceUtils'. */
public class DeviceUtil extends DeviceUtils {
}
