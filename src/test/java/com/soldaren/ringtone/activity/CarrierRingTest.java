package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.soldaren.base.bean.CailingVideo;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.SimpleRingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.cailing.FreeCailingActivity;
import com.soldaren.ui.cailing.CailingManageActivity;
import com.soldaren.ui.cailing.CailingVideoListFragment;
import com.soldaren.ui.cailing.CailingVideoPlayActivity;
import com.soldaren.ui.cailing.CmccVideoCailingActivity;
import com.soldaren.ui.cailing.CuccMemInfoActivity;
import com.soldaren.ui.cailing.GiveCailingActivity;
import com.soldaren.ui.cailing.TestCmccWeb;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.OrderDialog;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.cmcc.CmccVipActivity;

import common.lib.carrier.CarrierService;

import java.lang.reflect.Method;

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

import stubserver.StubServer;

/** Carrier colour rings (cailing) on a China Mobile SIM: setting one, the VIP it needs, gifts, the manage page, order pages. */
@RunWith(RobolectricTestRunner.class)
public class CarrierRingTest {
    private static final String PHONE = "13800138000";   // a China Mobile number
    private Application app;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
        CarrierService.reset();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    private static RingData carrierRing() {
        RingData ring = new RingData();
        ring.rid = "20002";
        ring.name = "清晨";
        ring.cid = "600902000009";
        ring.setMp3URL("/ringres/20002.mp3");
        ring.setMp3Bitrate(128);
        return ring;
    }

    /** The player's cailing button; a user without a number types it into the dialog that opens. */
    private void setCailingFromPlayer(RingData ring, boolean asksNumber) throws Exception {
        SimpleRingList list = new SimpleRingList("test_list");
        list.addRing(ring);
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        player.playList(list, 0);
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
        ActivityController<DuoPlayerActivity> screen = Robolectric.buildActivity(DuoPlayerActivity.class,
                new Intent(app, DuoPlayerActivity.class)).setup();
        step(500);
        View button = screen.get().findViewById(R.id.cailingButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        if (asksNumber) {
            ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) find(content, EditText.class, null)).setText(PHONE);
            find(content, Button.class, "确定").performClick();
        }
        step(500);
        screen.pause().stop().destroy();
    }

    private static View find(View root, Class<?> kind, String text) {
        if (kind.isInstance(root) && (text == null || text.equals(((android.widget.TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cailingOfAUserWithoutVipLeadsToTheVipOfferAndIsSetOnceTheCarrierOpensTheVip() throws Exception {
        startMain();
        RingData ring = carrierRing();
        setCailingFromPlayer(ring, true);

        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(CmccVipActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("", PrefsUtils.getString(app, "DEFAULT_CAILING_ID", ""));
        assertTrue(CarrierService.getRings(PHONE).isEmpty());
        assertEquals(0, DataManager.getInstance().getUserInfo().getVipType());
        ActivityController<CmccVipActivity> vipPage = Robolectric.buildActivity(CmccVipActivity.class, offer).setup();
        step(500);
        vipPage.get().findViewById(R.id.openButton).performClick();   // 立即开通: the carrier's paid order
        step(500);
        assertEquals("开通失败：中国移动彩铃服务暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataManager.getInstance().getUserInfo().getVipType());
        vipPage.pause().stop().destroy();

        CarrierService.open(PHONE, true);   // the carrier's VIP, which only the carrier can open
        setCailingFromPlayer(ring, false);   // the number is known now

        assertEquals(ring.cid, PrefsUtils.getString(app, "DEFAULT_CAILING_ID", ""));
        assertEquals(ring.cid, CarrierService.getRings(PHONE).get(0)[0]);
        UserInfo user = DataManager.getInstance().getUserInfo();
        assertEquals(1, user.getVipType());
        assertEquals(PHONE, user.getPhoneNum());
        assertEquals("已成功设置为您的当前彩铃", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRingOfTheHomeColourRingChartOffersTheColourRingWhoseSettingTheCarrierRefuses() throws Exception {
        ViewPager main = startMain().findViewById(R.id.vPager);
        ViewPager tabs = ((FragmentPagerAdapter) main.getAdapter()).getItem(0).getView().findViewById(R.id.vPager);   // the home tab's
        StartScreensTest.waitUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() > 4);
        tabs.setCurrentItem(4, false);   // 彩铃榜: list 20 on a China Mobile SIM
        ListView chart = null;
        for (int i = 0; i < 100 && (chart == null || !(chart.getItemAtPosition(0) instanceof RingData)); i++) {
            step(100);
            chart = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(4).getView().findViewById(R.id.list_view);
        }
        assertEquals("彩铃榜", tabs.getAdapter().getPageTitle(4).toString());
        chart.performItemClick(chart.getChildAt(0), 0, chart.getItemIdAtPosition(0));
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        StartScreensTest.waitUntil(() -> player.getPlayStatus() == PlayerService.STATUS_PLAYING);
        step(100);
        View button = chart.getChildAt(0).findViewById(R.id.ring_item_button3);   // 彩铃
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(content, EditText.class, null)).setText(PHONE);
        find(content, Button.class, "确定").performClick();
        step(500);

        Intent offer = shadowOf(app).getNextStartedActivity();   // the number has no VIP: the carrier's VIP is offered
        assertEquals(CmccVipActivity.class.getName(), offer.getComponent().getClassName());
        ActivityController<CmccVipActivity> vipPage = Robolectric.buildActivity(CmccVipActivity.class, offer).setup();
        vipPage.get().findViewById(R.id.openButton).performClick();
        step(500);
        assertEquals("开通失败：中国移动彩铃服务暂不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(CarrierService.getRings(PHONE).isEmpty());
        vipPage.pause().stop().destroy();
    }

    @Test
    public void giftToAnEmptyNumberIsRefused() throws Exception {
        Intent intent = new Intent(app, GiveCailingActivity.class).putExtra("ringdata", carrierRing())
                .putExtra("operator_type", 0);
        ActivityController<GiveCailingActivity> controller = Robolectric.buildActivity(GiveCailingActivity.class, intent).setup();
        GiveCailingActivity page = controller.get();
        page.findViewById(R.id.buy_cailing).performClick();
        step(500);

        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());   // no order was started
        controller.pause().stop().destroy();
    }

    @Test
    public void orderPageConfirmIsCheckedWithTheCarrier() throws Exception {
        Intent intent = new Intent(app, CommonWebActivity.class).putExtra("url", "http://vip.ringapp.example/order.html")
                .putExtra("ring_id", "20002").putExtra("order_id", "order-1").putExtra("order_type", 1);
        ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("ringTone");
        Method confirm = bridge.getClass().getMethod("confirmResult");
        confirm.invoke(bridge);   // what the carrier's order page calls once the user confirmed
        step(1500);

        assertEquals("订购未成功：运营商未确认订单", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoCailingPageOfANumberWithoutVipStopsBeforeTheCarriersVipPage() throws Exception {
        UserInfo user = DataManager.getInstance().getUserInfo();
        user.setPhoneNum(PHONE);
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        Intent intent = new Intent(app, CmccVideoCailingActivity.class).putExtra("contentId", "600926000001")
                .putExtra("copyrightId", "699052");
        ActivityController<CmccVideoCailingActivity> controller = Robolectric.buildActivity(CmccVideoCailingActivity.class, intent).setup();
        step(500);

        assertTrue(controller.get().isFinishing());   // the carrier gave no token for its VIP page
        assertNull(shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(0, DataManager.getInstance().getUserInfo().getVipType());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoRingPageOffersTheVipForSettingItsVideo() throws Exception {
        java.util.ArrayList<CailingVideo> videos = new java.util.ArrayList<>();
        for (String id : new String[]{"30001", "30002"}) {
            CailingVideo video = new CailingVideo();
            video.setContentId(id);
            video.setName("视频彩铃" + id);
            video.setVideoUrl("http://www.ringservice.example/videores/" + id + ".mp4");
            videos.add(video);
        }
        Intent intent = new Intent(app, CailingVideoPlayActivity.class).putParcelableArrayListExtra("video_list", videos)
                .putExtra("position", 1);
        ActivityController<CailingVideoPlayActivity> controller = Robolectric.buildActivity(CailingVideoPlayActivity.class, intent).setup();
        step(500);
        android.support.v7.widget.RecyclerView pages = controller.get().findViewById(R.id.recyclerView);
        View page = pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("视频彩铃30002", ((android.widget.TextView) page.findViewById(R.id.video_name)).getText().toString());

        page.findViewById(R.id.video_set_cailing).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class, "确定").performClick();
        assertEquals(CmccVipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void membershipPageSaysSubscribedOnlyForAMonthlyMember() throws Exception {
        ActivityController<CuccMemInfoActivity> controller = Robolectric.buildActivity(CuccMemInfoActivity.class,
                new Intent(app, CuccMemInfoActivity.class)).setup();
        assertEquals("炫铃包月", ((android.widget.TextView) controller.get().findViewById(R.id.header_title)).getText().toString());
        controller.pause().stop().destroy();

        UserInfo user = DataManager.getInstance().getUserInfo();
        user.setVipType(3);
        DataManager.getInstance().saveUserInfo(user);
        controller = Robolectric.buildActivity(CuccMemInfoActivity.class, new Intent(app, CuccMemInfoActivity.class)).setup();
        assertEquals("炫铃包月(已订购)", ((android.widget.TextView) controller.get().findViewById(R.id.header_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void searchCommandOpensTheCarrierTestScreenWhichAsksTheCarrier() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ((android.widget.TextView) search.findViewById(R.id.search_input)).setText("*#06#testcmcc");
        search.findViewById(R.id.search_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TestCmccWeb.class.getName(), next.getComponent().getClassName());

        ActivityController<TestCmccWeb> controller = Robolectric.buildActivity(TestCmccWeb.class, next).setup();
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class, null)).setText(PHONE);
        find(root, Button.class, "查询用户状态").performClick();
        step(200);
        String log = logText(root);
        assertTrue(log, log.contains("checkUserStatus: VipCheckResult{success=true, code=0, message=}{vip=false, cailing=false}"));
        controller.pause().stop().destroy();
    }

    private static String logText(View root) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).isTextSelectable()) {
            return ((android.widget.TextView) root).getText().toString();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String found = logText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void managePageListsTheRingsOfTheUsersNumber() throws Exception {
        UserInfo user = DataManager.getInstance().getUserInfo();
        user.setPhoneNum(PHONE);
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        CarrierService.open(PHONE, true);
        CarrierService.setRing(PHONE, "600902000009", "清晨", "林小雨");

        ActivityController<CailingManageActivity> controller = Robolectric.buildActivity(CailingManageActivity.class,
                new Intent(app, CailingManageActivity.class)).setup();
        CailingManageActivity page = controller.get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || !(list.getItemAtPosition(0) instanceof RingData)); i++) {
            step(100);
            list = page.findViewById(R.id.list_view);
        }
        assertEquals("清晨", ((RingData) list.getItemAtPosition(0)).name);
        assertEquals(page.getString(R.string.cmcc_manage_hint),
                ((android.widget.TextView) page.findViewById(R.id.cailing_bottom_tips)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void telecomVideoDiyOfANumberWithoutTheVideoPackageStopsAtTheOrder() throws Exception {
        String telecom = "18900000000";
        UserInfo user = DataManager.getInstance().getUserInfo();
        user.setPhoneNum(telecom);
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        FunVideoListActivity page = Robolectric.buildActivity(FunVideoListActivity.class,
                new Intent(app, FunVideoListActivity.class).putExtra("video_list_id", 3)).setup().get();
        android.support.v7.widget.RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() == 0); i++) {
            step(100);
            grid = page.findViewById(R.id.fragment_video_home_rv);
        }
        grid.getChildAt(0).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        step(500);
        android.support.v7.widget.RecyclerView pages = player.findViewById(R.id.video_play_rv);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_play_cailing).performClick();
        step(500);

        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderDialog);   // the monthly video package is a paid order
        assertTrue(CarrierService.getRings(telecom).isEmpty());
    }

    @Test
    public void videoRingGridListsTheCarriersVideosAndOpensOne() throws Exception {
        ActivityController<android.support.v7.app.AppCompatActivity> host =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup();
        CailingVideoListFragment grid = CailingVideoListFragment.newInstance(CailingVideoListFragment.TYPE_CM);
        grid.setUserVisibleHint(true);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        android.support.v7.widget.RecyclerView list = host.get().findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            step(100);
        }
        assertEquals(2, list.getAdapter().getItemCount());   // the China Mobile videos only
        View first = list.getChildAt(0);
        assertEquals("清晨跑步", ((android.widget.TextView) first.findViewById(R.id.item_video_home_title)).getText().toString());

        first.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(CailingVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getParcelableArrayListExtra("video_list").size());
        host.pause().stop().destroy();
    }

    /** The free ring page of a signed-in user who holds the given points, once it shows them. */
    private ActivityController<FreeCailingActivity> openFreeRingPage(int score) throws Exception {
        StubServer.startForApp().reset();
        UserInfo user = DataManager.getInstance().getUserInfo();
        user.setUid("1002");
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        HttpUtils.request("addUserScore", "", new JSONObject().put("uid", "1002").put("score", score), true);
        Intent intent = new Intent(app, FreeCailingActivity.class).putExtra("ringdata", carrierRing())
                .putExtra("listid", "20");
        ActivityController<FreeCailingActivity> controller = Robolectric.buildActivity(FreeCailingActivity.class, intent).setup();
        android.widget.TextView points = controller.get().findViewById(R.id.user_points);
        for (int i = 0; i < 50 && points.getText().toString().equals("0"); i++) {
            step(100);
        }
        assertEquals(String.valueOf(score), points.getText().toString());
        return controller;
    }

    @Test
    public void freeRingPageShowsTheUsersPointsAndExchangesThemOnTheGiftPage() throws Exception {
        // 120 points, as a watched reward video gives them (the point wall stand-in offers no apps)
        ActivityController<FreeCailingActivity> controller = openFreeRingPage(120);

        controller.get().findViewById(R.id.free_cailing_exchange).performClick();
        Intent gift = shadowOf(app).getNextStartedActivity();
        assertEquals(GiveCailingActivity.class.getName(), gift.getComponent().getClassName());
        assertTrue(gift.getBooleanExtra("freering", false));
        assertEquals("清晨", ((RingData) gift.getParcelableExtra("ringdata")).name);
        controller.pause().stop().destroy();
    }

    @Test
    public void freeRingPageShortOfPointsCountsTheAppsStillToInstall() throws Exception {
        ActivityController<FreeCailingActivity> controller = openFreeRingPage(30);

        controller.get().findViewById(R.id.free_cailing_exchange).performClick();
        // 70 points short at 20 points an app: 3 apps give only 60
        assertEquals("积分不够，再安装4个应用就可以兑换啦！", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
