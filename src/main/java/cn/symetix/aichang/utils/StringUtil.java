package cn.symetix.aichang.utils;

import org.json.JSONObject;

/** Text helpers of the singing-rooms module. */
public class StringUtil {

    /**
     * The string member {@code key} of {@code json}; {@code def} when the object is null or the
     * member is missing or JSON null.
     */
    public static String optStringFromJson(JSONObject json, String key, String def) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }
}
