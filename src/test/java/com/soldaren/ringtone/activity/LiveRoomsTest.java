package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.HotChannelFragment;
import cn.symetix.aichang.entry.HotRoomAdapter;
import cn.symetix.aichang.entry.HotSongsAdapter;
import cn.symetix.aichang.room.SimpleLiveRoomActivity;
import cn.symetix.aichang.sdk.ACContext;
import cn.symetix.aichang.ui.DownloadFragment;

import com.garretra.kshare.requestobjs.UserAccount;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.search.AcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The live singing rooms: the room list, and a room's socket session. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest {

    private ActivityController<AcActivity> rooms;
    private ActivityController<SimpleLiveRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

    @After
    public void tearDown() {
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        if (rooms != null && !rooms.get().isDestroyed()) rooms.pause().stop().destroy();
        Session.getCurrentAccount().uid = "";
        StartScreensTest.endMain();
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v) && (!(v instanceof ListView) || ((ListView) v).getAdapter() != null)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static HotRoomAdapter roomAdapter(ListView list) {
        Adapter a = list.getAdapter();
        return (HotRoomAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The rooms tab as AcActivity hosts it, once its hot rooms are in. */
    private ListView openRoomList() throws InterruptedException {
        rooms = Robolectric.buildActivity(AcActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AcActivity.class)).setup();
        ListView list = null;
        for (int i = 0; i < 60 && (list == null || roomAdapter(list).getCount() == 0); i++) {
            step(100);
            list = find(rooms.get().getWindow().getDecorView(), ListView.class);
        }
        assertNotNull(list);
        return list;
    }

    @Test
    public void signedOutUsersRoomAccountKeepsNoNameOfTheUserBefore() {
        StartScreensTest.signIn("8001", "林小雨");
        UserAccount account = new UserAccount();
        assertEquals("林小雨", account.nickname);
        DataManager.getInstance().saveUserInfo(new UserInfo());
        account.refresh();
        assertTrue(account.isAnonymous());
        assertEquals("", account.userName);
        assertEquals("", account.nickname);
    }

    @Test
    public void roomListShowsTheServersHotRoomsTwoToARow() throws Exception {
        ListView list = openRoomList();
        View row = roomAdapter(list).getView(0, null, list);
        // the fullest room heads the list; the next two share the first row
        assertEquals("周末K歌大厅", ((TextView) row.findViewById(R.id.hot_item_text_01)).getText().toString());
        assertEquals("清晨唱一首", ((TextView) row.findViewById(R.id.hot_item_text_02)).getText().toString());
        assertEquals(4, roomAdapter(list).getCount());
    }

    /** The list under v whose adapter is of the type. */
    private static ListView listOf(View v, Class<?> type) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            Adapter a = ((ListView) v).getAdapter();
            if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            return type.isInstance(a) ? (ListView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void songsTabListsTheHotSongsFromTheFirst() throws Exception {
        openRoomList();
        rooms.get().findViewById(R.id.adbtn_4).performClick();
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter().getCount() == 0); i++) {
            step(100);
            list = listOf(rooms.get().getWindow().getDecorView(), HotSongsAdapter.class);
        }
        assertNotNull(list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("茉莉花", ((TextView) row.findViewById(R.id.player_fans_name)).getText().toString());
        assertEquals("江苏民歌", ((TextView) row.findViewById(R.id.player_fans_gift_value)).getText().toString());
    }

    /** The fragment of the type in fm or in its fragments' own managers. */
    private static <T> T fragmentOf(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.getHost() == null ? null : fragmentOf(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void songsPulledDownAsTheTabOpensStillComeIn() throws Exception {
        openRoomList();
        rooms.get().findViewById(R.id.adbtn_4).performClick();
        HotChannelFragment songs = null;
        for (int i = 0; i < 5 && songs == null; i++) {
            step(10);
            songs = fragmentOf(rooms.get().getSupportFragmentManager(), HotChannelFragment.class);
        }
        // the list is pulled down before its first request has gone out
        songs.onPullDownToRefresh();
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter().getCount() == 0); i++) {
            step(100);
            list = listOf(rooms.get().getWindow().getDecorView(), HotSongsAdapter.class);
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("茉莉花", ((TextView) row.findViewById(R.id.player_fans_name)).getText().toString());
    }

    @Test
    public void roomListIsBackAfterTheScreenIsRecreated() throws Exception {
        openRoomList();
        // the screen turns: the system makes the room list's fragments anew
        rooms.recreate();
        ListView list = null;
        for (int i = 0; i < 60 && (list == null || roomAdapter(list).getCount() == 0); i++) {
            step(100);
            list = find(rooms.get().getWindow().getDecorView(), ListView.class);
        }
        assertEquals(4, roomAdapter(list).getCount());
    }

    @Test
    public void roomListLeftBeforeItsConfigAnswersDoesNotCrash() throws Exception {
        // a network that holds the config's request until the screen has gone, then drops it
        String proxyPort = System.getProperty("http.proxyPort");
        try (java.net.ServerSocket held = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
            rooms = Robolectric.buildActivity(AcActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AcActivity.class)).setup();
            Socket asked = held.accept();
            rooms.pause().stop().destroy();
            asked.close();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        for (int i = 0; i < 30; i++) {
            step(100);
        }
        assertTrue(rooms.get().isDestroyed());
    }

    @Test
    public void mainScreensRoomTabListsTheRoomsWhenTheConfigEnablesThem() throws Exception {
        // the stand-in server's config has aichang_enable on and the children's page off
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        View tab = main.findViewById(R.id.buttonNaviAd);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals("爱唱", ((TextView) tab).getText().toString());
        tab.performClick();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || roomAdapter(list).getCount() == 0); i++) {
            step(100);
            list = listOf(main.getWindow().getDecorView(), HotRoomAdapter.class);
        }
        assertNotNull(list);
        assertEquals(4, roomAdapter(list).getCount());
    }

    /** Another member of room rid on the room socket server. */
    private static Socket member(String uid, String rid) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), StubServer.startForApp().roomPort());
        send(s, "{\"cmd\":\"login\",\"uid\":\"" + uid + "\"}");
        send(s, "{\"cmd\":\"join\",\"uid\":\"" + uid + "\",\"room\":\"" + rid + "\"}");
        return s;
    }

    private static void send(Socket s, String json) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Opens the first room of a row of the list, as a tap does, once its socket session is on. */
    private SimpleLiveRoomActivity openRoom(int position) throws InterruptedException {
        ListView list = openRoomList();
        View row = roomAdapter(list).getView(position, null, list);
        row.findViewById(R.id.hot_item_image_01).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleLiveRoomActivity.class.getName(), intent.getComponent().getClassName());
        room = Robolectric.buildActivity(SimpleLiveRoomActivity.class, intent).setup();
        step(1500);
        return room.get();
    }

    private static String chat(SimpleLiveRoomActivity page) {
        StringBuilder sb = new StringBuilder();
        ListView list = find(page.findViewById(R.id.pager), ListView.class);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) sb.append(text(list.getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** What the room's chat shows once member uid of room rid said text there. */
    private static String said(SimpleLiveRoomActivity page, String uid, String rid, String text) throws Exception {
        Socket other = member(uid, rid);
        String shown = "";
        // said again every half second: the room may still be joining (its first open loads the live module)
        for (int i = 0; i < 60 && !shown.contains(text); i++) {
            if (i % 5 == 0) {
                send(other, "{\"cmd\":\"talk\",\"uid\":\"" + uid + "\",\"room\":\"" + rid + "\",\"text\":\"" + text
                        + "\",\"from\":{\"uid\":\"" + uid + "\",\"nickname\":\"阿声\"}}");
            }
            step(100);
            shown = chat(page);
        }
        other.close();
        return shown;
    }

    @Test
    public void openedRoomJoinsOverTheSocketAndShowsItsChat() throws Exception {
        String shown = said(openRoom(0), "9002", "2002", "大家好");
        assertTrue(shown, shown.contains("大家好"));
    }

    /** The dialog with this title, once the room shows it. */
    private static AlertDialog alert(String title) throws InterruptedException {
        AlertDialog dialog = null;
        for (int i = 0; i < 80 && (dialog == null || !title.equals(String.valueOf(shadowOf(dialog).getTitle()))); i++) {
            step(100);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    @Test
    public void lockedRoomAsksForItsPasswordBeforeItJoins() throws Exception {
        // the second row's first room (2004) has a password
        SimpleLiveRoomActivity page = openRoom(1);
        AlertDialog dialog = alert("请输入房间密码");
        assertFalse(said(page, "9004", "2004", "没进来").contains("没进来"));
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step(500);
        assertTrue(said(page, "9004", "2004", "进来了").contains("进来了"));
    }

    @Test
    public void ownersKickClosesTheRoom() throws Exception {
        // a signed-in member of the rooms module (a guest is never kicked)
        Session.getCurrentAccount().uid = "8001";
        SimpleLiveRoomActivity page = openRoom(0);
        assertTrue(said(page, "9002", "2002", "欢迎").contains("欢迎"));
        Socket owner = member("9002", "2002");
        send(owner, "{\"cmd\":\"kickuser\",\"uid\":\"9002\",\"room\":\"2002\",\"touid\":\"8001\"}");
        AlertDialog dialog = alert("通知");
        owner.close();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step(200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void memberWhoDoesNotOwnTheRoomCannotKick() throws Exception {
        Session.getCurrentAccount().uid = "8001";
        SimpleLiveRoomActivity page = openRoom(0);
        assertTrue(said(page, "9003", "2002", "欢迎").contains("欢迎"));
        Socket member = member("9003", "2002");
        send(member, "{\"cmd\":\"kickuser\",\"uid\":\"9003\",\"room\":\"2002\",\"touid\":\"8001\"}");
        step(1000);
        member.close();
        // no notice of a kick: the room stays open and still hears its chat
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shown != null && "通知".equals(String.valueOf(shadowOf(shown).getTitle())));
        assertTrue(said(page, "9002", "2002", "还在").contains("还在"));
    }

    /** Member 9002 of room 2002 takes the mic with its stream, as the room's server tells it. */
    private static Socket singer(SimpleLiveRoomActivity page) throws Exception {
        assertTrue(said(page, "9002", "2002", "开唱").contains("开唱"));
        Socket singer = member("9002", "2002");
        send(singer, "{\"cmd\":\"changemic\",\"uid\":\"9002\",\"room\":\"2002\",\"up\":{\"uid\":\"9002\",\"nickname\":\"阿声\"},"
                + "\"rtmp\":{\"urls\":[{\"a\":\"rtmp://127.0.0.1/live/9002\",\"uid\":\"9002\"}]}}");
        step(300);
        send(singer, "{\"cmd\":\"media\",\"uid\":\"9002\",\"room\":\"2002\",\"anchor\":{\"uid\":\"9002\",\"nickname\":\"阿声\"}}");
        return singer;
    }

    /** What the view shows once it shows the expected text (or after 3 s). */
    private static String shown(View v, String expected) throws InterruptedException {
        String shown = text(v);
        for (int i = 0; i < 30 && !shown.contains(expected); i++) {
            step(100);
            shown = text(v);
        }
        return shown;
    }

    @Test
    public void micHoldersStreamThatCannotBeReachedShowsItsFailure() throws Exception {
        SimpleLiveRoomActivity page = openRoom(0);
        Socket singer = singer(page);
        // no RTMP library here: the singer's stream cannot be reached
        String state = shown(page.findViewById(R.id.room_video_show_layout), "连接失败");
        singer.close();
        assertTrue(state, state.contains("连接失败"));
    }

    @Test
    public void giftToTheMicHolderPlaysItsAnimation() throws Exception {
        SimpleLiveRoomActivity page = openRoom(0);
        Socket singer = singer(page);
        send(singer, "{\"cmd\":\"gift\",\"uid\":\"9002\",\"room\":\"2002\",\"gift\":\"2\",\"touid\":\"9002\","
                + "\"from\":{\"uid\":\"9002\",\"nickname\":\"阿声\"},\"to\":{\"uid\":\"9002\",\"nickname\":\"阿声\"}}");
        String anim = shown(page.findViewById(R.id.room_live_gift_layout), "送给");
        singer.close();
        assertTrue(anim, anim.contains("阿声 送给 阿声"));
    }

    @Test
    public void lostRoomConnectionAsksToReconnect() throws Exception {
        SimpleLiveRoomActivity page = openRoom(0);
        assertTrue(said(page, "9002", "2002", "在线").contains("在线"));
        // the room's server goes away
        StubServer.startForApp().stop();
        try {
            alert("错误");
        } finally {
            StubServer.startForApp();
        }
    }

    @Test
    public void roomActionWithoutTheCompanionAppShowsItsDownloadInTheRoom() throws Exception {
        UserInfo user = new UserInfo();
        user.setUid("8001");
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        SimpleLiveRoomActivity page = openRoom(0);
        page.findViewById(R.id.room_sendmessage_btn).performClick();
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (order != null && !DownloadService.ACTION_ADD_TO_DOWNLOAD.equals(order.getAction())) {
            order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(order);
        // the download's work waits until the room has heard its start
        List<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, order).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadFragment);
        // once it is done, the room closes for the installer
        for (Runnable r : work) r.run();
        step(200);
        assertTrue(page.isFinishing());
        service.destroy();
    }

    @Test
    public void finishedCompanionDownloadOpensTheInstaller() throws Exception {
        // as the module asks for the companion app
        Intent order = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD).putExtra(DownloadService.DOWNLOAD_URL, ACContext.getAppUrl());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, order).create().startCommand(0, 1);
        Intent installer = null;
        for (int i = 0; i < 50 && installer == null; i++) {
            step(100);
            installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        service.destroy();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).length() > 0);
    }
}
