package com.soldaren.util;

import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's requests to its backend: the HTTP transport, and the command forms that screens use
 * (by command name and parameters, through RingHttpRequest). Callbacks run on the main thread.
 */
public class HttpUtils {

    /** Gets the answer's text. */
    public interface HttpCallback extends RingHttpRequest.HttpCallback {
    }

    /** Gets the answer's text. */
    public interface RequestCallback extends RingHttpRequest.HttpCallback {
    }

    /** Succeeds only on {"result":"success"}; otherwise fails with the server's result and msg. */
    public interface ResultCallback extends RingHttpRequest.JsonCallback {
    }

    /** A command for the signed-in user: the answer's text, "" on failure. Blocks. */
    public static String request(String cmd, String params) {
        return RingHttpRequest.requestWithUser(cmd, params);
    }

    public static String requestSync(String cmd, String params) {
        return request(cmd, params);
    }

    /** A command for the signed-in user, answered on the main thread. */
    public static void request(String cmd, String params, RingHttpRequest.ResponseCallback callback) {
        RingHttpRequest.requestWithUserAsync(cmd, params, callback);
    }

    /** Tells the server that the carrier no longer offers the ring rid; the answer is not read. */
    public static void reportRid(int rid) {
        request("reportrid", "&rid=" + rid, (RingHttpRequest.ResponseCallback) null);
    }

    public static void get(String cmd, String params, RingHttpRequest.ResponseCallback callback) {
        request(cmd, params, callback);
    }

    public static void httpGet(String cmd, String params, RingHttpRequest.ResponseCallback callback) {
        request(cmd, params, callback);
    }

    public static void requestApi(String cmd, String params, RingHttpRequest.ResponseCallback callback) {
        request(cmd, params, callback);
    }

    public static void requestAsync(String cmd, String params, RingHttpRequest.ResponseCallback callback) {
        request(cmd, params, callback);
    }

    /** A command with a JSON body: the answer's text, "" on failure. Blocks. */
    public static String request(String cmd, String params, JSONObject body, boolean nocache) {
        return RingHttpRequest.postRequest(cmd, params, body, nocache);
    }

    /** A command with a JSON body, answered on the main thread. */
    public static void post(String cmd, String params, JSONObject body, RingHttpRequest.HttpCallback callback) {
        RingHttpRequest.postAsync(cmd, params, body, callback);
    }

    public static void postJson(String cmd, String params, JSONObject body, RingHttpRequest.HttpCallback callback) {
        post(cmd, params, body, callback);
    }

    /** post, with nocache asking that no cache answer it. */
    public static void post(String cmd, String params, JSONObject body, RingHttpRequest.HttpCallback callback,
                            boolean nocache) {
        RingHttpRequest.postAsync(cmd, params, body, callback, nocache);
    }

    public static void postAsync(String cmd, String params, JSONObject body, RingHttpRequest.HttpCallback callback,
                                 boolean nocache) {
        post(cmd, params, body, callback, nocache);
    }

    /** Reports a user action to the log server. */
    public static void logEvent(String action, String param) {
        RingHttpRequest.logAction(action, param);
    }

    public static void logEvent(String action, String param, String extra) {
        RingHttpRequest.logAction(action, param, extra);
    }

    public static void reportEvent(String action, String param) {
        logEvent(action, param);
    }

    public static void reportEvent(String action, String param, String extra) {
        logEvent(action, param, extra);
    }

    public static String urlEncode(String value) {
        return RingHttpRequest.urlEncode(value);
    }

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_MS = 15000;

    /** GET: the body of a 200 answer, or null on any failure. */
    public static byte[] get(String url) {
        return send(url, null, false);
    }

    /** The same as get, for files and feeds. */
    public static byte[] fetch(String url) {
        return get(url);
    }

    /** POST of a JSON body: the answer's text, or "" on any failure. */
    public static String post(String url, JSONObject content, boolean nocache) {
        byte[] body = content == null ? new byte[0] : content.toString().getBytes(StandardCharsets.UTF_8);
        byte[] ret = send(url, body, nocache);
        return ret == null ? "" : StringUtils.clean(new String(ret, StandardCharsets.UTF_8));
    }

    /** The url with its characters outside ASCII as UTF-8 escapes, as a phone's HTTP client sends them. */
    private static String asciiUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            sb.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return sb.toString();
    }

    private static byte[] send(String url, byte[] postBody, boolean nocache) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (nocache) {
                conn.setUseCaches(false);
                conn.setRequestProperty("Cache-Control", "no-cache");
            }
            if (postBody != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(postBody);
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "http " + conn.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (IOException e) {
            Logger.warn(TAG, "request failed: " + url + ", " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
