package com.soldaren.util;

/** Another name of DeviceUtils; the work is DeviceUtils'. */
public class DeviceUtils2 extends DeviceUtils {
}
