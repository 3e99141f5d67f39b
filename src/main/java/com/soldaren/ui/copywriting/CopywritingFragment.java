/*
 * Shows one ring list in a pull-to-refresh RecyclerView with a load-more footer, a loading overlay
 * and a lazily inflated failure view. getLayoutId reads the list id and builds the DataList, so it
 * must run before initViews, whose adapter, footer and refresh listener all use that DataList.
 * Results come back through dataObserver, registered with ObserverCenter in initViews and removed
 * in onDestroyView, which maps each update code to showContent, showLoadFailed or a toast. The
 * adapter's play observer is registered and unregistered at the same two points.
 */
package com.soldaren.ui.copywriting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.RingListAdapter;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.data.list.DataList;

public class CopywritingFragment extends BaseFragment {

    /**
     * Argument key for the list id; newInstance writes the same key as a literal, so the two must
     * stay equal.
     */
    public static final String ARGUMENT_LIST_ID = "argument_list_id";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreView loadMoreFooter;
    private View loadingView;
    private View loadingFailView;
    private RingListAdapter adapter;
    private DataList dataList;
    private int listId;

    private void initAdapter() {
        adapter = new RingListAdapter(getContext(), dataList);

        loadMoreFooter = new LoadingView(getContext());
        loadMoreFooter.setOnLoadMoreListener(new LoadMoreView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer asks the DataList for more data; the outcome is reported back through
                // dataObserver.
                dataList.retrieveData();
            }
        });
        adapter.setLoadMoreListener(loadMoreFooter);
    }

    private void initDataList() {
        // The list id is passed as a string, so listId 117 becomes "117"; the other arguments are
        // fixed.
        dataList = new DataList(ListType.LIST_TYPE.list_ring_normal, "" + listId, false, "");
    }

    public static CopywritingFragment newInstance(int listId) {
        CopywritingFragment listFragment = new CopywritingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argument_list_id", listId);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    private ListDataObserver dataObserver = new ListDataObserver() {

        @Override
        public void onDataUpdate(DDList prList, int updateType) {

            // Updates for every list reach this observer, so any update whose list id differs from
            // this fragment's, or any update that arrives before the DataList exists, is ignored.
            if (dataList == null || !prList.getListId().equals(dataList.getListId())) {
                return;
            }

            Logger.log(tag, "onDataUpdate in, id:" + dataList.getListId());

            switch (updateType) {
                case 0:
                case 5:
                case 6:
                    Logger.log(tag, "show content now! listid:" + prList.getListId());
                    showContent();
                    break;
                case 1:
                    Logger.log(tag, "show failed now. listid:" + prList.getListId());
                    showLoadFailed();
                    break;
                case 2:
                    Logger.log(tag, "more data ready. notify the adapter to update. listid:" + prList.getListId());
                    Logger.log(tag, "FooterState: set failed onDataUpdate.");
                    showLoadFailed();
                    break;
                // Code 3 ends any pull-to-refresh and switches the footer to its no-more state;
                // the null checks cover updates arriving before initViews or initAdapter has run.
                case 3:
                    ToastUtils.show("已经是最新啦");
                    if (loadMoreFooter != null) {
                        loadMoreFooter.showNoMore();
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Code 4 only stops the refresh spinner and shows a toast; unlike code 1, it
                // leaves the list, the footer and the failure view as they are.
                case 4:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    ToastUtils.show("获取失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        dataList.retrieveData();
    }

    @Override
    protected int getLayoutId() {
        // Defaults to 117 when there are no arguments or no id in them; the DataList is created
        // here so that it exists before initViews wires up the adapter and the refresh listener.
        listId = 117;
        Bundle bundle = getArguments();
        if (bundle != null) {
            listId = bundle.getInt(ARGUMENT_LIST_ID, 117);
        }

        initDataList();
        return R.layout.fragment_copywriting;
    }

    /**
     * 初始化 view
     */
    @Override
    protected void initViews() {
        loadingView = findView(R.id.list_loading_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.bkg_green));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list; the spinner is stopped by showContent, by
                // showLoadFailed or by update codes 3 and 4.
                dataList.reloadData();
            }
        });
        loadingView.setBackgroundColor(Color.WHITE);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(150);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initAdapter();
        recyclerView.setAdapter(adapter);

        // Registering only after the adapter is attached means any update handled by dataObserver
        // finds refreshLayout, loadingView and adapter already set.
        ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        adapter.registerPlayObserver();
    }

    @Override
    public void onDestroyView() {
        ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        adapter.unregisterPlayObserver();
        super.onDestroyView();
    }

    /**
     * Stops the spinner and hides the loading view. With an empty list it shows the full-screen
     * failure view; otherwise it only switches the footer to its failed state, so rows already
     * loaded stay visible.
     */
    private void showLoadFailed() {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        if (dataList.size() == 0) {
            // The ViewStub is inflated once, on the first failure with an empty list; later
            // failures reuse that view and its retry listener.
            if (loadingFailView == null) {
                loadingFailView = ((ViewStub) findView(R.id.loadingFailView)).inflate();
                loadingFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingFailView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        dataList.retrieveData();
                    }
                });
            }
            loadingFailView.setVisibility(View.VISIBLE);
        } else {
            if (loadMoreFooter != null) {
                loadMoreFooter.showLoadFailed();
            }
        }
    }

    /**
     * Clears every loading and failure indicator, sets the footer to no-more or back to normal
     * depending on whether the DataList has more data, then redraws the whole list.
     */
    private void showContent() {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        if (loadingFailView != null) {
            loadingFailView.setVisibility(View.GONE);
        }
        if (!dataList.hasMoreData()) {
            if (loadMoreFooter != null) {
                loadMoreFooter.showNoMore();
            }
        } else {
            if (loadMoreFooter != null) {
                loadMoreFooter.reset();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
