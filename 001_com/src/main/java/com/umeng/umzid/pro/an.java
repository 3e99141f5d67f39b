package com.umeng.umzid.pro;

/** A news feed page that bn can ask to refresh (while it is shown). */
public interface an {

    void refresh();
}
