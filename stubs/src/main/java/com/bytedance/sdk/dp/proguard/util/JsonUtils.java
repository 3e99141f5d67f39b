// Stand-in for the Douyin content (DP) SDK (not served): JSON helpers.
package com.bytedance.sdk.dp.proguard.util;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /** The string at {@code key}, or {@code def} when the object or the key is missing. */
    public static String getString(JSONObject json, String key, String def) {
        return json == null ? def : json.optString(key, def);
    }
}
