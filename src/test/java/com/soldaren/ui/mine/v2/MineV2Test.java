package com.soldaren.ui.mine.v2;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.ringtone.activity.StartScreensTest;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.VipCailingAcitvity;

import app.ring.user.FavoriteRingList;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The v2 Mine page (the signed-in user's head and sheets, creating a sheet, the favourites page),
 * the v2 user page's header, and the VIP colour-ring page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineV2Test {

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp().reset();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            step(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static FragmentActivity showMine() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        mine.setUserVisibleHint(true);
        step(300);
        return host;
    }

    @Test
    public void thePageShowsTheSignedInUserAndTheirSheetsAndCreatesASheet() throws Exception {
        StartScreensTest.signInAndTell("1001", "林小雨");
        FragmentActivity host = showMine();
        View page = host.getWindow().getDecorView();
        waitFor("the head shows the user's name from the server", () -> withText(page, "林小雨") != null);
        waitFor("the user's sheet is listed", () -> withText(page, "清晨闹钟合集") != null);

        // the own sheets' title: its add button creates a sheet
        ((View) withText(page, "自建铃单").getParent()).findViewById(R.id.addSheetBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sheetTitleEt)).setText("午后小憩");
        dialog.findViewById(R.id.sureBtn).performClick();
        RecyclerView list = page.findViewById(R.id.mineList);
        waitFor("the created sheet is listed on the page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return withText(page, "午后小憩") != null;
        });
    }

    @Test
    public void theFavouritesEntryOpensTheFavouriteRings() throws Exception {
        StartScreensTest.signInAndTell("1001", "林小雨");
        // The user lists are app-wide: drop any that an earlier test left loading when its looper ended.
        Field lists = DataManager.class.getDeclaredField("userListMgr");
        lists.setAccessible(true);
        lists.set(null, null);
        RingData ring = new RingData();
        ring.rid = "20002";
        ring.name = "清晨";
        ring.artist = "林小雨";
        FavoriteRingList favorites = (FavoriteRingList) DataManager.getRingListManager().getList("favorite_ring_list");
        waitFor("the user's favourites are loaded", () -> favorites.isReady() && !favorites.isRetrieving());
        favorites.addRing(ring);
        FragmentActivity host = showMine();

        host.getWindow().getDecorView().findViewById(R.id.myCollectionBtn).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MyFavoriteActivity.class.getName(), intent.getComponent().getClassName());
        MyFavoriteActivity favoritePage = Robolectric.buildActivity(MyFavoriteActivity.class, intent).setup().get();
        View page = favoritePage.getWindow().getDecorView();
        waitFor("the favourite ring is listed", () -> withText(page, "清晨") != null);
    }

    private static UserMainPageV2Activity openUserPage(String uid) throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserMainPageV2Activity.start(host, uid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        UserMainPageV2Activity page = Robolectric.buildActivity(UserMainPageV2Activity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.user_name);
        waitFor("the header shows the user's name", () -> "Echo Lab".equals(name.getText().toString()));
        return page;
    }

    @Test
    public void theUserPageHeaderShowsTheUserAndFollowsThem() throws Exception {
        StartScreensTest.signInAndTell("1003", "阿木");
        UserMainPageV2Activity page = openUserPage("1004");
        int fans = Integer.parseInt(((TextView) page.findViewById(R.id.user_fans)).getText().toString());

        Button follow = page.findViewById(R.id.btn_follow);
        assertEquals("关注TA", follow.getText().toString());
        follow.performClick();
        waitFor("the button turns to unfollow", () -> "取消关注".equals(follow.getText().toString()));

        UserMainPageV2Activity again = openUserPage("1004");
        TextView fansNow = again.findViewById(R.id.user_fans);
        waitFor("the user has one more fan", () -> String.valueOf(fans + 1).equals(fansNow.getText().toString()));
    }

    @Test
    public void theVipColourRingPageListsItsRings() throws Exception {
        VipCailingAcitvity page = Robolectric.buildActivity(VipCailingAcitvity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipCailingAcitvity.class)).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor("the page lists the VIP colour rings", () -> withText(root, "Marimba Loop") != null
                && withText(root, "Ocean Drift") != null);
    }
}
