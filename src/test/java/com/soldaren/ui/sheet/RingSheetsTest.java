package com.soldaren.ui.sheet;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.ringtone.activity.StartScreensTest;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.create.SheetCreator;
import com.soldaren.ui.home.SheetSquareActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.sheet.detail.RingSheetDetailActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.utils.RingMultiEditActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Ring sheets: create, add rings and reorder, favourite, delete, the square, edit. */
@RunWith(RobolectricTestRunner.class)
public class RingSheetsTest {

    private Application app;
    private PlayerService player;

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp().reset();
        app = RuntimeEnvironment.getApplication();
        player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), player.onBind(new Intent()));
        PlayerManager.getInstance().setPlayerService(player);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ---- helpers

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            step(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** A screen to start others from, as the app's screens do. */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next screen the app started from the given one, built up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The adapter position of the list's row that shows the text, or -1. */
    private static int rowOf(RecyclerView list, String text) {
        View view = withText(list, text);
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view == null ? -1 : list.getChildAdapterPosition(view);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    private static List<String> rids(List<RingData> rings) {
        List<String> out = new ArrayList<>();
        for (RingData ring : rings) {
            out.add(ring.rid);
        }
        return out;
    }

    private static List<Long> ids(List<RingSheetInfo> sheets) {
        List<Long> out = new ArrayList<>();
        for (RingSheetInfo sheet : sheets) {
            out.add(sheet.getSheetId());
        }
        return out;
    }

    /** The user's sheets as the server now has them. */
    private static SheetListContent serverSheets(String uid) throws InterruptedException {
        SheetListContent[] got = new SheetListContent[1];
        RingSheetListUtil.getRingSheetList(uid, false, true, new RingSheetListUtil.SheetListCallback() {
            @Override
            public void onSuccess(@NonNull SheetListContent list) {
                got[0] = list;
            }

            @Override
            public void onError(String msg) {
            }
        });
        waitFor("the server lists the user's sheets", () -> got[0] != null);
        return got[0];
    }

    /** The sheet's rings as the server now has them. */
    private static List<String> serverRings(long sheetId) throws InterruptedException {
        RingSheetDetail[] got = new RingSheetDetail[1];
        RingSheetListUtil.fetchSheetDetailNoCache(sheetId, true, new RingSheetListUtil.SheetDetailCallback() {
            @Override
            public void onSuccess(@NonNull RingSheetDetail detail) {
                got[0] = detail;
            }

            @Override
            public void onError(String msg) {
            }
        });
        waitFor("the server answers the sheet", () -> got[0] != null);
        return rids(got[0].getList());
    }

    private static RingSheetDetailActivity openSheet(long sheetId) throws InterruptedException {
        Activity host = host();
        RingSheetDetailActivity.launchWithId(host, "mine", sheetId);
        RingSheetDetailActivity detail = next(host, RingSheetDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.ringList);
        waitFor("the sheet's rings are listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && ((TextView) detail.findViewById(R.id.addBtnText)).getText().length() > 0);
        return detail;
    }

    // ---- jobs

    @Test
    public void aCreatedSheetIsAmongTheUsersSheets() throws Exception {
        StartScreensTest.signInAndTell("1003", "");
        Activity host = host();
        // what the Mine tab's "create a sheet" runs
        new SheetCreator().show(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sheetTitleEt)).setText("睡前听");
        dialog.findViewById(R.id.sureBtn).performClick();

        waitFor("the new sheet is among the user's sheets", () -> !DataManager.getSheetData().getMine().isEmpty()
                && "睡前听".equals(DataManager.getSheetData().getMine().get(0).getSheetTitle()));
        long id = DataManager.getSheetData().getMine().get(0).getSheetId();
        assertTrue(ids(serverSheets("1003").getCreateList()).contains(id));
    }

    @Test
    public void ringsAddedAppearInTheSheetInThatOrderAndAReorderIsKept() throws Exception {
        StartScreensTest.signInAndTell("1001", "");
        RingSheetDetailActivity detail = openSheet(5001);
        List<String> before = serverRings(5001);

        // own sheet: the add button opens the add-ring page; its search finds rings to add
        detail.findViewById(R.id.addBtn).performClick();
        AddRingActivity add = next(detail, AddRingActivity.class);
        add.findViewById(R.id.searchButton).performClick();
        step(100);
        EditText search = add.findViewById(R.id.searchEdit);
        search.setText("Pixel Choir");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = (RecyclerView) add.findViewById(R.id.searchFragmentContain).findViewById(R.id.recyclerView);
        waitFor("the search lists rings", () -> found.getAdapter() != null && found.getAdapter().getItemCount() > 2);
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            int n = i;
            found.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.addButton).performClick();
            waitFor("the ring is added", () -> found.findViewHolderForAdapterPosition(n).itemView
                    .findViewById(R.id.addedTip).getVisibility() == View.VISIBLE);
        }
        // each added ring goes to the top, on the page and on the server
        List<String> server = serverRings(5001);
        assertEquals(Arrays.asList("20010", "20007"), server.subList(0, 2));
        assertEquals(before, server.subList(2, server.size()));
        RecyclerView list = detail.findViewById(R.id.ringList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertTrue(rowOf(list, "Bubble Pop") >= 0);
        assertEquals(rowOf(list, "Bubble Pop") + 1, rowOf(list, "Ping Pong"));

        // the edit page reorders: the first ring is dragged below the second
        detail.findViewById(R.id.editRing).performClick();
        RingMultiEditActivity edit = next(detail, RingMultiEditActivity.class);
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        ItemTouchHelper helper = (ItemTouchHelper) rows.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(rows,
                rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1));
        edit.findViewById(R.id.back).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        List<String> expected = new ArrayList<>(server);
        expected.set(0, server.get(1));
        expected.set(1, server.get(0));
        waitFor("the new order is kept", () -> {
            try {
                return serverRings(5001).equals(expected);
            } catch (InterruptedException e) {
                return false;
            }
        });
    }

    @Test
    public void aFavouritedSheetIsInTheFavourites() throws Exception {
        StartScreensTest.signInAndTell("1003", "");
        RingSheetDetailActivity detail = openSheet(5002);
        TextView fav = detail.findViewById(R.id.addBtnText);
        waitFor("the button offers to favourite", () -> fav.getText().toString().startsWith("收藏("));

        detail.findViewById(R.id.addBtn).performClick();
        waitFor("the button says favourited", () -> fav.getText().toString().startsWith("已收藏("));
        assertTrue(ids(DataManager.getSheetData().getFavorites()).contains(5002L));
        assertTrue(ids(serverSheets("1003").getFavoriteList()).contains(5002L));
    }

    @Test
    public void theAuthorCountsAsFollowedOnlyByTheirWholeId() throws Exception {
        StartScreensTest.signInAndTell("1003", "");
        UserInfo me = DataManager.getInstance().getUserInfo();
        me.setFollowings("10041");   // another user, whose id holds the author's 1004
        DataManager.getInstance().setUserInfo(me);
        TextView tip = openSheet(5002).findViewById(R.id.followTip);
        assertEquals("关注", tip.getText().toString());
    }

    @Test
    public void aDeletedSheetIsGone() throws Exception {
        StartScreensTest.signInAndTell("1001", "");
        List<RingSheetInfo> mine = serverSheets("1001").getCreateList();
        assertTrue(ids(mine).contains(5001L));
        Activity host = host();
        SheetListManagerActivity.launch(host, "mine", new ArrayList<>(mine.subList(0, 1)));
        SheetListManagerActivity manager = next(host, SheetListManagerActivity.class);
        manager.findViewById(R.id.allSelectBtn).performClick();
        manager.findViewById(R.id.deleteBtn).performClick();
        confirm();

        long gone = mine.get(0).getSheetId();
        waitFor("the sheet is gone from the user's sheets", () -> {
            try {
                return !ids(serverSheets("1001").getCreateList()).contains(gone);
            } catch (InterruptedException e) {
                return false;
            }
        });
        assertFalse(ids(DataManager.getSheetData().getMine()).contains(gone));
    }

    @Test
    public void aDeleteResetsTheSelectedCount() throws Exception {
        StartScreensTest.signInAndTell("1001", "");
        Activity host = host();
        SheetListManagerActivity.launch(host, "mine", new ArrayList<>(serverSheets("1001").getCreateList().subList(0, 1)));
        SheetListManagerActivity manager = next(host, SheetListManagerActivity.class);
        TextView title = manager.findViewById(R.id.title);
        manager.findViewById(R.id.allSelectBtn).performClick();
        assertEquals("已选择1项", title.getText().toString());
        manager.findViewById(R.id.deleteBtn).performClick();
        confirm();
        waitFor("the title counts no selected sheet", () -> "已选择0项".equals(title.getText().toString()));
    }

    @Test
    public void playAllPlaysTheSheetFromItsFirstRing() throws Exception {
        RingSheetDetailActivity detail = openSheet(5002);
        detail.findViewById(R.id.playAllButton).performClick();
        waitFor("the player plays", () -> player.getPlayStatus() == PlayerService.STATUS_PLAYING);
        assertEquals(serverRings(5002).get(0), player.getCurrentRing().rid);
    }

    @Test
    public void playAllOfASheetOpenedAfterAnotherPlaysThatSheet() throws Exception {
        openSheet(5003).findViewById(R.id.playAllButton).performClick();
        waitFor("the player plays", () -> player.getPlayStatus() == PlayerService.STATUS_PLAYING);
        String second = serverRings(5004).get(0);
        assertFalse(second.equals(player.getCurrentRing().rid));
        openSheet(5004).findViewById(R.id.playAllButton).performClick();
        waitFor("the player plays the second sheet", () -> second.equals(player.getCurrentRing().rid));
    }

    @Test
    public void theSquareShowsItsTabsAndEachTabsSheets() throws Exception {
        Activity host = host();
        // as the home page's sheet entry opens it
        host.startActivity(new Intent(host, SheetSquareActivity.class));
        SheetSquareActivity square = next(host, SheetSquareActivity.class);
        View root = square.getWindow().getDecorView();
        waitFor("the first tab lists its sheets", () -> withText(root, "安静纯音乐") != null);
        assertNotNull(withText(root, "清晨闹钟合集"));
        assertNotNull(withText(root, "热门"));
        assertNotNull(withText(root, "一起听"));

        ViewPager pager = square.findViewById(R.id.sheetViewPager);
        pager.setCurrentItem(2);
        waitFor("the third tab lists its sheets", () -> withText(root, "一起听：早安电台") != null);
    }

    @Test
    public void searchFindsSheetsByTheirTitle() throws Exception {
        Activity host = host();
        host.startActivity(new Intent(host, SearchActivity.class));
        SearchActivity search = next(host, SearchActivity.class);
        step(500);
        ((EditText) search.findViewById(R.id.search_input)).setText("纯音乐");
        search.findViewById(R.id.search_button).performClick();
        View root = search.getWindow().getDecorView();
        waitFor("the result tabs show", () -> withText(root, "铃单") != null);
        withText(root, "铃单").performClick();
        waitFor("the sheet tab lists the sheet", () -> withText(root, "安静纯音乐") != null);
    }

    @Test
    public void anEditWithAnEmptyTitleIsRefused() throws Exception {
        StartScreensTest.signInAndTell("1001", "");
        RingSheetInfo sheet = serverSheets("1001").getCreateList().get(0);
        Activity host = host();
        SheetDetailEditActivity.start2(host, sheet);
        SheetDetailEditActivity edit = next(host, SheetDetailEditActivity.class);
        ((EditText) edit.findViewById(R.id.sheetTitleEt)).setText("");
        edit.findViewById(R.id.saveBtn).performClick();
        step(500);

        assertEquals("请填写铃单名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(sheet.getSheetTitle(), serverSheets("1001").getCreateList().get(0).getSheetTitle());
    }

    @Test
    public void anEditWithANewCoverAndRoomBackgroundUploadsThem() throws Exception {
        StartScreensTest.signInAndTell("1001", "");
        RingSheetInfo sheet = serverSheets("1001").getCreateList().get(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        Activity host = host();
        SheetDetailEditActivity.start2(host, sheet);
        SheetDetailEditActivity edit = next(host, SheetDetailEditActivity.class);

        // the cover, then the room background: each from the album, then cropped
        for (int button : new int[] {R.id.selectPicBtn, R.id.roomImageButton}) {
            edit.findViewById(button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
            ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
            File picture = new File(app.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
            assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
            shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        edit.findViewById(R.id.saveBtn).performClick();

        waitFor("the page closes once saved", edit::isFinishing);
        String cover = serverSheets("1001").getCreateList().get(0).getCoverImg();
        assertTrue(cover, cover.contains("/sheet-cover/ring_sheet_" + sheet.getSheetId() + "_"));
        assertNotNull("the server holds the uploaded cover", HttpUtils.get(cover));
        assertTrue(serverSheets("1001").getCreateList().get(0).getRoomImg().contains("/room_img_" + sheet.getSheetId() + "_"));
    }
}
