/*
 * Runs keyword searches and shows the results in a list or a two-column grid, with paging, a
 * loading view and an empty or error view. setQuery records the keyword and its category; when the
 * fragment is visible it passes the keyword to the adapter's startSearch, and otherwise it keeps
 * it as pending. onUserVisible later applies a pending keyword that differs from the current one.
 * The adapter's search and loadMore callbacks go through searchWithPermission to doSearch, which
 * keeps the running call in searchCall so a new search can cancel it. The results list is shared
 * with the adapter, and its size is the offset sent with each request.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.AppConfig;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.ad.AdTracker;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.umeng.umzid.pro.NewsRequestParams;
import com.umeng.umzid.pro.NewsDeviceInfo;
import com.umeng.umzid.pro.SearchResultAdapter;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.NewsRequests;
import com.soldaren.util.NetworkStateUtil;
import com.umeng.umzid.pro.NewsCallback;
import com.soldaren.util.StringUtils;
import com.umeng.umzid.pro.NewsStrings;
import com.umeng.umzid.pro.NewsCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultFragment extends BaseFragment {

    private static final int REQUEST_CODE_PERMISSION = 0x01;

    private RecyclerView recyclerView;

    private SearchResultAdapter resultAdapter;

    /**
     * Shared with SearchResultAdapter; this class only reads it, using its size as the request
     * offset and to tell whether anything is shown.
     */
    private List<SearchBean.SearchItem> results = new ArrayList<>();

    private View emptyErrorView;

    private View loadingView;

    private String keyword;
    private String keywordCategory;
    /**
     * Latest requested keyword and category, kept even while hidden; onUserVisible copies them
     * into keyword and keywordCategory.
     */
    private String pendingKeyword;
    private String pendingCategory;

    /**
     * The most recent request, kept so a new search can cancel it before starting.
     */
    private NewsCall searchCall;

    /**
     * Set from the search_type argument in getLayoutId, and 0 when that argument is absent; it is
     * passed to both the adapter and the request parameters.
     */
    private int searchType = 0;

    private void hideEmptyErrorView() {
        if (emptyErrorView != null && emptyErrorView.getVisibility() == View.VISIBLE) {
            emptyErrorView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setupResultList() {
        int type = AppConfig.getInstance().getLayoutType();
        resultAdapter = new SearchResultAdapter(searchType, type, getContext(), results, new SearchResultAdapter.Listener() {
            @Override
            public void search(String keyword) {
                // A new search first cancels any running request and tells the adapter its page
                // was cancelled, so results for the old keyword are not added after the new search
                // starts. The keyword here is the callback parameter, which shadows the field.
                if (searchCall != null) {
                    searchCall.cancel();
                    resultAdapter.onPageCancelled();
                }
                showLoadingView();
                searchWithPermission(keyword);
            }

            @Override
            public void loadMore() {
                // Paging uses the keyword field, which is the last keyword applied through
                // setQuery or onUserVisible.
                searchWithPermission(keyword);
            }

            @Override
            public void onItemClick(int position) {
                openSearchResult(position);
            }
        });
        // layout type 0 shows the results in two columns
        if (type == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(resultAdapter);
    }

    private void doSearch(String keyword) {
        hideEmptyErrorView();
        // results.size() is the offset: a first search with an empty list asks from 0, and after
        // 20 items are shown the next page asks from 20.
        searchCall = NewsRequests.get("http://open.snssdk.com/data/stream/search/v1/", NewsRequestParams.getInstance().searchParams(results.size(),
                keyword, searchType), SearchBean.class, new NewsCallback<SearchBean>() {
            @Override
            public void onSuccess(SearchBean searchBean) {
                Logger.debug(tag, "onSuccess: " + searchBean.toString());
                if (!isAdded()) return;
                hideLoadingView();
                if (searchBean.getRet() == 0) {
                    // hasMore is true whenever the page returned at least one item, so paging
                    // stops after the first empty page. If the list is still empty after loading,
                    // the not-found view is shown.
                    resultAdapter.onPageLoaded(searchBean.getData(), searchBean.getData() != null && searchBean.getData().size() != 0);
                    if (results.size() == 0) {
                        showSearchError();
                    }
                } else {
                    showSearchError();
                }
            }

            @Override
            public void onFail() {
                Logger.debug(tag, "onFail: ");
                if (!isAdded()) return;
                hideLoadingView();
                showSearchError();
            }

            @Override
            public void onCancel() {
                Logger.debug(tag, "onCancel: ");
            }
        });
    }

    /**
     * Asks for phone-state and location permissions when phone state is not granted, but searches
     * at once without waiting for the answer.
     */
    private void searchWithPermission(String keyword) {
        Context context = getContext();
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
            }
        }
        doSearch(keyword);
    }

    private void reportSearchClick(String title, String url) {
        AdTracker tracker = AppConfig.getInstance().getAdTracker();
        // Clicks from search are reported with a fixed search label in place of a category name.
        if (tracker != null) tracker.report(title, url, "搜索");
    }

    private void showSearchError() {
        // With results on screen, a failure is a one-second snackbar whose text says either that
        // loading failed or that the network is down, depending on connectivity; with no results,
        // the error view is used instead.
        if (results.size() != 0) {
            String tip;
            if (NetworkStateUtil.isNetworkAvailable()) {
                tip = "数据加载失败，请稍后重试";
            } else {
                tip = "网络异常，请检查您的网络";
            }
            Snackbar snackbar = Snackbar.make(recyclerView, tip, 1000);
            View barBg = snackbar.getView();
            barBg.setBackgroundResource(R.color.news_snake_bar_bg_color);
            snackbar.show();
            return;
        }
        // The error stub is inflated once; tapping it retries with the current keyword and
        // category through setQuery.
        if (emptyErrorView == null) {
            View errorView = ((ViewStub) findView(R.id.search_result_error_layout)).inflate();
            emptyErrorView = errorView.findViewById(R.id.error_layout);
            emptyErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setQuery(keyword, keywordCategory);
                }
            });
        }
        emptyErrorView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) emptyErrorView.findViewById(R.id.error_tip);
        if (NetworkStateUtil.isNetworkAvailable()) {
            // When the network is up, an empty result is shown as no results found for the
            // keyword, asking the user to check it and try again.
            textView.setText("未找到“" + keyword + "”相关搜索，请检查关键字后重试");
        } else {
            textView.setText(R.string.net_error_tip);
        }
    }

    private void showLoadingView() {
        // The loading view is looked up on first use and then reused.
        if (loadingView == null) {
            loadingView = findView(R.id.loading_layout);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void openSearchResult(int position) {
        // Needs a valid index into results. The analytics event is labelled with the keyword
        // category, and the detail screen opens only for an item with a non-blank URL.
        if (position >= 0 && position < results.size()) {
            Map<String, String> params = new HashMap<>();
            params.put("category", keywordCategory);
            MobclickAgent.onEvent(getContext(), "click_category_news", params);
            Logger.debug("click_category_news", "click_category_news, from:" + keywordCategory);
            SearchBean.SearchItem item = results.get(position);
            if (item != null) {
                String url = item.getArticleUrl();
                if (!NewsStrings.isBlank(url)) {
                    reportSearchClick(item.getTitle(), url);
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    intent.putExtra("article_url", url);
                    intent.putExtra("has_video", item.isHasVideo());
                    intent.putExtra("share_url", item.getShareUrl());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // Nothing is searched until a keyword has been set.
        if (!NewsStrings.isBlank(keyword)) {
            setQuery(keyword, keywordCategory);
        }
    }

    @Override
    protected int getLayoutId() {
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("search_type", 0);
        }
        return R.layout.fragment_news_search_result;
    }

    @Override
    protected void onUserVisible() {
        // Takes a pending keyword only when it is non-empty and differs from the current one; the
        // search reruns here only if the page has loaded before.
        if (!StringUtils.isEmpty(pendingKeyword) && !pendingKeyword.equals(keyword)) {
            keyword = pendingKeyword;
            keywordCategory = pendingCategory;
            if (hasLoadedOnce) loadData();
        }
        super.onUserVisible();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.search_result_recycler_view);
        setupResultList();
    }

    /**
     * When visible, this sets both the current and pending values and starts the search through
     * the adapter if it exists. When hidden, only the pending values change, and onUserVisible
     * applies them later.
     */
    public void setQuery(String keyword, String keywordCategory) {
        if (isVisible) {
            this.keywordCategory = keywordCategory;
            pendingCategory = keywordCategory;
            this.keyword = keyword;
            pendingKeyword = keyword;
            if (resultAdapter != null) resultAdapter.startSearch(keyword);
        } else {
            pendingCategory = keywordCategory;
            pendingKeyword = keyword;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is READ_PHONE_STATE; on grant the shared
        // device info is reloaded.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            NewsDeviceInfo.getInstance().reload();
        }
    }
}
