// Stand-in for PullRefreshLayout (com.baoyz.widget, not on Maven Central): pull down to refresh, on the support library's SwipeRefreshLayout.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A layout around one scrolling child: pulling the child down past its top shows a spinner and
 * tells the {@link OnRefreshListener}; {@link #setRefreshing(boolean)} shows or ends the spinner.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /**
     * Told when the user pulls to refresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
