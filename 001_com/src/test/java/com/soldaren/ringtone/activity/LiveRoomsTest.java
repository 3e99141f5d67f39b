package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.aichang.entry.HotRoomAdapter;
import cn.symetix.aichang.room.SimpleLiveRoomActivity;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The live singing rooms: the room list, and a room's socket session. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest {

    private ActivityController<AcActivity> rooms;
    private ActivityController<SimpleLiveRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

    @After
    public void tearDown() {
        if (room != null && !room.get().isDestroyed()) room.pause().stop().destroy();
        if (rooms != null && !rooms.get().isDestroyed()) rooms.pause().stop().destroy();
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
    public void roomListShowsTheServersHotRoomsTwoToARow() throws Exception {
        ListView list = openRoomList();
        View row = roomAdapter(list).getView(0, null, list);
        // the fullest room heads the list; the next two share the first row
        assertEquals("周末K歌大厅", ((TextView) row.findViewById(R.id.hot_item_text_01)).getText().toString());
        assertEquals("清晨唱一首", ((TextView) row.findViewById(R.id.hot_item_text_02)).getText().toString());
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

    /** Opens the first row's first room from the list, as a tap does, once its socket session is on. */
    private SimpleLiveRoomActivity openRoom() throws InterruptedException {
        ListView list = openRoomList();
        View row = roomAdapter(list).getView(0, null, list);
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

    @Test
    public void openedRoomJoinsOverTheSocketAndShowsItsChat() throws Exception {
        SimpleLiveRoomActivity page = openRoom();
        Socket other = member("9002", "2002");
        step(300);
        send(other, "{\"cmd\":\"talk\",\"uid\":\"9002\",\"room\":\"2002\",\"text\":\"大家好\",\"from\":{\"uid\":\"9002\",\"nickname\":\"阿声\"}}");
        String shown = "";
        for (int i = 0; i < 30 && !shown.contains("大家好"); i++) {
            step(100);
            shown = chat(page);
        }
        other.close();
        assertTrue(shown, shown.contains("大家好"));
    }
}
