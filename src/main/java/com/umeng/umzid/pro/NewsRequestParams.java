package com.umeng.umzid.pro;

import android.os.Build;

import com.soldaren.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The news library's request parameters: getInstance() the one instance, feedParams(category)
 * the query of a category's feed, searchParams(offset, keyword, type) the query of one search page. Each query carries the device's description and,
 * when known (NewsDeviceInfo), its id and location.
 */
public class NewsRequestParams {

    /** Results asked for per search page. */
    public static final int PAGE_SIZE = 20;

    private static final NewsRequestParams INSTANCE = new NewsRequestParams();

    public static NewsRequestParams getInstance() {
        return INSTANCE;
    }

    public Map<String, String> feedParams(String category) {
        Map<String, String> params = deviceParams();
        params.put("category", category);
        params.put("count", String.valueOf(PAGE_SIZE));
        return params;
    }

    public Map<String, String> searchParams(int offset, String keyword, int searchType) {
        Map<String, String> params = deviceParams();
        params.put("keyword", keyword);
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(PAGE_SIZE));
        params.put("search_type", String.valueOf(searchType));
        return params;
    }

    private Map<String, String> deviceParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        NewsDeviceInfo device = NewsDeviceInfo.getInstance();
        if (!StringUtils.isEmpty(device.getImei())) {
            params.put("udid", device.getImei());
        }
        if (!StringUtils.isEmpty(device.getLatitude())) {
            params.put("latitude", device.getLatitude());
            params.put("longitude", device.getLongitude());
        }
        return params;
    }
}
