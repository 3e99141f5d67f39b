package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.fun.rank.RankListActivity;
import com.soldaren.ui.home.HomepageFrag;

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
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The home tab's lists and the pages they lead to, against the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** The names of the rings that the list shows once it holds at least min of them. */
    private static List<String> ringsOf(View root, int min) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && names.size() < min; i++) {
            step(100);
            names.clear();
            ListView list = root.findViewById(R.id.list_view);
            for (int p = 0; list != null && p < list.getCount(); p++) {
                if (list.getItemAtPosition(p) instanceof RingData) {
                    names.add(((RingData) list.getItemAtPosition(p)).name);
                }
            }
        }
        return names;
    }

    private static View home(RingToneMelnodexActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomepageFrag) {
                return f.getView();
            }
        }
        return null;
    }

    /** The home tab's pager, turned to the given tab; returns that tab's page. */
    private static Fragment homeTab(RingToneMelnodexActivity main, int tab) throws InterruptedException {
        ViewPager pager = home(main).findViewById(R.id.vPager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() <= tab; i++) {
            step(100);
        }
        pager.setCurrentItem(tab, false);
        step(100);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static Activity next(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeListPagesOnScrollAndRetriesAFailedPage() throws Exception {
        ListView list = StartScreensTest.waitForHomeList(startMain());
        View page = (View) list.getParent();
        assertEquals(25, ringsOf(page, 25).size());
        StubServer.startForApp().stop();
        // a finger drags the list up, slowly, until its end shows
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
            for (int y = 240; y >= 50; y -= 10) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
            step(100);
        }
        TextView footer = page.findViewById(R.id.get_more_text);
        String failed = footer.getResources().getString(R.string.ringlist_retrieve_error);
        for (int i = 0; i < 100 && !failed.contentEquals(footer.getText()); i++) {
            step(100);
        }
        assertEquals("the next page failed: the footer offers a retry", failed, footer.getText().toString());
        StubServer.startForApp();
        footer.performClick();
        assertEquals("the second page follows the first", 32, ringsOf(page, 32).size());
    }

    @Test
    public void pickingAnAreaSwapsTheNationalList() throws Exception {
        View page = homeTab(startMain(), 5).getView();
        assertEquals(5, ringsOf(page, 5).size());
        page.findViewById(R.id.changeArea).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView areas = dialog.findViewById(R.id.area_list);
        int guangdong = Arrays.asList(areas.getResources().getStringArray(R.array.city_list)).indexOf("广东");
        areas.performItemClick(null, guangdong, guangdong);
        for (int i = 0; i < 100 && ringsOf(page, 1).size() != 2; i++) {
            step(100);
        }
        assertEquals(Arrays.asList("夏夜微风", "春日序曲"), ringsOf(page, 2));
    }

    @Test
    public void anArtistFromTheArtistTabListsTheArtistsRings() throws Exception {
        View page = homeTab(startMain(), 6).getView();
        ListView artists = page.findViewById(R.id.list_view);
        for (int i = 0; i < 100 && !(artists.getItemAtPosition(0) instanceof ArtistData); i++) {
            step(100);
        }
        artists.performItemClick(null, 0, 0);
        Activity artist = next(com.soldaren.ui.home.ArtistRingActivity.class);
        List<String> rings = ringsOf(artist.getWindow().getDecorView(), 1);
        assertTrue(rings.contains("清晨"));
        assertTrue(!rings.contains("Morning Bell"));
    }

    @Test
    public void aRankSheetOpensWithItsRings() throws Exception {
        Activity rank = Robolectric.buildActivity(RankListActivity.class).setup().get();
        RecyclerView sheets = rank.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && (sheets.getAdapter() == null || sheets.getAdapter().getItemCount() == 0); i++) {
            step(100);
        }
        step(100);
        sheets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = next(com.soldaren.ui.fun.rank.RankListDetailActivity.class);
        RecyclerView rings = detail.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 100 && !shown.contains("清晨"); i++) {
            step(100);
            shown.clear();
            texts(rings, shown);
        }
        // the sheet's first rings, in its order
        assertTrue(shown.indexOf("Morning Bell") >= 0 && shown.indexOf("Morning Bell") < shown.indexOf("清晨"));
    }
}
