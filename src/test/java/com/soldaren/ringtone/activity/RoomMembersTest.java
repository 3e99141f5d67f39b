package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ui.chat.GroupMemberActivity;
import com.soldaren.ui.chat.RingChatActivity;
import com.soldaren.ui.chat.gift.GiftGivingFragment;
import com.soldaren.util.HttpUtils;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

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

/** A room's members and friends, and gifts given with room points. */
@RunWith(RobolectricTestRunner.class)
public class RoomMembersTest {

    private RingToneMelnodexActivity main;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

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

    private static void signIn(String uid, String name, int score) {
        UserInfo user = StartScreensTest.signIn(uid, name);
        user.setScore(score);
        DataManager.getInstance().saveUserInfo(user);
    }

    /** The room of a sheet, joined as the sheet pages open it. */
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
        RingChatActivity page = build(RingChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        for (int i = 0; i < 50 && page.findViewById(R.id.timChatMessageList) == null; i++) {
            step(100);
        }
        step(200);
        return page;
    }

    /** The room's member list, as the room chat's member button opens it. */
    private RecyclerView members(String roomId) throws InterruptedException {
        GroupInfo group = new GroupInfo();
        group.setId(roomId);
        group.setChatName("一起听");
        group.setOwner(IdEncoder.encode("1001"));
        group.setOwnerName("林小雨");
        GroupMemberActivity page = build(GroupMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("groupInfo", group));
        step(300);
        RecyclerView members = page.findViewById(R.id.timMemberList);
        members.measure(0, 0);
        members.layout(0, 0, 480, 2000);
        return members;
    }

    /** The card of the room's member at row i, once it shows the member's roles. */
    private android.app.Dialog card(RecyclerView members, int i) throws InterruptedException {
        members.getChildAt(i).performClick();
        step(300);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void memberListShowsTheRoomsMembersAndTheFriends() throws Exception {
        signIn("1002", "Studio Nine", 0);
        openRoom("room_members");
        signIn("1003", "阿木", 0);
        openRoom("room_members");
        signIn("1001", "林小雨", 0);
        openRoom("room_members");
        // as the room chat's member button opens it
        GroupInfo group = new GroupInfo();
        group.setId("room_members");
        group.setChatName("一起听");
        group.setOwner(IdEncoder.encode("1002"));
        group.setOwnerName("Studio Nine");
        GroupMemberActivity page = build(GroupMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("groupInfo", group));
        RecyclerView members = page.findViewById(R.id.timMemberList);
        waitUntil(() -> texts(members, R.id.timMemberName).size() == 3);
        assertEquals(List.of("Studio Nine", "阿木", "林小雨"), texts(members, R.id.timMemberName));
        // a member's card shows that member
        members.getChildAt(1).performClick();
        step(300);
        assertEquals("阿木", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.userName)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // the friends' tab: the users that follow the user back
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        step(500);
        Fragment friends = page.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = friends.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> !texts(list, R.id.userName).isEmpty());
        assertEquals(List.of("Studio Nine"), texts(list, R.id.userName));
    }

    @Test
    public void giftNeedsTwentyPointsAndLowersThem() throws Exception {
        signIn("1002", "Studio Nine", 0);
        UserData receiver = new UserData();
        receiver.uid = "1001";
        receiver.userName = "林小雨";
        GroupMemberActivity host = build(GroupMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupMemberActivity.class).putExtra("groupInfo", new GroupInfo()));
        // as a member card's gift button opens it
        GiftGivingFragment.newInstanceForUser(receiver, "room_gift").show(host.getSupportFragmentManager());
        step(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.givingButton).performClick();
        step(300);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        // 30 points, as a watched reward video gives them (the ad stand-in hands out none)
        HttpUtils.request("addUserScore", "", new JSONObject().put("uid", "1002").put("score", 30), true);
        signIn("1002", "Studio Nine", 30);
        GiftGivingFragment.newInstanceForUser(receiver, "room_gift").show(host.getSupportFragmentManager());
        step(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.givingButton).performClick();
        for (int i = 0; i < 50 && DataManager.getInstance().getUserInfo().getScore() == 30; i++) {
            step(100);
        }
        assertEquals(10, DataManager.getInstance().getUserInfo().getScore());
        // the server's balance is lowered too: a second gift is refused with the 10 points left
        JSONObject again = new JSONObject(HttpUtils.request("givingGift", "", new JSONObject().put("uid", "1002")
                .put("tuid", "1001").put("roomId", "room_gift").put("score", 20), true));
        assertEquals(2, again.getInt("resCode"));
        assertEquals(10, again.getInt("score"));
    }

    @Test
    public void ownerReleasesAnAdminThroughTheMemberCard() throws Exception {
        signIn("1001", "林小雨", 0);
        openRoom("room_admin");
        signIn("1003", "阿木", 0);
        openRoom("room_admin");
        // only the room's owner sets roles
        JSONObject refused = new JSONObject(HttpUtils.request("setRoomMemberRole", "", new JSONObject()
                .put("txid", IdEncoder.encode("1003")).put("roomId", "room_admin").put("role", 300), true));
        assertEquals(1, refused.getInt("resCode"));
        signIn("1001", "林小雨", 0);
        openRoom("room_admin");
        // as the backend's admin approval does
        HttpUtils.request("setRoomMemberRole", "", new JSONObject()
                .put("txid", IdEncoder.encode("1003")).put("roomId", "room_admin").put("role", 300), true);
        RecyclerView members = members("room_admin");
        android.app.Dialog card = card(members, 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.releaseAdminButton).getVisibility());
        card.findViewById(R.id.releaseAdminButton).performClick();
        step(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        for (int i = 0; i < 50 && !"解除管理成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            step(100);
        }
        assertEquals("解除管理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, card(members, 1).findViewById(R.id.releaseAdminButton).getVisibility());
    }

    @Test
    public void superuserMutesAMemberThroughTheMemberCard() throws Exception {
        signIn("1001", "林小雨", 0);
        openRoom("room_su");
        signIn("1003", "阿木", 0);
        openRoom("room_su");
        // a mute asked of the server by one who is no superuser is refused
        JSONObject refused = new JSONObject(HttpUtils.request("chatshutup", "", new JSONObject()
                .put("txid", IdEncoder.encode("1001")).put("roomid", "room_su").put("shutuptime", 600), true));
        assertEquals(1, refused.getInt("resCode"));
        UserInfo superuser = StartScreensTest.signIn("1004", "管理员");
        superuser.setIsSuperuser(1);
        DataManager.getInstance().saveUserInfo(superuser);
        openRoom("room_su");
        android.app.Dialog card = card(members("room_su"), 1);
        card.findViewById(R.id.forbiddenButton).performClick();
        card.findViewById(R.id.sureButton).performClick();
        step(500);
        signIn("1003", "阿木", 0);
        RingChatActivity member = openRoom("room_su");
        ((EditText) member.findViewById(R.id.timChatInput)).setText("还能说话吗");
        member.findViewById(R.id.timChatSend).performClick();
        step(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tim_chat_send_failed), ShadowToast.getTextOfLatestToast());
    }
}
