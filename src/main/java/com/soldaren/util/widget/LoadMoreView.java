package com.soldaren.util.widget;

import android.view.View;

/**
 * The footer of a paged list. It is idle, loading, out of data, or failed; a list asks it to
 * {@link #loadMore()} when the footer comes into view, and it passes that on to its
 * {@link LoadMoreListener} only from idle. LoadingView is the app's footer.
 */
public interface LoadMoreView {
    /** The footer view to put at the end of the list. */
    View getView();

    /** True when a new page may be asked for: not loading, not out of data, not failed. */
    boolean isIdle();

    /** Back to idle, e.g. after a page arrived while more pages remain. */
    void reset();

    /** Shows that the last page failed to load. */
    void showLoadFailed();

    /** Shows that there is no more data. */
    void showNoMore();

    /** Starts loading the next page when idle. */
    void loadMore();

    /** Shows loading without asking the listener for a page. */
    void refresh();

    void setOnLoadMoreListener(LoadMoreListener listener);

    /** A page arrived: back to idle. */
    default void loadComplete() {
        reset();
    }

    /** There are no more pages. */
    default void loadEnd() {
        showNoMore();
    }

    default void loadFailed() {
        showLoadFailed();
    }

    /** Asked for the next page. */
    interface LoadMoreListener {
        void onLoadMore();
    }
}
