package com.soldaren.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.SimpleRingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.RewardAdDialog;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.cmcc.CmccVipActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The list pages' play bar (PlayControllerView on the user page): downloads and the play mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayBarTest {

    private Application app;
    private PlayerService player;

    @Before
    public void setUp() {
        StubServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        player = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), player.onBind(new Intent()));
        PlayerManager.getInstance().setPlayerService(player);   // as the main screen binds it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void step(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    private static RingData ring(String rid) {
        RingData ring = new RingData();
        ring.rid = rid;
        ring.name = "ring" + rid;
        ring.setMp3URL("/ringres/" + rid + ".mp3");
        ring.setMp3Bitrate(128);
        return ring;
    }

    /** Plays the rings and opens a user page, whose bar follows the player. */
    private UserMainPageV2Activity pageWhilePlaying(RingData... rings) throws InterruptedException {
        SimpleRingList list = new SimpleRingList("test_list");
        for (RingData ring : rings) {
            list.addRing(ring);
        }
        player.playList(list, 0);
        step(500);
        Intent page = new Intent(app, UserMainPageV2Activity.class).putExtra(UserMainPageV2Activity.TUID_KEY, "1001");
        return Robolectric.buildActivity(UserMainPageV2Activity.class, page).setup().get();
    }

    private File saved(RingData ring) {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), ring.name + "_" + ring.rid + ".mp3");
    }

    @Test
    public void playerScreenOpenedFromTheBarFollowsTheRingChange() throws Exception {
        RingData first = ring("20001");
        first.commentNum = 3;
        RingData second = ring("20002");
        second.commentNum = 7;
        UserMainPageV2Activity page = pageWhilePlaying(first, second);
        page.findViewById(R.id.tv_play_controller_song_text).performClick();
        DuoPlayerActivity screen = Robolectric.buildActivity(DuoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        step(500);
        TextView cover = screen.findViewById(R.id.ringName);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(first.name, cover.getText().toString());
        assertEquals("评论(3)", tabs.getTabAt(2).getText().toString());

        player.playNext(true);
        step(500);
        assertEquals(second.name, cover.getText().toString());
        assertEquals("评论(7)", tabs.getTabAt(2).getText().toString());
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);   // the lyric tab
        step(500);
        screen.findViewById(R.id.uploadLyric).performClick();
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(LyricUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(second.rid, upload.getStringExtra("extra_rid"));
    }

    @Test
    public void downloadPastTheDailyLimitWaitsForTheReward() throws Exception {
        RingData ring = ring("20001");
        UserMainPageV2Activity page = pageWhilePlaying(ring);
        // the day's count past the limit (15 from the server config, 20 without it)
        for (int i = 0; i < 20; i++) {
            DownloadRewardManager.getInstance().countDownload();
        }
        page.findViewById(R.id.iv_download_ring).performClick();
        step(500);
        RewardAdDialog offer = (RewardAdDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.okButton).performClick();   // watch the video: there is no ad
        step(500);
        page.findViewById(R.id.iv_download_ring).performClick();
        step(500);
        assertNotEquals("asked again", offer, ShadowDialog.getLatestDialog());
        assertFalse(saved(ring).exists());

        DownloadRewardManager.getInstance().grantFreeDownloads();   // the reward
        page.findViewById(R.id.iv_download_ring).performClick();
        for (int i = 0; i < 50 && !saved(ring).exists(); i++) {
            step(100);
        }
        assertEquals("已添加到我的下载", ShadowToast.getTextOfLatestToast());
        assertTrue(saved(ring).exists());
    }

    @Test
    public void aNewDayGivesTheFreeDownloadsBack() throws Exception {
        RingData ring = ring("20001");
        UserMainPageV2Activity page = pageWhilePlaying(ring);
        for (int i = 0; i < 20; i++) {
            DownloadRewardManager.getInstance().countDownload();
        }
        // the count past the limit was made yesterday (in the prefs of the app the manager holds)
        Context held = ReflectionHelpers.getField(DownloadRewardManager.getInstance(), "context");
        PrefsUtils.putLong(held, "download_reward_day", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        page.findViewById(R.id.iv_download_ring).performClick();
        for (int i = 0; i < 50 && !saved(ring).exists(); i++) {
            step(100);
        }
        assertTrue(saved(ring).exists());
    }

    @Test
    public void highQualityDownloadOfAUserWhoIsNotVipOpensTheVipPage() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setPhoneNum("13800138000");
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        RingData ring = ring("20002");
        ring.cid = "600902000009999999";
        UserMainPageV2Activity page = pageWhilePlaying(ring);

        page.findViewById(R.id.iv_download_ring).performClick();
        ViewGroup choice = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        choice.getChildAt(2).performClick();   // 高品质下载(VIP)
        step(500);
        assertEquals(CmccVipActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(saved(ring).exists());
    }

    @Test
    public void playModeChosenInTheDialogIsTheOneNextFollows() throws Exception {
        UserMainPageV2Activity page = pageWhilePlaying(ring("20001"), ring("20002"));
        page.findViewById(R.id.iv_play_mode).performClick();
        PlayModeDialog dialog = (PlayModeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.play_one_circle).performClick();
        step(100);
        player.playNext(true);
        assertEquals("20001", player.getCurrentRing().rid);

        dialog.findViewById(R.id.play_circle).performClick();
        step(100);
        player.playNext(true);
        assertEquals("20002", player.getCurrentRing().rid);
    }
}
