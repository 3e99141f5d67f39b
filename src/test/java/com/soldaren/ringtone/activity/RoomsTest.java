package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.signIn;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ui.chat.ConversationActivity;
import com.soldaren.ui.chat.RingChatActivity;
import com.soldaren.ui.chat.SimpleChatActivity;
import com.soldaren.ui.chat.TestVerticalVpActivity;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.ChatCallback;
import com.soldaren.ui.chat.RoomForbiddenListActivity;
import com.soldaren.ui.chat.gift.GiftMemberSelectActivity;
import com.soldaren.ui.chat.gift.GiftRankListActivity;
import com.soldaren.util.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Listen-together rooms: messages between members, mutes, votes, gifts and the gift rank list. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private RingToneMelnodexActivity main;

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

    /** The screens a test opened: ended after it, so that no room's cover keeps spinning into the next tests. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        StartScreensTest.endMain();
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }


    /** uid gets points (as a watched reward ad would give them) and gives score of them to tuid in room. */
    private static String give(String uid, int points, String tuid, String room, int score) throws Exception {
        signIn(uid, "u" + uid);
        HttpUtils.request("addUserScore", "", new JSONObject().put("uid", uid).put("score", points), true);
        return HttpUtils.request("givingGift", "", new JSONObject().put("uid", uid).put("tuid", tuid)
                .put("roomId", room).put("score", score), true);
    }

    /** The room of a sheet, opened as the sheet pages open it, once its chat shows. */
    private RingChatActivity openRoom(String roomId) throws InterruptedException {
        RingSheetInfo sheet = new RingSheetInfo();
        sheet.setSheetId(5005);
        sheet.setSheetTitle("一起听");
        sheet.setAuthorId("1001");
        sheet.setRoomId(roomId);
        if (main == null) {
            main = StartScreensTest.startMain();
        }
        RingChatActivity.start(main, sheet);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RingChatActivity page = build(RingChatActivity.class, intent);
        for (int i = 0; i < 50 && page.findViewById(R.id.timChatMessageList) == null; i++) {
            step(100);
        }
        step(200);
        return page;
    }

    private static void send(Activity page, String text) throws InterruptedException {
        ((EditText) page.findViewById(R.id.timChatInput)).setText(text);
        page.findViewById(R.id.timChatSend).performClick();
        step(200);
    }

    /** The texts the room's chat shows. */
    private static String shown(Activity page) {
        RecyclerView list = page.findViewById(R.id.timChatMessageList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.timMessageText)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void messageReachesTheRoomsMembersOnly() throws Exception {
        signIn("1002", "Studio Nine");
        RingChatActivity listener = openRoom("room_msg_a");
        RingChatActivity otherRoom = openRoom("room_msg_b");
        signIn("1003", "阿木");
        RingChatActivity sender = openRoom("room_msg_a");
        send(sender, "早上好");
        assertTrue(shown(listener), shown(listener).contains("早上好"));
        assertFalse(shown(otherRoom).contains("早上好"));
    }

    @Test
    public void mutedMemberCannotSend() throws Exception {
        signIn("1001", "林小雨");
        openRoom("room_mute");
        signIn("1003", "阿木");
        send(openRoom("room_mute"), "第一句");
        signIn("1001", "林小雨");
        RingChatActivity owner = openRoom("room_mute");
        String[] result = new String[1];
        // as the member card's mute does
        AppRuntime.getInstance().muteMember("room_mute", IdEncoder.encode("1003"), 600, new ChatCallback() {
            @Override
            public void onSuccess() {
                result[0] = "muted";
            }

            @Override
            public void onError(int errCode, String errMsg) {
                result[0] = errMsg;
            }
        });
        assertEquals("muted", result[0]);
        signIn("1003", "阿木");
        RingChatActivity muted = openRoom("room_mute");
        send(muted, "第二句");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tim_chat_send_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(owner).contains("第一句"));
        assertFalse(shown(owner).contains("第二句"));
    }

    /** The screen the app started last, built from its Intent. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T page = build(type, intent);
        step(300);
        return page;
    }

    @Test
    public void privateMessageReachesThePeerThroughItsConversations() throws Exception {
        signIn("1003", "阿木");
        RingChatActivity room = openRoom("room_private");
        // as a member's card opens the chat with that member
        SimpleChatActivity.start(room, IdEncoder.encode("1002"), "Studio Nine", 1);
        send(next(SimpleChatActivity.class), "你好");
        signIn("1002", "Studio Nine");
        openRoom("room_private").findViewById(R.id.newMessageTipLayout).performClick();
        ConversationActivity conversations = next(ConversationActivity.class);
        RecyclerView list = conversations.findViewById(R.id.timConversationList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        assertTrue(shown(next(SimpleChatActivity.class)).contains("你好"));
    }

    @Test
    public void nestedPagerDemoShowsItsFirstPagesList() throws Exception {
        TestVerticalVpActivity page = build(TestVerticalVpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestVerticalVpActivity.class));
        step(300);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("fragment 1string 1", ((TextView) list.getChildAt(0).findViewById(R.id.sheetTitle)).getText().toString());
    }

    @Test
    public void giftReceiverIsPickedAmongTheRoomsMembers() throws Exception {
        signIn("1001", "林小雨");
        openRoom("room_gift");
        signIn("1002", "Studio Nine");
        openRoom("room_gift");
        signIn("1003", "阿木");
        openRoom("room_gift");
        // as the gift card's "more" button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftMemberSelectActivity.class)
                .putExtra(GiftMemberSelectActivity.EXTRA_GROUP_ID, "room_gift");
        GiftMemberSelectActivity page = build(GiftMemberSelectActivity.class, intent);
        step(200);
        RecyclerView list = page.findViewById(R.id.timMemberList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("林小雨", "Studio Nine", "阿木"), shown);
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        GroupMember picked = (GroupMember) shadowOf(page).getResultIntent().getSerializableExtra("selected");
        assertEquals(IdEncoder.encode("1002"), picked.getId());
        assertEquals("Studio Nine", picked.getName());
    }

    @Test
    public void mutedListLiftsAMute() throws Exception {
        signIn("1001", "林小雨");
        openRoom("room_forbid");
        signIn("1003", "阿木");
        openRoom("room_forbid");
        signIn("1001", "林小雨");
        RingChatActivity owner = openRoom("room_forbid");
        // as the member card's mute does
        AppRuntime.getInstance().muteMember("room_forbid", IdEncoder.encode("1003"), 600, new ChatCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomForbiddenListActivity.class)
                .putExtra("roomid", "room_forbid");
        RoomForbiddenListActivity page = build(RoomForbiddenListActivity.class, intent);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            step(100);
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(1, list.getChildCount());
        assertEquals("阿木", ((TextView) list.getChildAt(0).findViewById(R.id.tvCity)).getText().toString());
        list.getChildAt(0).performClick();
        step(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        step(200);
        assertEquals(0, list.getAdapter().getItemCount());
        signIn("1003", "阿木");
        send(openRoom("room_forbid"), "又能说话了");
        assertTrue(shown(owner).contains("又能说话了"));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.userName)).getText().toString());
        }
        return names;
    }

    @Test
    public void rankListOrdersGiversByPointsGiven() throws Exception {
        give("1002", 60, "1001", "room7", 20);
        give("1003", 60, "1001", "room7", 20);
        give("1003", 0, "1001", "room7", 20);
        give("1004", 100, "1001", "room8", 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftRankListActivity.class)
                .putExtra(GiftRankListActivity.EXTRA_ROOM_ID, "room7");
        GiftRankListActivity page = build(GiftRankListActivity.class, intent);
        ViewPager pager = page.findViewById(R.id.viewPager);
        RecyclerView room = null;
        for (int i = 0; i < 50 && (room == null || room.getChildCount() < 2); i++) {
            step(100);
            room = pager.getChildAt(0).findViewById(R.id.recyclerView);
        }
        // the room's givers, most points first; the other room's giver is not among them
        assertEquals(List.of("阿木", "Studio Nine"), names(room));
    }
}
