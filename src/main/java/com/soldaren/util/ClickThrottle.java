/*
 * Rate-limits clicks per key string: a key passes when it has not been seen before, or when its
 * last accepted click is at least the interval old. Rejected clicks keep the old timestamp, so
 * with 500 ms, clicks at 0, 300 and 600 ms pass, fail and pass.
 */
package com.soldaren.util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * 防止短时间重复点击，限定同一个key n毫秒内只响应一次点击
 */
public class ClickThrottle {
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<>();
    private static long intervalMillis = 500;

    public static Boolean isAllowed(String path) {
        return isAllowedWithin(path, intervalMillis);
    }

    public static Boolean isAllowedWithin(String path, long ms) {
        int key = path.hashCode();
        long now = System.currentTimeMillis();
        if (lastClickTimes.get(key) != null) {
            if (now - lastClickTimes.get(key) < ms) {
                return false;
            } else {
                lastClickTimes.put(key, now);
            }
        } else {
            lastClickTimes.put(key, now);
        }

        return true;
    }
}
