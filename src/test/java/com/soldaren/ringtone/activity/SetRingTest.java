package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.waitForHomeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.data.list.SimpleRingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.changering.ChangeRingActivity;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.util.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting a ring as the phone's ringtone or alarm, and the current-ring page. */
@RunWith(RobolectricTestRunner.class)
public class SetRingTest {
    private Application app;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** The title of the sound the phone has as type, once it is set; null if none. */
    private String sound(int type) throws InterruptedException {
        Uri uri = null;
        for (int i = 0; i < 100 && uri == null; i++) {
            step(100);
            uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        }
        return uri == null ? null : RingtoneManager.getRingtone(app, uri).getTitle(app);
    }

    private static void waitPlaying(PlayerService player) throws InterruptedException {
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
    }

    @Test
    public void ringFromHomeListSetAsRingtoneShowsOnCurrentRingPage() throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        RingData ring = (RingData) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitPlaying(PlayerManager.getInstance().getPlayerService());
        list.getChildAt(0).findViewById(R.id.ring_item_button2).performClick();   // 设置
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);   // 设为来电铃声

        assertEquals(ring.name, sound(RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        ActivityController<CurrentRingSettingActivity> screen = Robolectric.buildActivity(
                CurrentRingSettingActivity.class, new Intent(app, CurrentRingSettingActivity.class)).setup();
        CurrentRingSettingActivity page = screen.get();
        ListView rows = page.findViewById(R.id.my_ringtone_setting_list);
        TextView first = null;
        for (int i = 0; i < 50 && (first == null || !ring.name.contentEquals(first.getText())); i++) {
            step(100);
            first = rows.getChildCount() > 0 ? rows.getChildAt(0).findViewById(R.id.tv_ring_name) : null;
        }
        assertEquals(ring.name, first.getText().toString());

        rows.getChildAt(0).findViewById(R.id.btn_change_ring).performClick();   // 更换: hot ringtones
        ListView hot = null;
        for (int i = 0; i < 100 && (hot == null || hot.getCount() == 0); i++) {
            step(100);
            hot = page.findViewById(R.id.list_view);
        }
        assertEquals(page.getString(R.string.set_ringtone),
                ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals(ring.name, ((RingData) hot.getItemAtPosition(0)).name);
        screen.pause().stop().destroy();   // the change list holds the player on its ring until it closes
    }

    @Test
    public void ringSetAsAlarmFromPlayerScreenLeavesTheRingtone() throws Exception {
        startMain();
        RingData ring = new RingData();
        ring.rid = "20002";
        ring.name = "清晨";
        ring.setMp3URL("/ringres/20002.mp3");
        ring.setMp3Bitrate(128);
        SimpleRingList list = new SimpleRingList("test_list");
        list.addRing(ring);
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        player.playList(list, 0);
        waitPlaying(player);
        DuoPlayerActivity screen = Robolectric.buildActivity(DuoPlayerActivity.class,
                new Intent(app, DuoPlayerActivity.class)).setup().get();
        step(500);
        screen.findViewById(R.id.setButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // 设为闹钟铃声

        assertEquals(ring.name, sound(RingtoneManager.TYPE_ALARM));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void changeRingScreenListsTheHotSoundsOfItsType() throws Exception {
        Intent intent = new Intent(app, ChangeRingActivity.class).putExtra("title", "设置短信铃声").putExtra("type", 1);
        ActivityController<ChangeRingActivity> controller = Robolectric.buildActivity(ChangeRingActivity.class, intent).setup();
        ChangeRingActivity screen = controller.get();
        ListView hot = null;
        for (int i = 0; i < 100 && (hot == null || !(hot.getItemAtPosition(0) instanceof RingData)); i++) {
            step(100);
            hot = screen.findViewById(R.id.list_view);
        }
        assertEquals("设置短信铃声", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Soft Chime", ((RingData) hot.getItemAtPosition(0)).name);   // list 5 of the server: message sounds
        controller.pause().stop().destroy();
    }
}
