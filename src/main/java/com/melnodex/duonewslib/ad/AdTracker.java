package com.melnodex.duonewslib.ad;

/**
 * Where the news library reports a click on an article (title, url, the page it was on), when the
 * host app sets one in AppConfig.
 */
public interface AdTracker {

    void report(String title, String url, String source);
}
