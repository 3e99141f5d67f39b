package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.bean.NewsBean.NewsArticle;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.fragment.DuoNewsFragment;
import com.melnodex.duonewslib.widget.LoadingWebView;
import com.soldaren.ringtone.R;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.util.PrefsUtils;
import com.umeng.umzid.pro.NewsListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news library's feeds, search and articles against the stand-in server's news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /** DuoNewsFragment shown by a host activity, the way a host app shows it. */
    private AppCompatActivity openNews() throws InterruptedException {
        if (host != null) {
            host.pause().stop().destroy();
        }
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DuoNewsFragment news = new DuoNewsFragment();
        news.setUserVisibleHint(true);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        step(100);
        return host.get();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 4000);
    }

    /** The feed list of category tab i. */
    private static RecyclerView feed(AppCompatActivity news, int i) {
        ViewPager pager = news.findViewById(R.id.duo_news_view_pager);
        pager.setCurrentItem(i, false);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
        return page.findViewById(R.id.news_recycler_view);
    }

    /** The texts of a list once they hold the given text (or after 10 s). */
    private static List<String> shown(View list, String expected) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int n = 0; n < 100 && !shown.contains(expected); n++) {
            step(100);
            layout(list);
            shown.clear();
            texts(list, shown);
        }
        return shown;
    }

    @Test
    public void categoryTabsShowTheirFeedsAndAnArticleOpensInTheDetailPage() throws Exception {
        AppCompatActivity news = openNews();
        ViewPager pager = news.findViewById(R.id.duo_news_view_pager);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        // every category, the newest first
        List<String> all = shown(feed(news, 0), "木琴与钢琴的音色对比");
        assertEquals(all.toString(), "木琴与钢琴的音色对比", all.get(0));
        assertTrue(all.toString(), all.containsAll(Arrays.asList("城市夜跑路线推荐", "海边日出延时摄影", "没有更多了")));
        // the 科技 tab: its own articles only
        assertEquals("科技", pager.getAdapter().getPageTitle(3));
        RecyclerView tech = feed(news, 3);
        List<String> techShown = shown(tech, "如何给联系人设置专属铃声");
        assertTrue(techShown.toString(), techShown.contains("手机铃声的音量为何忽大忽小"));
        assertFalse(techShown.toString(), techShown.contains("城市夜跑路线推荐"));
        // an article opens in the detail page
        tech.getChildAt(0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("数码前线", next.getStringExtra("name"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        LoadingWebView web = detail.findViewById(R.id.news_detail_web);
        assertEquals("http://open.snssdk.com/a/50007/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.news_detail_share).getVisibility());
    }

    private static long refreshTime() {
        return PrefsUtils.getLong(RuntimeEnvironment.getApplication(), "video_refresh_time", 0L);
    }

    @Test
    public void aFeedLoadedWithinHalfAnHourComesFromTheCacheAnOlderOneIsFetchedAgain() throws Exception {
        shown(feed(openNews(), 2), "三分钟学会木琴小曲");
        long loaded = refreshTime();
        assertTrue(loaded > 0);
        // opened again: the cached page shows and the feed is not asked for
        Thread.sleep(20);
        List<String> again = shown(feed(openNews(), 2), "三分钟学会木琴小曲");
        assertTrue(again.toString(), again.contains("三分钟学会木琴小曲"));
        step(500);
        assertEquals(loaded, refreshTime());
        // loaded 31 minutes ago: the cached page shows and the feed is asked for again
        long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        PrefsUtils.putLong(RuntimeEnvironment.getApplication(), "video_refresh_time", old);
        shown(feed(openNews(), 2), "三分钟学会木琴小曲");
        for (int n = 0; n < 100 && refreshTime() == old; n++) {
            step(100);
        }
        assertTrue(refreshTime() > loaded);
    }

    @Test
    public void aFeedPageLeftBeforeItsCacheAnswersAsksForNoFeed() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DuoNewsFragment news = new DuoNewsFragment();
        news.setUserVisibleHint(true);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        // the tabs' pages are made and the shown one reads its cache; the news are left before it answers
        layout(host.get().getWindow().getDecorView());
        host.get().getSupportFragmentManager().beginTransaction().remove(news).commitNow();
        for (int n = 0; n < 20; n++) {
            step(100);
        }
        assertEquals(0L, PrefsUtils.getLong(RuntimeEnvironment.getApplication(), "__all___refresh_time", 0L));
    }

    @Test
    public void aFeedThatCannotBeLoadedShowsTheErrorTip() throws Exception {
        // a network that takes no connection: the feed's request fails
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        List<String> shown;
        try {
            AppCompatActivity news = openNews();
            shown = shown(feed(news, 0).getRootView(), "数据加载失败，点击重试");
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertTrue(shown.toString(), shown.contains("数据加载失败，点击重试"));
    }

    /** The result list of the last videoTab search. */
    private static RecyclerView results;

    /** The search page's 视频 tab (the news search) once a keyword was searched. */
    private static List<String> videoTab(String keyword, String expected) throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        step(100);
        ((TextView) search.findViewById(R.id.search_input)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        ViewPager pager = search.findViewById(R.id.vp_search_result);
        int last = pager.getAdapter().getCount() - 1;
        assertEquals("视频", pager.getAdapter().getPageTitle(last));
        step(100);
        layout(search.getWindow().getDecorView());
        pager.setCurrentItem(last, false);
        step(100);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, last)).getView();
        results = page.findViewById(R.id.search_result_recycler_view);
        return shown(page, expected);
    }

    @Test
    public void searchPagesVideoTabFindsMatchingVideos() throws Exception {
        List<String> shown = videoTab("木琴", "木琴与钢琴的音色对比");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("木琴与钢琴的音色对比", "三分钟学会木琴小曲")));
        // a result opens in the detail page
        results.getChildAt(0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://open.snssdk.com/a/50008/", next.getStringExtra("article_url"));
        assertTrue(next.getBooleanExtra("has_video", false));
    }

    @Test
    public void videoTabFindsNoArticleWithoutVideo() throws Exception {
        // "铃声" is only in articles without a video
        List<String> shown = videoTab("铃声", "未找到“铃声”相关搜索，请检查关键字后重试");
        assertTrue(shown.toString(), shown.contains("未找到“铃声”相关搜索，请检查关键字后重试"));
        assertFalse(shown.toString(), shown.contains("如何给联系人设置专属铃声"));
    }

    @Test
    public void hotWordClickSearchesItInTheNewsSearch() throws Exception {
        com.melnodex.duonewslib.ui.activity.SearchActivity search = Robolectric.buildActivity(
                com.melnodex.duonewslib.ui.activity.SearchActivity.class).setup().get();
        RecyclerView words = search.findViewById(R.id.hot_word_recycler_view);
        List<String> shown = shown(words, "音乐节");
        assertEquals(Arrays.asList("音乐节", "木琴", "日出", "铃声"), shown);
        words.getChildAt(0).performClick();
        step(100);
        assertEquals("音乐节", ((TextView) search.findViewById(R.id.news_search_input)).getText().toString());
        List<String> results = shown(search.findViewById(R.id.news_search_content), "周末音乐节日程出炉");
        assertTrue(results.toString(), results.contains("周末音乐节日程出炉"));
        assertFalse(results.toString(), results.contains("城市夜跑路线推荐"));
    }

    @Test
    public void aFailedNextPageIsNotAskedForAgainAtOnce() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        final int[] asked = {0};
        NewsListAdapter adapter = new NewsListAdapter(host.get(), "news_hot", new ArrayList<NewsArticle>(), new NewsListAdapter.Listener() {
            public void loadMore() {
                asked[0]++;
            }

            public void onFirstPageShown() {
            }

            public void refresh() {
            }

            public void onItemClick(int position) {
            }
        });
        RecyclerView list = new RecyclerView(host.get());
        list.setLayoutManager(new LinearLayoutManager(host.get()));
        list.setAdapter(adapter);
        host.get().setContentView(list);
        NewsArticle article = new NewsArticle();
        article.setTitle("城市夜跑路线推荐");
        adapter.onPageLoaded(Arrays.asList(article), true);
        layout(list);
        // the footer on screen asks for page 2; the page fails and the footer stays on screen
        assertEquals(1, asked[0]);
        adapter.onPageFailed();
        layout(list);
        step(100);
        layout(list);
        assertEquals(1, asked[0]);
        // pulling the list down asks for the first page again, and then for the next one
        adapter.startRefresh();
        adapter.onPageLoaded(Arrays.asList(article), true);
        layout(list);
        assertEquals(2, asked[0]);
    }
}
