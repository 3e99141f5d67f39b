package com.soldaren.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.wallpaper.data.WallpaperList;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Before
    public void setUp() {
        StubServer.startForApp();
    }

    private static void step() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The hot list (1) as the list tab loads it, opened full screen at its second picture. */
    private static WallpaperActivity openHotList() throws InterruptedException {
        WallpaperList hot = ImageCacheManager.getInstance().getList(1);
        hot.refresh();
        for (int i = 0; i < 100 && hot.size() == 0; i++) step();
        assertTrue(hot.size() > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("listid", 1).putExtra("serialno", 1);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertEquals(hot.get(1).name, ((TextView) activity.findViewById(id("wallpaper_title"))).getText().toString());
        return activity;
    }

    @Test
    public void settingThePictureOnScreenMakesItTheWallpaper() throws InterruptedException {
        WallpaperActivity activity = openHotList();
        // the picture comes from the server; the progress shows until the page on screen has it
        for (int i = 0; i < 100 && activity.loadingProgress.getVisibility() == View.VISIBLE; i++) step();
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());

        activity.findViewById(id("btn_set_wallpaper")).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(90, wallpaper.getWidth());
        assertEquals("已设为壁纸", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingTheLockScreenPutsThePictureThere() throws InterruptedException {
        WallpaperActivity activity = openHotList();
        for (int i = 0; i < 100 && activity.loadingProgress.getVisibility() == View.VISIBLE; i++) step();

        activity.findViewById(id("btn_set_lockscreen")).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals("已设为锁屏", ShadowToast.getTextOfLatestToast());
    }
}
