package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;

import com.soldaren.util.RingHttpRequest;

/**
 * Addresses of the singing-rooms backend by key: the system's face picture (shown by the
 * room's system messages).
 */
public class UrlConfig {
    public static final String CMD_SYSTEM_FACE = "getsystemface";

    /** The address for {@code key}; null for a key with no address. */
    public static String getUrl(APIKey key) {
        if (key == APIKey.APIKey_GET_FACE_SYSTEM) {
            return RingHttpRequest.getUrlPrefix(CMD_SYSTEM_FACE)
                    + RingHttpRequest.encodeParams(RingHttpRequest.getCommonParams() + "&type=" + CMD_SYSTEM_FACE);
        }
        return null;
    }
}
