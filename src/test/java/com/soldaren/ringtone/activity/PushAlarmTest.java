package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.service.PushService;
import com.soldaren.util.PushManager;
import com.soldaren.util.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    @Test
    public void mainScreensAlarmFetchesTheServersPushAndNotifiesItsSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartScreensTest.startMain();

        // the main screen sets the push alarm; its broadcast starts the push service
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("the main screen sets the push alarm", alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.soldaren.alarm.action", fired.getAction());
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(fired);
        StartScreensTest.step(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the alarm starts the push service", started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);

        // the service fetches the server's push XML; its message becomes a notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = null;
        for (int i = 0; i < 100 && push == null; i++) {
            StartScreensTest.step(100);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("新歌上架".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    push = n;
                }
            }
        }
        assertNotNull("the push message is shown", push);
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("search", tap.getStringExtra("action"));
        assertEquals("热门", tap.getStringExtra("para"));
    }

    @Test
    public void miPushMessageIsShownAndItsRingPlaysWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String xml = "<push><item id=\"7\" title=\"小米推送\" content=\"新铃声\" action=\"play\" para=\"20002\"/></push>";
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", new com.xiaomi.mipush.sdk.f(xml, "小米推送", "", "")));
        StartScreensTest.step(100);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("小米推送".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                push = n;
            }
        }
        assertNotNull("the MiPush message is shown", push);
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("play", tap.getStringExtra("action"));
        assertEquals("20002", tap.getStringExtra("para"));

        // the tapped message opens the main screen, which plays the ring of that id
        StartScreensTest.startMain(tap);
        StartScreensTest.waitUntil(() -> playing() != null && "20002".equals(playing().rid));
        assertEquals("清晨", playing().name);
    }

    @Test
    public void messagesListedNewestFirstAreNotShownAgainOnTheNextCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String xml = "<push><item id=\"902\" title=\"新歌\" content=\"\" action=\"search\" para=\"新歌\"/>"
                + "<item id=\"901\" title=\"热歌\" content=\"\" action=\"search\" para=\"热歌\"/></push>";
        final java.util.List<String> shown = new java.util.ArrayList<>();
        PushManager.PushCallback callback = new PushManager.PushCallback() {
            @Override public void onIntOne(int message) { }
            @Override public void onIntTwo(int message) { }
            @Override public void onBoolean(boolean message) { }
            @Override public void onString(String message) { shown.add(message); }
            @Override public void onEmpty() { }
        };
        PushManager.create(app, callback).handleXml(xml);
        assertEquals(2, shown.size());
        // the next check fetches the same XML: both messages were shown already
        PushManager.create(app, callback).handleXml(xml);
        assertEquals(2, shown.size());
    }

    private static RingData playing() {
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        return player == null ? null : player.getCurrentRing();
    }
}
