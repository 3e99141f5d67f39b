package com.soldaren.util;

/** Another name of CarrierUtils; the work is CarrierUtils'. */
public class DeviceInfoUtils extends CarrierUtils {
}
