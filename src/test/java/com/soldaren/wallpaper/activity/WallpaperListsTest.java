package com.soldaren.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.wallpaper.data.WallpaperList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListsTest {

    @Before
    public void setUp() {
        StubServer.startForApp();
    }

    private static void step() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The sub-app as its Intent opens it: the splash, then the lists' screen on its first tab. */
    private static MainActivity openLists() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(WallpaperSplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WallpaperSplashActivity.class)).setup().get();
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            step();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens tab, waits for the view with id there to show, and returns it. */
    private static <T extends View> T onTab(MainActivity main, int tab, String id) throws InterruptedException {
        ((ViewPager) main.findViewById(id("main_viewpager"))).setCurrentItem(tab, false);
        T view = null;
        for (int i = 0; i < 60; i++) {
            step();
            view = null;
            // the page on screen is the pager's visible fragment; the pages beside it are built too
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) view = f.getView().findViewById(id(id));
            }
            if (view != null && view.getVisibility() == View.VISIBLE && ((AdapterView<?>) view).getCount() > 0) break;
        }
        return view;
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> type = intent.getComponent().getClassName().endsWith("CategoryListActivity")
                ? CategoryListActivity.class : WallpaperActivity.class;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String cellName(View row, int cell) {
        return ((TextView) row.findViewById(id("wallpaper_cell" + cell)).findViewById(id("wallpaper_name"))).getText().toString();
    }

    @Test
    public void theHotListShowsTheServersWallpapersAndPages() throws InterruptedException {
        MainActivity main = openLists();
        ListView list = onTab(main, 0, "wallpaper_listview");
        WallpaperList hot = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) hot = ((WallpaperListFragment) f).wallpaperList;
        }
        // the first page: 30 of the server's 36, hottest first, three to a row
        assertEquals(30, hot.size());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("街角", cellName(list.getAdapter().getView(0, null, list), 1));
        // showing the last row fetches the next page
        list.getAdapter().getView(9, null, list);
        for (int i = 0; i < 60 && hot.size() == 30; i++) step();
        assertEquals(36, hot.size());
        assertEquals(12, list.getAdapter().getCount());

        // a picture opens full screen at its place in the list
        list.getAdapter().getView(0, null, list).findViewById(id("wallpaper_cell2")).performClick();
        WallpaperActivity pager = (WallpaperActivity) next(main);
        assertEquals(1, pager.serialNo);
        assertEquals(hot.get(1).name, ((TextView) pager.findViewById(id("wallpaper_title"))).getText().toString());
    }

    @Test
    public void aCategoryOpensItsList() throws InterruptedException {
        MainActivity main = openLists();
        AdapterView<?> grid = onTab(main, 2, "category_gridview");
        assertEquals(3, grid.getCount());
        View animals = grid.getAdapter().getView(1, null, grid);
        assertEquals("动物", ((TextView) animals.findViewById(id("category_text"))).getText().toString());
        assertEquals("更新：12", ((TextView) animals.findViewById(id("category_update_number"))).getText().toString());
        shadowOf(grid).performItemClick(1);

        CategoryListActivity category = (CategoryListActivity) next(main);
        for (int i = 0; i < 60 && category.currentList.size() == 0; i++) step();
        // by hotness first; the newest first after the sort button
        assertEquals(12, category.currentList.size());
        assertEquals("海豚", category.currentList.get(0).name);
        category.sortNewButton.performClick();
        for (int i = 0; i < 60 && category.currentList.size() == 0; i++) step();
        assertEquals("小猫", category.currentList.get(0).name);
    }

    @Test
    public void aSearchFindsMatchingWallpapers() throws InterruptedException {
        MainActivity main = openLists();
        AdapterView<?> keywords = onTab(main, 3, "hotKeywordGrid");
        // the categories come first among the hot keywords
        assertEquals("风景", keywords.getAdapter().getItem(0));
        shadowOf(keywords).performItemClick(2);

        CategoryListActivity found = (CategoryListActivity) next(main);
        for (int i = 0; i < 60 && found.currentList.size() == 0; i++) step();
        assertEquals(12, found.currentList.size());
        assertEquals(View.INVISIBLE, found.sortHotButton.getVisibility());

        // a typed word finds the wallpapers named with it
        ((TextView) main.findViewById(id("search_edit"))).setText("熊");
        main.findViewById(id("search_button")).performClick();
        CategoryListActivity typed = (CategoryListActivity) next(main);
        for (int i = 0; i < 60 && typed.currentList.size() == 0; i++) step();
        assertEquals(1, typed.currentList.size());
        assertEquals("熊猫", typed.currentList.get(0).name);
    }

    @Test
    public void aFavouriteAppearsInMyWallpapers() throws InterruptedException {
        MainActivity main = openLists();
        AdapterView<?> mine = onTab(main, 4, "wallpaper_gridview");
        int before = mine.getCount();
        ListView list = onTab(main, 0, "wallpaper_listview");
        list.getAdapter().getView(1, null, list).findViewById(id("wallpaper_cell1")).performClick();
        WallpaperActivity pager = (WallpaperActivity) next(main);
        String name = pager.wallpaperList.get(pager.serialNo).name;
        pager.findViewById(id("btn_favorate")).performClick();

        mine = onTab(main, 4, "wallpaper_gridview");
        assertEquals(before + 1, mine.getCount());
        shadowOf(mine).performItemClick(before);
        WallpaperActivity user = (WallpaperActivity) next(main);
        assertEquals(name, ((TextView) user.findViewById(id("wallpaper_title"))).getText().toString());
    }

    @Test
    public void aPickedPictureIsPannedAndSet() throws Exception {
        MainActivity main = openLists();
        AdapterView<?> mine = onTab(main, 4, "wallpaper_gridview");
        shadowOf(mine).performItemClick(0);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(main.getCacheDir(), "picked.png");
        Bitmap wide = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        LocalPaperActivity local = Robolectric.buildActivity(LocalPaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 60 && local.bitmap == null; i++) step();
        assertNotNull(local.bitmap);
        // the picture fills the screen's height, and its width is what the slider pans across
        assertEquals(320 * local.screenHeight / 160, local.imageWidth);

        local.findViewById(id("btn_set_localpic")).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(local)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(320, wallpaper.getWidth());
        assertTrue(local.isFinishing());
    }

    @Test
    public void theInAppBrowserOpensItsPage() throws InterruptedException {
        String url = "http://www.ringservice.example/wallpaperres/40001.png";
        BdImgActivity browser = Robolectric.buildActivity(BdImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BdImgActivity.class).putExtra("url", url)
                        .putExtra("keyword", "风景")).setup().get();
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("风景", browser.searchKeyword);
        assertTrue(!browser.backButton.isEnabled());
    }
}
