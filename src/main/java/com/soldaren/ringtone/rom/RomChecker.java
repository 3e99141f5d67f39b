package com.soldaren.ringtone.rom;

import com.soldaren.util.DeviceUtils;

/** The ROM checks of the older permission helpers; the work is DeviceUtils'. */
public class RomChecker extends DeviceUtils {

    public static boolean isMiui() {
        return isXiaomi();
    }

    /** A ROM whose own permission manager lists the app's permissions. */
    public static boolean isRomPermissionManaged() {
        return isPermissionManagerRom();
    }
}
