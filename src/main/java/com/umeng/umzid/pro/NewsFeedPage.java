package com.umeng.umzid.pro;

/** A news feed page that NewsFeedPages can ask to refresh (while it is shown). */
public interface NewsFeedPage {

    void refresh();
}
