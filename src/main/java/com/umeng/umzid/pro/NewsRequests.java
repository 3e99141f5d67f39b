package com.umeng.umzid.pro;

import com.google.gson.Gson;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.HttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The news library's requests: get = a GET of {@code url} with {@code params}
 * in its query, off the main thread; the JSON answer is parsed into {@code type} and handed to
 * {@code callback} on the main thread (onFail when there is no answer or it does not parse).
 */
public class NewsRequests {

    private static final String TAG = "NewsRequests";

    public static <T> NewsCall get(String url, Map<String, String> params, final Class<T> type, final NewsCallback<T> callback) {
        final String fullUrl = withQuery(url, params);
        final Call call = new Call();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                if (!call.cancelled) {
                    byte[] body = HttpUtils.get(fullUrl);
                    if (body != null) {
                        try {
                            result = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), type);
                        } catch (RuntimeException e) {
                            Logger.debug(TAG, "unreadable answer of " + fullUrl + ": " + e);
                        }
                    }
                }
                final T parsed = result;
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (call.cancelled) {
                            callback.onCancel();
                        } else if (parsed == null) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(parsed);
                        }
                    }
                });
            }
        });
        return call;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(HttpUtils.urlEncode(e.getKey())).append('=')
                    .append(HttpUtils.urlEncode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static class Call implements NewsCall {
        volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
