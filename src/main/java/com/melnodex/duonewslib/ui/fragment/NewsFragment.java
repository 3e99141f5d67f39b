/*
 * Shows one category's news feed in a pull-to-refresh list, filling it from a local cache first
 * and then from the network. getLayoutId reads the category key and name from the arguments and
 * creates newsList, which initViews hands to NewsListAdapter. The adapter's refresh and loadMore
 * callbacks both run fetchNews, whose results go back through onPageLoaded, onPageFailed or
 * onPageCancelled. Only first-page responses are cached and stamped with a refresh time, which
 * loadCachedNews uses to judge whether the cache is stale. Ads may be spliced into each loaded
 * page, and the fragment sits in NewsFeedPages from onCreateView to onDestroyView so the host can
 * call refresh.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.AppConfig;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.ad.AdManager;
import com.melnodex.duonewslib.ad.AdTracker;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.bean.NewsBean.NewsArticle;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.umeng.umzid.pro.NewsFeedPage;
import com.umeng.umzid.pro.NewsFeedPages;
import com.umeng.umzid.pro.NewsRequestParams;
import com.umeng.umzid.pro.NewsListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.NewsRequests;
import com.soldaren.util.NetworkStateUtil;
import com.umeng.umzid.pro.NewsCallback;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.umeng.umzid.pro.NewsStrings;
import com.umeng.umzid.pro.NewsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewsFragment extends BaseFragment implements NewsFeedPage {

    private static final String TAG = "NewsFragment";

    private String category;
    /**
     * Analytics and click-report label; it is replaced by the name argument whenever arguments
     * exist, even if that argument is absent.
     */
    private String categoryName = "unknow";

    private FrameLayout errorLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private NewsListAdapter adapter;

    /**
     * Handed to the adapter in initViews and never added to in this class; its size tells whether
     * anything is on screen, which decides between a cache load and a refresh, and between a
     * snackbar and the full error view.
     */
    private List<NewsArticle> newsList;

    private void scrollToTop() {
        if (layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /**
     * Null or empty data never reaches the cache, so a blank response cannot replace the last good
     * feed.
     */
    private void cacheNews(NewsBean news) {
        if (news == null || news.getData() == null || news.getData().isEmpty()) return;
        NewsCache.save(category, news);
    }

    private void fetchNews() {
        NewsRequests.get("http://open.snssdk.com/data/stream/v3/", NewsRequestParams.getInstance().feedParams(category), NewsBean.class, new NewsCallback<NewsBean>() {
            @Override
            public void onSuccess(NewsBean newsBean) {
                // Network callbacks can arrive after the fragment has left its activity; returning
                // early keeps them from touching the adapter or views.
                if (!isAdded()) return;
                if (newsBean != null && newsBean.getRet() == 0) {
                    // The page is copied into a new list so the ads added by insertAds go into the
                    // copy and not into the bean that was just passed to the cache.
                    List<NewsArticle> list = new ArrayList<>();
                    if (newsBean.getData() != null) {
                        list.addAll(newsBean.getData());
                    }
                    // Only a first-page load is cached and timestamped, so the stored feed and its
                    // time always describe the top of the list.
                    if (adapter.getLoadingPage() == 1) {
                        cacheNews(newsBean);
                        PrefsUtils.putLong(RingDDApp.getContext(), category + "_refresh_time", System.currentTimeMillis());
                    }
                    insertAds(list);
                    adapter.onPageLoaded(list, newsBean.isHasMore());
                } else {
                    adapter.onPageFailed();
                    showLoadError();
                }
            }

            @Override
            public void onFail() {
                if (!isAdded()) return;
                adapter.onPageFailed();
                showLoadError();
            }

            @Override
            public void onCancel() {
                // Unlike the other callbacks this checks isDetached rather than isAdded, so the
                // adapter hears about a cancelled page unless the fragment is already detached.
                if (isDetached()) return;
                adapter.onPageCancelled();
            }
        });
    }

    private void loadCachedNews() {
        // With an empty list the cached feed is shown first, and a network refresh follows only
        // when the cache is stale or missing; the return skips the unconditional refresh below.
        // When items are already listed, a refresh starts straight away.
        if (newsList.size() == 0) {
            NewsCache.load(category, new NewsCache.LoadCallback<NewsBean>() {
                @Override
                public void onLoaded(NewsBean newsBean) {
                    if (!isAdded()) return;
                    if (newsBean != null && newsBean.getRet() == 0) {
                        List<NewsArticle> list = newsBean.getData();
                        insertAds(list);
                        adapter.onPageLoaded(list, newsBean.isHasMore());
                        // With no stored time the default of 0 makes the cache count as stale, so
                        // a cached load is always followed by a refresh.
                        long refreshTime = PrefsUtils.getLong(RingDDApp.getContext(), category + "_refresh_time", 0L);
                        // refresh from the network when the cache is older than 30 minutes
                        if (System.currentTimeMillis() - refreshTime > 1800000L && adapter != null) {
                            adapter.startRefresh();
                        }
                    } else {
                        adapter.onPageFailed();
                    }
                }

                @Override
                public void onMissing() {
                    if (!isAdded() || adapter == null) return;
                    adapter.startRefresh();
                }
            });
            return;
        }
        if (adapter != null) adapter.startRefresh();
    }

    /**
     * Puts one ad after every random-th article, where random is 3 to 6 and chosen once per call.
     * With random 3 and six articles, the counter hits 3 at i = 2, an ad goes in at index 3 and i
     * is moved onto it so it is not counted; the counter hits 6 at the sixth article and a second
     * ad is appended at the end. If AdManager returns no ad, or one that is not a NewsArticle,
     * that slot is skipped.
     */
    private void insertAds(List<NewsArticle> dataList) {
        if (!AppConfig.getInstance().isAdEnabled()) return;
        int random = new Random().nextInt(4) + 3;
        Logger.debug(TAG, "insertAdData: " + random);
        if (dataList != null && !dataList.isEmpty()) {
            int index = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (++index % random == 0) {
                    AdData adData = AdManager.getAd();
                    if (adData != null && adData instanceof NewsArticle) {
                        dataList.add(++i, (NewsArticle) adData);
                    }
                }
            }
        }
    }

    private void reportNewsClick(String title, String url) {
        AdTracker tracker = AppConfig.getInstance().getAdTracker();
        if (tracker != null) tracker.report(title, url, categoryName);
    }

    private void showLoadError() {
        // With articles already on screen, a failure is a one-second snackbar that says either
        // that data failed to load or that the network is down, depending on connectivity; the
        // full error view is kept for an empty list.
        if (newsList.size() != 0) {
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
        // The error stub is inflated only once and kept in errorLayout; tapping it starts a
        // refresh and hides it again.
        if (errorLayout == null) {
            View stubView = ((ViewStub) findView(R.id.news_error_layout)).inflate();
            errorLayout = (FrameLayout) stubView.findViewById(R.id.error_layout);
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.startRefresh();
                        errorLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        errorLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) errorLayout.findViewById(R.id.error_tip);
        if (NetworkStateUtil.isNetworkAvailable()) {
            textView.setText(R.string.load_error_tip);
        } else {
            textView.setText(R.string.net_error_tip);
        }
    }

    private void openNewsDetail(int position) {
        // The position must index newsList. An analytics event is sent for any valid position, but
        // the detail screen opens only for an article with a non-blank URL, and the author extras
        // are added only when user info exists.
        if (position >= 0 && position < newsList.size()) {
            Map<String, String> params = new HashMap<>();
            params.put("category", categoryName);
            MobclickAgent.onEvent(getContext(), "click_category_news", params);
            NewsArticle newsArticle = newsList.get(position);
            if (newsArticle != null) {
                String url = newsArticle.getArticleUrl();
                if (!NewsStrings.isBlank(url)) {
                    reportNewsClick(newsArticle.getTitle(), url);
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    intent.putExtra("article_url", url);
                    intent.putExtra("has_video", newsArticle.isHasVideo());
                    intent.putExtra("share_url", newsArticle.getShareUrl());
                    NewsArticle.UserInfo2 info2 = newsArticle.getUserInfo();
                    if (info2 != null) {
                        intent.putExtra("avatar_url", info2.getAvatarUrl());
                        intent.putExtra("name", info2.getName());
                        intent.putExtra("follower_count", info2.getFollowerCount());
                    }
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        loadCachedNews();
    }

    @Override
    protected int getLayoutId() {
        // Arguments come from the pager adapter in DuoNewsFragment. newsList is created here, and
        // both initViews and loadCachedNews rely on it existing.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            categoryName = args.getString("name");
        }
        newsList = new ArrayList<>();
        return R.layout.fragment_news;
    }

    @Override
    protected void initViews() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findView(R.id.news_refresh_layout);

        recyclerView = (RecyclerView) findView(R.id.news_recycler_view);
        adapter = new NewsListAdapter(getContext(), category, newsList, new NewsListAdapter.Listener() {
            @Override
            public void loadMore() {
                fetchNews();
            }

            @Override
            public void onFirstPageShown() {
                scrollToTop();
            }

            @Override
            public void refresh() {
                fetchNews();
            }

            @Override
            public void onItemClick(int position) {
                openNewsDetail(position);
            }
        });
        adapter.setRefreshLayout(refreshLayout);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Joining the shared registry here and leaving it in onDestroyView means host-wide
        // refreshes reach only pages that have a view.
        NewsFeedPages.getInstance().add(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NewsFeedPages.getInstance().remove(this);
    }

    @Override
    public void refresh() {
        // Only a page that is visible, prepared, has loaded once and is not mid-load scrolls to
        // the top and refreshes; any other call is ignored.
        if (isVisible && isPrepared && hasLoadedOnce) {
            if (adapter != null && !adapter.isLoading()) {
                scrollToTop();
                adapter.startRefresh();
            }
        }
    }
}
