package com.soldaren.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.widget.WebViewActivity;

/**
 * URLs of the app's web pages: the common request parameters added to a page URL, and the
 * page-to-app links ("ddip://ddbb/w2c_&lt;action&gt;?…") that pages use to ask the app for
 * something.
 */
public class UrlUtils {

    private static final String TAG = "UrlUtils";
    private static final String APP_URL_PREFIX = "ddip://";

    /** The page URL with the app's common parameters (user, product, version …) added. */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String params = RingHttpRequest.getCommonParams();
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /** True for a page-to-app link. */
    public static boolean isAppUrl(String url) {
        return url != null && url.startsWith(APP_URL_PREFIX);
    }

    /**
     * Does what a page-to-app link asks: w2c_open_webview opens its "url" parameter in a web
     * view, w2c_close_window closes the page's screen. Other actions are logged and left.
     */
    public static void handleAppUrl(Activity activity, String url) {
        if (activity == null || !isAppUrl(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String action = uri.getLastPathSegment();
        if (action == null) {
            action = uri.getHost();
        }
        if ("w2c_open_webview".equals(action)) {
            String target = uri.getQueryParameter("url");
            if (!StringUtils.isEmpty(target)) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", target);
                activity.startActivity(intent);
            }
        } else if ("w2c_close_window".equals(action)) {
            activity.finish();
        } else {
            Logger.w(TAG, "unhandled app url: " + url);
        }
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String encode(String value) {
        return value == null ? "" : RingHttpRequest.urlEncode(value);
    }
}
