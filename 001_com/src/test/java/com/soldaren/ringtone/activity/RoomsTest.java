package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.gift.GiftRankListActivity;
import com.soldaren.util.HttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Listen-together rooms: messages between members, mutes, votes, gifts and the gift rank list. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    private static UserInfo signIn(String uid, String name) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setUserName(name);
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        return user;
    }

    /** uid gets points (as a watched reward ad would give them) and gives score of them to tuid in room. */
    private static String give(String uid, int points, String tuid, String room, int score) throws Exception {
        signIn(uid, "u" + uid);
        HttpHelper.request("addUserScore", "", new JSONObject().put("uid", uid).put("score", points), true);
        return HttpHelper.request("givingGift", "", new JSONObject().put("uid", uid).put("tuid", tuid)
                .put("roomId", room).put("score", score), true);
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
        GiftRankListActivity page = Robolectric.buildActivity(GiftRankListActivity.class, intent).setup().get();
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
