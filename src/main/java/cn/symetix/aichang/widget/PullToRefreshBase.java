package cn.symetix.aichang.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull-to-refresh frame of the singing-rooms lists: pulling the content down asks for a fresh
 * first page (onPullDownToRefresh), reaching its end asks for the next one (the last-item listener,
 * or else onPullUpToRefresh). getCurrentMode tells which of the two the running request is.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    /** The kind of the refresh in progress. */
    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH
    }

    /** Both directions of a refresh. */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /** The last item of the content came into view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private Mode mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2 mRefreshListener;
    private OnLastItemVisibleListener mLastItemVisibleListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    /** The content view (a list for PullToRefreshListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    /** Ends the refresh indicator; the mode stays that of the finished refresh. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    /** Called by the subclass when the content's end came into view: starts a pull-up refresh. */
    protected void onLastItemVisible() {
        mCurrentMode = Mode.PULL_UP_TO_REFRESH;
        if (mLastItemVisibleListener != null) {
            mLastItemVisibleListener.onLastItemVisible();
        } else if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh();
        }
    }
}
