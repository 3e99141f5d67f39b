package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowManager;
import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.ui.CallLogNotify;
import com.soldaren.callshow.ui.CallShowRingtoneTarget;
import com.soldaren.core.incallui.DialerIntentActivity;
import com.soldaren.core.permissioncompat.PermissionFixActivity;
import com.soldaren.core.permissioncompat.guide.PermissionGuideActivity;
import com.soldaren.ringtone.R;
import com.soldaren.ui.video.CallShowHelperActivity;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.video.callshow.CallshowSettingActivity;
import com.soldaren.ui.video.permission.PermissionRequestActivity;
import com.soldaren.ringtone.util.widget.SwitchButton;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StoragePaths;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A video as the call show: set from the preview, shown while a call rings, then the after-call card. */
@RunWith(RobolectricTestRunner.class)
public class CallShowTest {
    private Application app;
    private ServiceController<CallShowService> service;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        // the user let the app draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        StartScreensTest.endMain();
    }

    private RingData cachedVideo(String rid) throws Exception {
        RingData ring = new RingData();
        ring.rid = rid;
        ring.name = "晚霞";
        ring.setMp3URL("/ringres/20002.mp3");
        ring.vurl = "http://www.ringservice.example/videores/" + rid + ".mp4";
        // the video was watched, so its file is in the video cache
        File video = new File(StoragePaths.getDirectory(17) + DeviceUtils.md5(ring.vurl) + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        return ring;
    }

    /** The phone tells the app of the call's state, as the system does. */
    private void phoneState(String state, String number) throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
                TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                        : TelephonyManager.EXTRA_STATE_IDLE.equals(state) ? TelephonyManager.CALL_STATE_IDLE
                        : TelephonyManager.CALL_STATE_OFFHOOK);
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            broadcast.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        step(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver wakes the call show service", start);
        assertEquals(CallShowService.class.getName(), start.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(CallShowService.class, start).create();
        }
        service.withIntent(start).startCommand(0, 1);
        step(100);
    }

    private static List<View> windows(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
        return windows.getViews();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String shownVideo() throws Exception {
        for (View window : windows(app)) {
            CallShowRingtoneTarget target = find(window, CallShowRingtoneTarget.class);
            if (target != null) {
                Field path = CallShowRingtoneTarget.class.getDeclaredField("path");
                path.setAccessible(true);
                return (String) path.get(target);
            }
        }
        return null;
    }

    /** The activities started since the last look: each one's action, or its class. */
    private List<String> startedActivities() {
        List<String> started = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i.getAction() != null ? i.getAction() : i.getComponent().getClassName());
        }
        return started;
    }

    private String setFromPreview(RingData ring) throws Exception {
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        CallShowPreviewActivity.start4(main, ring, "test_list");
        CallShowPreviewActivity screen = Robolectric.buildActivity(CallShowPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        step(1000);
        assertEquals("设置来电秀", ((TextView) screen.findViewById(R.id.setButton)).getText().toString());
        screen.findViewById(R.id.setButton).performClick();
        return StoragePaths.getDirectory(17) + DeviceUtils.md5(ring.vurl) + ".mp4";
    }

    @Test
    public void videoSetForEveryCallerShowsWhileACallRings() throws Exception {
        String video = setFromPreview(cachedVideo("30001"));
        for (int i = 0; i < 50 && CallShowManager.getVideoPath(app, "13912345678", 0) == null; i++) {
            step(100);
        }

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        assertEquals(video, shownVideo());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull("answering closes the call show", shownVideo());
    }
    @Test
    public void aContactsOwnVideoWinsForThatContactsNumber() throws Exception {
        assertTrue(CallShowManager.SystemCallSetter.setEnabled(app, true));
        assertTrue(CallShowManager.SystemCallSetter.setVideo(app, CallShowRingtoneTarget.class, "/sdcard/all.mp4"));
        assertTrue(CallShowManager.ContactCallSetter.setContactVideo(app, "138-0013-8000",
                CallShowRingtoneTarget.class, "/sdcard/mom.mp4", 2));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        assertEquals("/sdcard/mom.mp4", shownVideo());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        assertEquals("/sdcard/all.mp4", shownVideo());

        CallShowManager.SystemCallSetter.setEnabled(app, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800138000");
        assertNull("switched off, no call shows a video", shownVideo());
    }

    @Test
    public void theRowForEveryCallerCannotBeDeleted() {
        CallShowManager.SystemCallSetter.setVideo(app, CallShowRingtoneTarget.class, "/sdcard/all.mp4");
        CallShowManager.ContactCallSetter.setContactVideo(app, "13800138000", CallShowRingtoneTarget.class, "/sdcard/mom.mp4", 2);
        ContentResolver resolver = app.getContentResolver();

        assertEquals(0, resolver.delete(CallShowManager.CONFIG_URI, "phone = ?", new String[]{"globalphone"}));
        assertEquals(1, resolver.delete(CallShowManager.CONFIG_URI, "phone = ?", new String[]{"13800138000"}));
        try (Cursor rows = resolver.query(CallShowManager.CONFIG_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        assertEquals("/sdcard/all.mp4", CallShowManager.getVideoPath(app, "13800138000", 0));
    }

    @Test
    public void afterTheCallTheCardOffersTheNumbersActions() throws Exception {
        CallShowManager.SystemCallSetter.setEnabled(app, true);
        CallShowManager.SystemCallSetter.setVideo(app, CallShowRingtoneTarget.class, "/sdcard/all.mp4");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        CallLogNotify card = null;
        for (View window : windows(app)) {
            card = card != null ? card : find(window, CallLogNotify.class);
        }
        assertNotNull("the after-call card shows", card);
        assertNull("the call show closed", shownVideo());
        android.widget.TextView name = card.findViewById(com.soldaren.callshow.R.id.nickName);
        // the card looks the number up among the contacts; a stranger is named by the number
        for (int i = 0; i < 20 && !"13912345678".contentEquals(name.getText()); i++) {
            step(100);
        }
        assertEquals("13912345678", name.getText().toString());

        shadowOf(app).clearNextStartedActivities();
        card.findViewById(com.soldaren.callshow.R.id.dialButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getData().toString());
        assertTrue("a button closes the card", windows(app).stream().noneMatch(w -> find(w, CallLogNotify.class) != null));
    }
    @Test
    public void permissionPageListsWhatIsMissingAndClosesWhenAllAreOn() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        String video = setFromPreview(cachedVideo("30002"));
        Intent fix = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionFixActivity.class.getName(), fix.getComponent().getClassName());
        ActivityController<PermissionFixActivity> page = Robolectric.buildActivity(PermissionFixActivity.class, fix).setup();
        RecyclerView list = page.get().findViewById(com.soldaren.core.permissioncompat.R.id.viewContain);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView first = (TextView) list.getChildAt(0);
        assertEquals("悬浮窗权限  去开启", first.getText().toString());
        assertEquals("读取联系人权限  已开启", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        first.performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("the system page opens under the guide", Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(app).getNextStartedActivity().getAction());
        assertTrue("the guide stays open", !Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get().isFinishing());
        step(600);
        assertTrue("polls while the permission is off", startedActivities().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);   // the user switches it on in the system page
        step(600);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionFixActivity.class.getName(), back.getComponent().getClassName());
        page.newIntent(back);
        assertTrue("all on, the page closes", page.get().isFinishing());

        for (int i = 0; i < 50 && CallShowManager.getVideoPath(app, "13912345678", 0) == null; i++) {
            step(100);
        }
        assertEquals("then the preview sets the video", video, CallShowManager.getVideoPath(app, "13912345678", 0));
    }
    @Test
    public void permissionRequestPageAsksForTheCallAppAndItsHelpOpens() throws Exception {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.android.dialer");
        ActivityController<PermissionRequestActivity> page = Robolectric.buildActivity(PermissionRequestActivity.class,
                new Intent(app, PermissionRequestActivity.class)).setup();
        RecyclerView list = page.get().findViewById(R.id.permission_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("替换默认通话页面", ((TextView) row.findViewById(R.id.permission_name)).getText().toString());
        TextView fix = row.findViewById(R.id.permission_set);
        assertEquals("去修复", fix.getText().toString());

        fix.performClick();
        Intent ask = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull("the system asks to make the app the call app", ask);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        shadowOf(page.get()).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("已修复", ((TextView) list.getChildAt(0).findViewById(R.id.permission_set)).getText().toString());

        page.get().findViewById(R.id.permission_help).performClick();
        Intent help = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(CallShowHelperActivity.class.getName(), help.getComponent().getClassName());
        CallShowHelperActivity helper = Robolectric.buildActivity(CallShowHelperActivity.class, help).setup().get();
        assertEquals(1, ((RecyclerView) helper.findViewById(R.id.permission_list)).getAdapter().getItemCount());
    }

    @Test
    public void settingsSwitchTurnsTheCallShowOff() throws Exception {
        CallShowManager.SystemCallSetter.setEnabled(app, true);
        CallShowManager.SystemCallSetter.setVideo(app, CallShowRingtoneTarget.class, "/sdcard/all.mp4");
        CallshowSettingActivity settings = Robolectric.buildActivity(CallshowSettingActivity.class,
                new Intent(app, CallshowSettingActivity.class)).setup().get();
        SwitchButton on = settings.findViewById(R.id.open_switch);
        on.performClick();
        assertTrue(!CallShowManager.SystemCallSetter.getCallShowInfo(app).isEnabled());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678");
        assertNull("switched off, the call shows no video", shownVideo());
    }
    @Test
    public void aDialRequestGoesToTheCallAppOrIsCalledWhenTheAppIsIt() throws Exception {
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:13912345678"));
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.android.dialer");
        DialerIntentActivity screen = Robolectric.buildActivity(DialerIntentActivity.class, dial).setup().get();
        Intent forwarded = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, forwarded.getAction());
        assertEquals("com.android.dialer", forwarded.getPackage());
        assertTrue(screen.isFinishing());

        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        screen = Robolectric.buildActivity(DialerIntentActivity.class, dial).setup().get();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getData().toString());
    }
}
