// Stand-in for the Douyin content (DP) SDK (not served): a content widget.
package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

/** A content widget: the page that shows it, and a refresh of its content. */
public interface IDPWidget {
    Fragment getFragment();

    void refresh();
}
