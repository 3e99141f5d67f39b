package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.PushLaunchActivity;
import com.soldaren.ringtone.R;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.search.SearchResultFrag;
import com.soldaren.ui.search.SearchRingListFragment;
import com.soldaren.ui.tag.TagRingListActivity;
import com.soldaren.util.PlayerManager;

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
import org.robolectric.shadows.ShadowToast;

/** The search screen against the stand-in server's rings, sheets and users. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    private static SearchActivity open(Intent intent) throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        step(100);
        return search;
    }

    private static SearchActivity open() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    private static void search(SearchActivity search, String keyword) throws InterruptedException {
        ((TextView) search.findViewById(R.id.search_input)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        step(100);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    private static ListView ringList(SearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // the result pages are held by the result fragment's own manager
            if (f instanceof SearchResultFrag) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof SearchRingListFragment && page.getView() != null) {
                        return page.getView().findViewById(R.id.list_view);
                    }
                }
            }
        }
        return null;
    }

    /** The rings that the ring tab lists once it holds at least min of them. */
    private static List<RingData> rings(SearchActivity search, int min) throws InterruptedException {
        List<RingData> rings = new ArrayList<>();
        for (int i = 0; i < 200 && rings.size() < min; i++) {
            step(100);
            rings.clear();
            ListView list = ringList(search);
            for (int p = 0; list != null && p < list.getCount(); p++) {
                if (list.getItemAtPosition(p) instanceof RingData) {
                    rings.add((RingData) list.getItemAtPosition(p));
                }
            }
        }
        return rings;
    }

    /** The texts of result tab i once they hold the given text. */
    private static List<String> tab(SearchActivity search, int i, String... expected) throws InterruptedException {
        ViewPager pager = search.findViewById(R.id.vp_search_result);
        pager.setCurrentItem(i, false);
        List<String> shown = new ArrayList<>();
        for (int n = 0; n < 200 && !shown.containsAll(Arrays.asList(expected)); n++) {
            step(100);
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            layout(page);
            shown.clear();
            texts(page, shown);
        }
        return shown;
    }

    private static List<String> dropDown(AutoCompleteTextView input) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    @Test
    public void searchBoxOpensSearchWhoseKeywordListsOnlyMatchingRingsThatPlay() throws Exception {
        RingToneMelnodexActivity main = startMain();
        main.findViewById(R.id.search_entrance).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = open(next);
        search(search, "bell");
        List<RingData> rings = rings(search, 2);
        List<String> names = new ArrayList<>();
        for (RingData r : rings) {
            names.add(r.name);
        }
        assertEquals(Arrays.asList("Morning Bell", "Twin Bells"), names);
        ListView list = ringList(search);
        layout(list);
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
        assertEquals("20022", player.getCurrentRing().rid);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        // the related words of the search: the found rings' artists and tags
        List<String> shown = tab(search, 0, "相关搜索", "Studio Nine", "闹钟", "Clockwork Trio");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("相关搜索", "Studio Nine", "闹钟", "Clockwork Trio")));
    }

    /** The row of the keyword page that shows text, once the page shows it. */
    private static View keywordRow(SearchActivity search, String text) throws InterruptedException {
        RecyclerView keywords = search.findViewById(R.id.recyclerView);
        for (int n = 0; n < 200; n++) {
            step(100);
            layout(keywords);
            for (int i = 0; i < keywords.getChildCount(); i++) {
                List<String> shown = new ArrayList<>();
                texts(keywords.getChildAt(i), shown);
                if (shown.contains(text)) {
                    return keywords.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void keywordPageSearchesAHotWordAndOpensATagsRings() throws Exception {
        SearchActivity search = open();
        List<String> shown = new ArrayList<>();
        texts((View) keywordRow(search, "Rain").getParent(), shown);
        // the server's sheet tags and hot words, a word's rank change beside it
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("热搜标签", "闹钟", "今日热搜", "清晨", "3", "Rain", "2")));
        keywordRow(search, "Rain").performClick();
        List<String> names = new ArrayList<>();
        for (RingData r : rings(search, 1)) {
            names.add(r.name);
        }
        assertEquals(Arrays.asList("Rain on Glass"), names);
        search.findViewById(R.id.backButton).performClick();
        step(100);
        keywordRow(search, "闹钟").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagRingListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushedKeywordIsSearchedAtOnce() throws Exception {
        // the push notification's tap: its message goes through the splash to the main screen
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushLaunchActivity.class)
                .putExtra("body", "{\"extra\":{\"action\":\"search\",\"para\":\"Rain\"}}");
        Robolectric.buildActivity(PushLaunchActivity.class, push).setup();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), RingToneMelnodexActivity.class)
                .putExtras(splash.getExtras());
        Robolectric.buildActivity(RingToneMelnodexActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            step(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !SearchActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertEquals("push", next.getStringExtra("from"));
        List<String> names = new ArrayList<>();
        for (RingData r : rings(open(next), 1)) {
            names.add(r.name);
        }
        assertEquals(Arrays.asList("Rain on Glass"), names);
    }

    @Test
    public void emptyKeywordIsNotSearched() throws Exception {
        SearchActivity search = open();
        search(search, "");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        SearchResultFrag results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultFrag) {
                results = (SearchResultFrag) f;
            }
        }
        assertFalse(results.isVisible());
        assertEquals(Arrays.asList("清空搜索历史"), Arrays.asList(SearchActivity.getHistory()));
    }

    @Test
    public void historyKeepsTheLastSearchesAndClears() throws Exception {
        SearchActivity search = open();
        search(search, "Bell");
        search(search, "Rain");
        search(search, "Bell");
        assertEquals(Arrays.asList("Rain", "Bell", "清空搜索历史"), Arrays.asList(SearchActivity.getHistory()));
        // an empty box offers the history
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("");
        step(500);
        assertEquals(Arrays.asList("Rain", "Bell", "清空搜索历史"), dropDown(input));
        // at most 24 searches are kept, the newest first
        for (int i = 1; i <= 24; i++) {
            search(search, "k" + i);
        }
        String[] history = SearchActivity.getHistory();
        assertEquals(25, history.length);
        assertEquals("k24", history[0]);
        assertEquals("k1", history[23]);
        // the last row of the drop-down clears the history
        input.setText("");
        step(500);
        int last = input.getAdapter().getCount() - 1;
        View row = input.getAdapter().getView(last, null, (ViewGroup) input.getParent());
        input.getOnItemClickListener().onItemClick(null, row, last, last);
        assertEquals(Arrays.asList("清空搜索历史"), Arrays.asList(SearchActivity.getHistory()));
        assertEquals(Arrays.asList("清空搜索历史"), dropDown(input));
    }

    @Test
    public void suggestionsFollowTheTypedPrefix() throws Exception {
        SearchActivity search = open();
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("Morn");
        for (int i = 0; i < 100 && !dropDown(input).contains("Morning Bell"); i++) {
            step(100);
        }
        assertEquals(Arrays.asList("Morning Bell", "Studio Nine", "Morning Mist", "Echo Lab"), dropDown(input));
        input.setText("Twin");
        for (int i = 0; i < 100 && !dropDown(input).contains("Twin Bells"); i++) {
            step(100);
        }
        assertEquals(Arrays.asList("Twin Bells", "Clockwork Trio"), dropDown(input));
    }

    @Test
    public void sheetAndUserTabsShowMatches() throws Exception {
        SearchActivity search = open();
        search(search, "清晨");
        List<String> sheets = tab(search, 1, "清晨闹钟合集");
        assertTrue(sheets.toString(), sheets.contains("清晨闹钟合集"));
        assertFalse(sheets.toString(), sheets.contains("安静纯音乐"));
        search(search, "南风");
        List<String> users = tab(search, 2, "南风");
        assertTrue(users.toString(), users.contains("南风"));
        assertFalse(users.toString(), users.contains("林小雨"));
    }
}
