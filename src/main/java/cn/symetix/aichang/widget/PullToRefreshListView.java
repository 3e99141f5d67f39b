package cn.symetix.aichang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView in a pull-to-refresh frame. Its end coming into view counts once per list length
 * while it stays in view (a list that is still growing by pages asks for each next page once
 * per arrival at its end); headers and footers alone are no content.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private int mNotifiedTotal = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = (ListView) view;
                int fixed = list.getHeaderViewsCount() + list.getFooterViewsCount();
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    mNotifiedTotal = -1;
                }
                if (totalItemCount > fixed && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != mNotifiedTotal) {
                    mNotifiedTotal = totalItemCount;
                    onLastItemVisible();
                }
            }
        });
        return listView;
    }
}
