/*
 * Shows ringtone search results for one keyword: a list, an ad banner and a row of matching sheets
 * above it, and a footer that switches between a spinner, an end-of-list note and tappable related
 * keywords. While the page is hidden or has no view, search only records the keyword as pending;
 * lazyLoad or onVisible later adopts it and starts the sheet search, the related-keyword request
 * and the ad refresh. Both network requests answer through SearchResultHandler, which calls back
 * into the fragment on the thread that created the handler. Each sheet or keyword reply is dropped
 * unless its keyword still equals the current one. The sheetLoading, sheetsLoaded and
 * keywordLoading flags stop a second request of the same kind from starting while one is pending
 * or done.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.home.FixedListHeadView;
import com.soldaren.ui.home.SheetHeadAdapter;
import com.soldaren.ui.sheet.square.SheetSquareUtil;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SearchAdBanner;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.utils.RingItemClickBinder;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import app.feed.ad.AdResponse;
import com.soldaren.data.list.DataList;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchRingListFragment extends DDListFragment {
    private static final String TAG = "SearchRingListFragment";
    private View headerView;
    private View footerView;
    private TextView loadingText;
    /**
     * Every sheet returned for the current keyword; showSheetPage shows four of them at a time and
     * onRefresh steps through them.
     */
    private List<RingSheetInfo> sheetList = new ArrayList<>();
    /**
     * Rings from the latest sheet reply; openVideo hands this list to the video player and finds
     * the clicked ring in it by reference.
     */
    private List<RingData> ringList = new ArrayList<>();
    /**
     * Keyword whose results are on screen and that replies are checked against; a hidden fragment
     * keeps the old value until onVisible or lazyLoad copies pendingKeyword in.
     */
    private String keyword;
    private String searchSource;
    /**
     * Ring search list given to the base class through setPlayList; its hasMoreData decides
     * whether the related keywords may take over the footer.
     */
    private DataList searchRequest;
    private SearchResultHandler resultHandler;
    /**
     * Keywords from the latest matching reply; null or empty makes the TOTAL footer show the
     * end-of-list text instead of tags, and onRelatedTagClick indexes into it.
     */
    private List<String> relatedKeywords;
    /**
     * Set while a related-keyword request is pending so loadRelatedKeywords starts no other; every
     * reply clears it, even one that failed to parse.
     */
    private boolean keywordLoading = false;
    /**
     * Set once a sheet reply for the current keyword arrives and cleared only in resetSearchState,
     * so no further sheet request is made for that keyword.
     */
    private boolean sheetsLoaded = false;
    private FixedListHeadView fixedHeadView;
    private FrameLayout bannerContainer;
    private SearchAdBanner searchAdBanner;
    private SheetHeadAdapter sheetAdapter;
    private View loadingView;
    private View relatedKeyLayout;
    private TagFlowLayout tagLayout;
    private View loadMoreLayout;
    private RelatedKeyListener relatedKeyListener;
    /**
     * True from the start of a sheet request until its reply, a failure message or a reset clears
     * it; while true, loadSearchSheets only stops the refresh indicator.
     */
    private boolean sheetLoading;

    // 当前歌单所处的页面
    private int pageIndex;
    /**
     * Number of sheets asked for per request; showSheetPage shows only four of them at a time.
     */
    private final int pageSize = 16;
    // 在用户没有在当前fragment 显示的时候，需要首先记录。
    // 当用户重新显示fragment的时候，再重新搜索
    private String pendingKeyword;
    // 是否有新的关键词没有搜索
    private boolean searchPending;
    // 是否已经lazy加载
    private boolean lazyLoaded;

    /**
     * Related-keyword reply, tagged with the keyword it was requested for so a stale reply can be
     * spotted.
     */
    private static class RelatedKeyResult {
        private String keyword;
        private List<String> relatedKeywords;
    }

    /**
     * Sheet search reply passed through the handler; onSearchResult reads only keyword, sheets and
     * rings.
     */
    private static class SheetSearchResult {
        private String keyword;
        private int page;
        private boolean hasMore;
        private List<RingSheetInfo> sheets;
        private List<RingData> rings;
    }

    /**
     * Does nothing before the view exists. RETRIEVE shows the spinner, whose background must be an
     * AnimationDrawable for the cast; RETRIEVE_FAILED hides the load-more row, shows the tag row
     * and sets the error text; TOTAL shows the tags when related keywords are known and the
     * end-of-list text otherwise.
     */
    @Override
    protected void setFooterState(DDListFragment.FooterState state) {
        if (getView() != null && footerView != null) {
            switch (state) {
                case RETRIEVE:
                    footerView.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    relatedKeyLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) loadingView.getBackground()).start();
                    loadingText.setText(R.string.ringlist_retrieving);
                    break;
                case RETRIEVE_FAILED:
                    footerView.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.GONE);
                    relatedKeyLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadingText.setText(R.string.ringlist_retrieve_error);
                    break;
                case INVISIBLE:
                    footerView.setVisibility(View.GONE);
                    break;
                case TOTAL:
                    footerView.setVisibility(View.VISIBLE);
                    if (relatedKeywords == null || relatedKeywords.isEmpty()) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        relatedKeyLayout.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        loadingText.setText("已经到底部啦！");
                    } else {
                        loadMoreLayout.setVisibility(View.GONE);
                        relatedKeyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the related keyword the user taps; without a listener, tag taps are ignored.
     */
    public void setRelatedKeyListener(RelatedKeyListener relatedKeyListener) {
        this.relatedKeyListener = relatedKeyListener;
    }

    /**
     * 开始搜索关键词
     */
    public void search(String keyword, String searchSource) {
        // An empty keyword is ignored and the current results stay.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        // Repeating the current keyword does nothing unless searchPending is set.
        if (keyword.equals(this.keyword)) {
            if (!searchPending) {
                // 不需要重复搜素
                return;
            }
        }

        Logger.debug(TAG, "startSearch: ");
        // Clears the sheet state before the new keyword is stored; when the page is showing, this
        // also refreshes the ad and starts the sheet request for the new keyword.
        resetSearchState(keyword, searchSource);
        searchPending = false;
        // A new ring search list replaces the previous one as the base class's play list.
        searchRequest = new DataList(ListType.LIST_TYPE.list_ring_search, keyword, searchSource,
                DataList.ContentType.ring);
        setPlayList(searchRequest);
        // Visible and already loaded searches now, loaded but hidden waits for onVisible, and not
        // yet loaded waits for lazyLoad; in all three cases pendingKeyword holds the new word.
        if (lazyLoaded) {
            if (getView() != null && visibleToUser) {
                // 当前fragment已准备好且可见
                this.keyword = keyword;
                this.searchSource = searchSource;
                // Making pendingKeyword equal keyword keeps onVisible from starting the same
                // search again.
                pendingKeyword = keyword;
                startRelatedSearch(keyword);
            } else {
                // 记录下关键词，等待fragment可见的时候搜索
                pendingKeyword = keyword;
                this.searchSource = searchSource;
            }
        } else {
            pendingKeyword = keyword;
            this.searchSource = searchSource;
            // 在lazyLoad里，执行搜索
        }
    }

    /**
     * Dropping sheetAdapter makes showSheetPage build a new adapter for the next sheets, and
     * pageIndex returns to zero for both the server request and the local paging. The load only
     * starts here when the page is visible; otherwise onVisible or lazyLoad starts it.
     */
    private void resetSearchState(String keyword, String searchSource) {
        sheetAdapter = null;
        if (fixedHeadView != null) {
            fixedHeadView.setVisibility(View.GONE);
        }
        pageIndex = 0;
        sheetLoading = false;
        sheetsLoaded = false;
        sheetList.clear();
        ringList.clear();
        if (getView() != null && visibleToUser) {
            updateSearchAd();
            loadSearchSheets(keyword, searchSource, pageIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated with the application context and no parent, and its child views
        // are looked up once for setFooterState and the tag handling.
        footerView = LayoutInflater.from(RingDDApp.getAppContext()).inflate(R.layout.layout_search_ring_list_footer, null);
        tagLayout = footerView.findViewById(R.id.tagLayout);
        relatedKeyLayout = footerView.findViewById(R.id.relatedKeyLayout);
        loadMoreLayout = footerView.findViewById(R.id.loadMoreLayout);
        loadingView = footerView.findViewById(R.id.more_data_loading);
        loadingText = footerView.findViewById(R.id.get_more_text);
        // Header and footer are registered before super.onCreateView is called.
        addFooter(footerView);
        initHeaderView();
        addHeader(headerView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the header only once, so a recreated view reuses the same header, banner and sheet
     * row; the banner fills the container's width and wraps its own height.
     */
    private void initHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_search_ring_list, null);
            fixedHeadView = headerView.findViewById(R.id.fixedListHeadView);

            bannerContainer = headerView.findViewById(R.id.bannerContainer);
            searchAdBanner = new SearchAdBanner(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer.addView(searchAdBanner.getBannerView(), lp);
            addHeader(headerView);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing queued messages and nulling the handler makes any later network callback find
        // resultHandler null and do nothing.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The footer starts with the load-more row shown and the related-keyword tags hidden.
        relatedKeyLayout.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        tagLayout.setOnTagClickListener((view1, position, parent) -> onRelatedTagClick(view1, position, parent));
        super.onViewCreated(view, savedInstanceState);
        // The handler exists only from here until onDestroyView, so replies arriving outside that
        // window are discarded.
        resultHandler = new SearchResultHandler(this);
        // The pager may have shown this page before its view existed; its first load runs now.
        lazyLoad();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh fetches nothing new; it moves to the next group of four sheets, and
        // showSheetPage stops the indicator and wraps back to the first group.
        super.onRefresh();
        Context context = getContext();
        if (context != null) {
            pageIndex++;
            showSheetPage(context);
        }
    }

    /**
     * Runs when a sheet request fails; clearing sheetLoading while sheetsLoaded stays false lets a
     * later loadSearchSheets call try again.
     */
    private void finishRefresh() {
        if (getView() != null) {
            ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        }
        sheetLoading = false;
    }

    @Override
    protected void lazyLoad() {
        // The first load happens once, when the view exists and the page is visible, and a pending
        // keyword wins over the current one. lazyLoaded is set even with no keyword, so later
        // calls only reach onVisible.
        if (getView() != null && visibleToUser && !lazyLoaded) {
            Logger.debug(TAG, "lazyLoad: ");
            if (!StringUtils.isEmpty(keyword) || !StringUtils.isEmpty
                    (pendingKeyword)) {
                // 有其中一个不为空
                if (!StringUtils.isEmpty(pendingKeyword)) {
                    keyword = pendingKeyword;
                }
                updateSearchAd();
                startRelatedSearch(keyword);
                loadSearchSheets(keyword, searchSource, pageIndex);
            }
            lazyLoaded = true;
        }
        // onVisible runs on every call; right after a first load keyword equals pendingKeyword, so
        // it starts nothing more.
        super.lazyLoad();
        onVisible();
    }

    /**
     * Catches up on a keyword passed to search while the page was hidden; resetSearchState already
     * cleared the sheet state then, so the sheet request starts from page zero.
     */
    protected void onVisible() {
        if (getView() != null && lazyLoaded) {
            // 当前显示的是这个fragment
            if (pendingKeyword != null && !pendingKeyword.equals
                    (keyword)) {
                // 和当前搜索词不同，则重新开始搜索
                keyword = pendingKeyword;
                startRelatedSearch(keyword);
                // 同时更新搜索广告
                updateSearchAd();
                loadSearchSheets(keyword, searchSource, pageIndex);
            }
        }
    }

    private void onSearchResult(SheetSearchResult result) {
        // Cleared before any check so even a stale or empty reply frees the next request.
        sheetLoading = false;
        if (result == null) {
            return;
        }
        // Replies for an older keyword are discarded, for example a reply for the first word that
        // arrives after the user has searched a second.
        if (StringUtils.isEmpty(result.keyword) || !result.keyword.equals(keyword)) {
            // 关键词不同
            return;
        }
        List<RingSheetInfo> sheets = result.sheets;
        Context context = getContext();
        // Set before the context check, so a current reply counts as loaded even when the fragment
        // has no context.
        sheetsLoaded = true;

        if (context == null){
            return;
        }

        // 有铃声，
        if (result.rings != null && !result.rings.isEmpty()) {
            ringList.clear();
            ringList.addAll(result.rings);
            ((RingListAdapter) getListAdapter()).setItemClickBinder(
                    new RingItemClickBinder(((RingListAdapter) getListAdapter()), ringList,
                    this::openVideo));
            getListAdapter().notifyDataSetChanged();
        }

        // 有歌单
        if (sheets != null && !sheets.isEmpty()) {
            sheetList.clear();
            sheetList.addAll(sheets);
            showSheetPage(context);
        }
    }

    private void loadSearchSheets(final String keyword, String searchSource, final int pageIndex) {
        // A request already running, or a reply already received, for this keyword is not
        // repeated; only the refresh indicator is stopped.
        if (sheetLoading || sheetsLoaded) {
            if (getView() != null) ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
            return;
        }
        // 开始加载歌单
        sheetLoading = true;
        // The callbacks only post to the handler, so all fragment state changes happen on the
        // handler's thread; they are dropped once the handler is null.
        SheetSquareUtil.searchSheetList(keyword, searchSource, pageIndex, pageSize, new SheetSquareUtil.SheetListCallback() {
            @Override
            public void onLoadFailed(String reason) {
                // A failure carries no keyword, so it stops the refresh and clears sheetLoading
                // whichever search it came from.
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(SearchResultHandler.MSG_STOP_REFRESH);
                }
            }

            @Override
            public void onSheetsLoaded(boolean lastPage, List<RingSheetInfo> list) {
                if (resultHandler != null) {
                    Message message = resultHandler.obtainMessage();
                    message.what = SearchResultHandler.MSG_SEARCH_RESULT;
                    SheetSearchResult result = new SheetSearchResult();
                    // The keyword captured by this call, not the field, tags the reply so
                    // onSearchResult can tell whether it is still current.
                    result.keyword = keyword;
                    result.page = pageIndex;
                    result.hasMore = lastPage;
                    result.sheets = list;
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Four or fewer sheets are shown as they are; with more, pageIndex picks a group of four. With
     * 10 sheets, page 0 shows 0 to 3 and page 1 shows 4 to 7; page 2 would end at 12, past the
     * size, so pageIndex resets and sheets 0 to 3 appear again.
     */
    private void showSheetPage(Context context) {
        if (getView() != null) {
            ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        }

        // 每页显示4个歌单，超出范围时回到第一页
        List<RingSheetInfo> list = sheetList;
        if (list.size() > 4) {
            int start = pageIndex * 4;
            int end = start + 4;
            if (end > sheetList.size()) {
                pageIndex = 0;
                end = 4;
                start = 0;
            }
            list = sheetList.subList(start, end);
        }

        if (list != null && !list.isEmpty()) {
            fixedHeadView.setVisibility(View.VISIBLE);
            // The first group creates the adapter and its click handler, which opens the sheet and
            // reports the click with the ringsearch source; later groups only swap the adapter's
            // sheets.
            if (sheetAdapter == null) {
                sheetAdapter = new SheetHeadAdapter(context, list);
                sheetAdapter.setOnSheetClickListener(sheetInfo -> {
                    ListNavigator.openSheet(context, "ringsearch",
                            sheetInfo);
                    StatisticsHelper.reportSheetClick(sheetInfo.getSheetId(),
                            "ringsearch", "");
                });
                fixedHeadView.setAdapter(sheetAdapter);
            } else {
                sheetAdapter.setSheets(list);
            }
        }
    }

    /**
     * Asks the getRelatedQuery API for related words with the keyword URL-encoded and count=6.
     * Only one request runs at a time; startRelatedSearch clears keywordLoading first so an older
     * pending request does not block a new keyword.
     */
    private void loadRelatedKeywords(final String keyword) {
        if (keywordLoading) {
            return;
        }
        keywordLoading = true;
        HttpUtils.requestApi("getRelatedQuery",
                "&word=" + Uri.encode(keyword) + "&count=6", new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.debug(TAG, "loadRelativeKeyword success: " + response);
                        // A message is sent even when parsing fails, then with a null obj, so
                        // onRelatedKeywordsLoaded still clears keywordLoading.
                        if (resultHandler != null) {
                            Message message = resultHandler.obtainMessage();
                            message.what = SearchResultHandler.MSG_RELATED_KEYWORDS;
                            message.obj = null;
                            try {
                                // A reply that is not a JSON array throws here and yields no
                                // result.
                                JSONArray array = new JSONArray(response);
                                List<String> keywords = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    keywords.add(array.getString(i));
                                }
                                RelatedKeyResult result = new RelatedKeyResult();
                                result.keyword = keyword;
                                result.relatedKeywords = keywords;
                                message.obj = result;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            resultHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(String response, String msg) {
                        // An empty message still reaches onRelatedKeywordsLoaded, so the loading
                        // flag is cleared on failure too.
                        if (resultHandler != null) {
                            resultHandler.sendEmptyMessage(SearchResultHandler.MSG_RELATED_KEYWORDS);
                        }
                    }
                });
    }

    /**
     * A reply for another keyword only clears the flag. A matching one fills the tags and, when
     * the ring search has no more data, switches the footer to TOTAL so the tags replace the
     * load-more row.
     */
    private void onRelatedKeywordsLoaded(RelatedKeyResult result) {
        keywordLoading = false;
        if (result == null || result.keyword == null) {
            return;
        }
        if (result.keyword.equals(keyword)) {
            relatedKeywords = result.relatedKeywords;
            showRelatedKeywords(result.relatedKeywords);
            if (searchRequest != null && !searchRequest.hasMoreData()) {
                setFooterState(FooterState.TOTAL);
            }
        }
    }

    /**
     * Old tags are removed first, then each keyword becomes one TextView inflated from the tag
     * item layout.
     */
    private void showRelatedKeywords(List<String> relatedKeywords) {
        tagLayout.removeAllViews();
        tagLayout.setAdapter(new TagAdapter<String>(relatedKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) View.inflate(tagLayout.getContext(), R.layout.item_search_relative_key,
                        null);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * Does nothing while the page is hidden or has no view, so lazyLoad or onVisible must call it
     * again later; otherwise it shows the spinner footer and forgets the old related keywords
     * before asking for new ones.
     */
    private void startRelatedSearch(final String keyword) {
        if (getView() == null || !visibleToUser) {
            // 对当前fragment不可见，或者fragment没有准备好
            return;
        }
        keywordLoading = false;
        setFooterState(FooterState.RETRIEVE);
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
        relatedKeywords = null;
        loadRelatedKeywords(keyword);
    }

    /**
     * Always returns true, so the tap counts as handled; a position outside the list, or a list
     * cleared by a new search, is ignored.
     */
    private boolean onRelatedTagClick(View view, int position, FlowLayout parent) {
        if (relatedKeywords == null || position < 0 || position >= relatedKeywords.size()) {
            return true;
        }
        String key = relatedKeywords.get(position);
        if (relatedKeyListener != null && key != null) {
            relatedKeyListener.onRelatedKeyClick(key);
        }
        return true;
    }

    /**
     * getSearchAdInfo is called once per banner slot, and a slot whose call returns null is
     * hidden; with no search ad data at all, both slots are hidden. Callers run this only when the
     * view exists, so searchAdBanner has been created.
     */
    private void updateSearchAd() {
        if (DataManager.getAdMgr().hasSearchAdData()) {
            AdResponse.AdInfo
                    adBody = DataManager.getAdMgr().getSearchAdInfo();
            if (adBody != null) {
                searchAdBanner.setFirstAd(adBody);
                searchAdBanner.setFirstAdVisible(true);
                Logger.debug(TAG, "显示搜索广告， " + adBody.toString());
            } else {
                Logger.debug(TAG, "没有匹配检索词的搜索广告");
                searchAdBanner.setFirstAdVisible(false);
            }

            adBody = DataManager.getAdMgr().getSearchAdInfo();
            if (adBody != null) {
                searchAdBanner.setSecondAd(adBody);
                searchAdBanner.setSecondAdVisible(true);
                Logger.debug(TAG, "显示搜索广告， " + adBody.toString());
            } else {
                Logger.debug(TAG, "没有匹配检索词的搜索广告");
                searchAdBanner.setSecondAdVisible(false);
            }
        } else {
            //没有数据
            searchAdBanner.setFirstAdVisible(false);
            searchAdBanner.setSecondAdVisible(false);
            Logger.debug(TAG, "检索广告数据尚未获取");
        }
    }


    /**
     * The clicked ring's position is found by reference equality and stays 0 if it is not in
     * ringList. The rings travel through the application object under video_list, while the intent
     * carries only the position and source flags.
     */
    private void openVideo(RingData clickRingData) {
        if (ringList == null || ringList.isEmpty()) {
            return;
        }
        int pos = 0;
        DataList videoList = new DataList(ListType.LIST_TYPE.list_search_small_video,
                keyword, searchSource, DataList.ContentType.small_video);
        Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
        intent.putExtra("from", "search_ring");
        intent.putExtra("from_userpage", false);
        intent.putExtra("load_more", false);
        for (int i = 0; i < ringList.size(); i++) {
            if (ringList.get(i) == clickRingData) {
                pos = i;
                break;
            }
        }
        intent.putExtra("select_pos", pos);
        videoList.addRings(ringList);
        RingDDApp.getInstance().putData("video_list", videoList);
        startActivity(intent);
    }

    /**
     * Callback for a tapped related keyword, set through setRelatedKeyListener.
     */
    public interface RelatedKeyListener {
        void onRelatedKeyClick(String relatedKey);
    }

    // 使用弱引用的handler，避免内存泄露
    private static class SearchResultHandler extends Handler {
        /**
         * Codes for a sheet reply, a sheet failure, and a related-keyword reply with or without a
         * result.
         */
        private static final int MSG_SEARCH_RESULT = 1;
        private static final int MSG_STOP_REFRESH = 2;
        private static final int MSG_RELATED_KEYWORDS = 3;

        /**
         * handleMessage does nothing once the fragment has been collected.
         */
        private final WeakReference<SearchRingListFragment> fragmentRef;

        public SearchResultHandler(SearchRingListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SearchRingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Each code calls one fragment method on the handler's thread, the thread
            // onViewCreated ran on.
            if (msg.what == MSG_SEARCH_RESULT) {
                fragment.onSearchResult((SheetSearchResult) msg.obj);
            } else if (msg.what == MSG_STOP_REFRESH) {
                fragment.finishRefresh();
            } else if (msg.what == MSG_RELATED_KEYWORDS) {
                fragment.onRelatedKeywordsLoaded((msg.obj == null) ? null : (RelatedKeyResult) msg.obj);
            }
        }
    }
}
