package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.signIn;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.util.HttpUtils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Listening rooms v2: a room's chat, a ring ordered to the room's vote, and the vote. */
@RunWith(RobolectricTestRunner.class)
public class RoomV2Test {
    private ActivityController<RingChatV2Activity> room;

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

    @After
    public void tearDown() {
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        StartScreensTest.endMain();
    }

    /** The room of a sheet, opened by its Intent, once its chat is joined. */
    private RingChatV2Activity openRoom(String roomId) throws InterruptedException {
        RingSheetInfo sheet = new RingSheetInfo();
        sheet.setSheetId(5005);
        sheet.setSheetTitle("一起听");
        sheet.setAuthorId("1001");
        sheet.setRoomId(roomId);
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        RingChatV2Activity.start(main, sheet);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        room = Robolectric.buildActivity(RingChatV2Activity.class, intent).setup();
        for (int i = 0; i < 50 && !chat().isChatReady(); i++) {
            step(100);
        }
        return room.get();
    }

    private TimChatLayout chat() {
        return room.get().findViewById(R.id.timChatLayout);
    }

    /** The texts the room's chat shows. */
    private String shown() {
        RecyclerView list = chat().getChatLayout().getMessageLayout();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.chat_tips_tv);
            sb.append(text.getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void roomOpensWithItsNoticeAndChats() throws Exception {
        signIn("1003", "阿木");
        RingChatV2Activity page = openRoom("room_v2_chat");
        assertTrue(chat().isChatReady());

        chat().findViewById(R.id.chatButton).performClick();
        step(200);
        assertEquals(View.VISIBLE, page.findViewById(R.id.timInputLayout).getVisibility());
        InputLayout input = page.findViewById(R.id.sinputLayout);
        input.getInputText().setText("大家好");
        ((ViewGroup) input).getChildAt(1).performClick();
        step(200);

        String texts = shown();
        assertTrue(texts, texts.contains("一起听：文明聊天"));
        assertTrue(texts, texts.contains("阿木：大家好"));
    }

    @Test
    public void voteIsCountedOnce() throws Exception {
        signIn("1003", "阿木");
        RingChatV2Activity page = openRoom("room_v2_vote");
        String asked = HttpUtils.request("initiateVoteRing", "&rid=20002&username=Studio&txid=ring_1002&roomId=room_v2_vote");
        assertEquals(0, new JSONObject(asked).getInt("resCode"));
        step(300);
        View vote = page.findViewById(R.id.voteView);
        assertEquals(View.VISIBLE, vote.getVisibility());
        assertTrue(((TextView) vote.findViewById(R.id.content)).getText().toString().contains("清晨"));

        vote.findViewById(R.id.agreeButton).performClick();
        for (int i = 0; i < 30 && !"1".contentEquals(((TextView) vote.findViewById(R.id.agreeCount)).getText()); i++) {
            step(100);
        }
        assertEquals("1", ((TextView) vote.findViewById(R.id.agreeCount)).getText().toString());

        String again = HttpUtils.request("voteRing", "&rid=20002&id=1&username=阿木&txid=ring_1003&roomId=room_v2_vote&vote=1");
        assertEquals(2, new JSONObject(again).getInt("resCode"));
        step(300);
        assertEquals("1", ((TextView) vote.findViewById(R.id.agreeCount)).getText().toString());
    }

    @Test
    public void aRingOrderedInTheRoomIsPutToTheRoomsVote() throws Exception {
        signIn("1002", "Studio Nine");   // a name with a space
        RingChatV2Activity page = openRoom("room_v2_order");

        // the chat's order button opens the add-ring page for a result; a ring's add button answers it
        chat().getOrdeButton().performClick();
        Intent order = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<AddRingActivity> addController = Robolectric.buildActivity(AddRingActivity.class, order);
        shadowOf(addController.get()).setCallingActivity(page.getComponentName());
        AddRingActivity add = addController.setup().get();
        add.findViewById(R.id.searchButton).performClick();
        step(100);
        EditText search = add.findViewById(R.id.searchEdit);
        search.setText("Pixel Choir");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = (RecyclerView) add.findViewById(R.id.searchFragmentContain).findViewById(R.id.recyclerView);
        for (int i = 0; i < 50 && (found.getAdapter() == null || found.getAdapter().getItemCount() < 3); i++) {
            step(100);
        }
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        View addButton = null;
        for (int i = 0; addButton == null && i < found.getChildCount(); i++) {
            addButton = found.getChildAt(i).findViewById(R.id.addButton);
        }
        addButton.performClick();
        assertTrue(add.isFinishing());
        shadowOf(page).receiveResult(order, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        addController.pause().stop().destroy();

        View vote = page.findViewById(R.id.voteView);
        for (int i = 0; i < 30 && vote.getVisibility() != View.VISIBLE; i++) {
            step(100);
        }
        assertEquals(View.VISIBLE, vote.getVisibility());
        assertTrue(((TextView) vote.findViewById(R.id.content)).getText().toString().contains("Studio Nine 点了"));
    }
}
