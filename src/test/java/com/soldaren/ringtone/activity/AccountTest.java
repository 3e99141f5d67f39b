package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.prepare;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.ChatActivity;
import com.soldaren.ui.mine.SessionActivity;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.settings.AccountSetting;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.settings.PrivacySettingActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserInfoEditActivity2;
import com.soldaren.ui.user.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The user's account: phone sign-in, profile, follows, letters, the Mine tab, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13800138000";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        prepare();
        server = StubServer.startForApp();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** Signs in by phone as a new user would: the code the server keeps is typed back. */
    private void phoneLogin() throws InterruptedException {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(app, UserLoginActivity.class)).setup().get();
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.et_phone_no)).setText(PHONE);
        login.findViewById(R.id.get_sms_code).performClick();
        String code = null;
        for (int i = 0; i < 100 && code == null; i++) {
            step(100);
            code = server.smsCode(PHONE);
        }
        assertNotNull("the code reaches the phone through the server", code);
        EditText codeInput = login.findViewById(R.id.et_auth_code);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        step(100);
        assertFalse("a wrong code does not sign in", DataManager.getInstance().isLogin());
        codeInput.setText(code);
        login.findViewById(R.id.login).performClick();
        step(100);
        assertTrue(login.isFinishing());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        step(300);
        return a;
    }

    @Test
    public void phoneLoginWithTheCodeSentSignsInAndAWrongCodeDoesNot() throws Exception {
        phoneLogin();
        assertTrue(DataManager.getInstance().isLogin());
        assertEquals("phone_" + PHONE, DataManager.getInstance().getUid());
    }

    @Test
    public void aProfileEditIsStoredAndShown() throws Exception {
        phoneLogin();
        String uid = DataManager.getInstance().getUid();
        // the server comes to know the new user when its page asks for it
        Intent own = new Intent(app, UserMainPageActivity.class).putExtra("tuid", uid);
        UserMainPageActivity page = open(UserMainPageActivity.class, own);
        Intent edit = null;
        for (int i = 0; i < 50 && edit == null; i++) {   // the editor opens once the page has the user's data
            step(100);
            page.findViewById(R.id.btn_follow).performClick();   // 编辑资料 on one's own page
            edit = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(UserInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        UserInfoEditActivity editor = open(UserInfoEditActivity.class, edit);
        ((EditText) editor.findViewById(R.id.et_user_name)).setText("小铃");
        ((EditText) editor.findViewById(R.id.et_user_intro)).setText("爱听铃声");
        editor.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            step(100);
        }
        assertTrue(editor.isFinishing());
        assertEquals("小铃", DataManager.getInstance().getUserInfo().getUserName());
        // opened again, the page shows what the server stored
        UserMainPageActivity again = open(UserMainPageActivity.class, own);
        assertEquals("小铃", textWhen(again.findViewById(R.id.user_name), "小铃"));
        assertEquals("爱听铃声", ((TextView) again.findViewById(R.id.tv_user_intro)).getText().toString());
    }

    @Test
    public void theAccountPagesProfileEditSavesTheNameAndTheMineTabShowsIt() throws Exception {
        phoneLogin();
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        main.findViewById(R.id.buttonMyRingtone).performClick();
        AccountSetting account = open(AccountSetting.class, new Intent(app, AccountSetting.class));
        account.findViewById(R.id.edit_user_info).performClick();
        UserInfoEditActivity editor = open(UserInfoEditActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.et_user_name)).setText("小铃");
        editor.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            step(100);
        }
        assertEquals("小铃", DataManager.getInstance().getUserInfo().getUserName());
        // told at once, not at the tab's next load of the profile
        step(300);
        assertNotNull("the Mine tab's header shows the new name", withText(main.getWindow().getDecorView(), "小铃"));
    }

    /** Taps the button of the latest dialog that reads text. */
    private static void tapInDialog(String text) throws InterruptedException {
        View button = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("the dialog offers " + text, button);
        button.performClick();
        step(300);
    }

    private String fansOf(String tuid) throws InterruptedException {
        UserMainPageActivity page = open(UserMainPageActivity.class,
                new Intent(app, UserMainPageActivity.class).putExtra("tuid", tuid));
        step(300);
        return ((TextView) page.findViewById(R.id.user_fans)).getText().toString();
    }

    @Test
    public void followThenUnfollowChangesTheFansCount() throws Exception {
        phoneLogin();
        String before = fansOf("1004");
        UserMainPageActivity page = open(UserMainPageActivity.class,
                new Intent(app, UserMainPageActivity.class).putExtra("tuid", "1004"));
        page.findViewById(R.id.btn_follow).performClick();   // 关注TA
        String followed = String.valueOf(Integer.parseInt(before) + 1);
        assertEquals(followed, fansWhen("1004", followed));
        page.findViewById(R.id.btn_follow).performClick();   // 取消关注
        assertEquals(before, fansWhen("1004", before));
    }

    /** The fans count once a page opened anew reads expected (a few tries), or the last one read. */
    private String fansWhen(String tuid, String expected) throws InterruptedException {
        String fans = fansOf(tuid);
        for (int i = 0; i < 10 && !expected.equals(fans); i++) {
            fans = fansOf(tuid);
        }
        return fans;
    }

    @Test
    public void aModeratorBlocksAUserFromTheUserPageAndUnblocksIt() throws Exception {
        UserInfo moderator = new UserInfo();
        moderator.setUid("1004");
        moderator.setLoginStatus(1);
        moderator.setIsSuperuser(1);
        DataManager.getInstance().saveUserInfo(moderator);
        for (String[] step : new String[][] {{"屏蔽用户", "解封用户"}, {"解封用户", "屏蔽用户"}}) {
            UserMainPageActivity page = open(UserMainPageActivity.class,
                    new Intent(app, UserMainPageActivity.class).putExtra("tuid", "1001"));
            TextView button = page.findViewById(R.id.btn_destroy_user);
            assertEquals(step[0], textWhen(button, step[0]));
            button.performClick();
            tapInDialog("确定");
            assertEquals(step[1], textWhen(button, step[1]));
        }
        // what the last page left: the server has the user unblocked again
        UserMainPageActivity page = open(UserMainPageActivity.class,
                new Intent(app, UserMainPageActivity.class).putExtra("tuid", "1001"));
        assertEquals("屏蔽用户", textWhen(page.findViewById(R.id.btn_destroy_user), "屏蔽用户"));
    }

    /** The view's text once it reads expected (a few seconds at most), or the last one read. */
    private static String textWhen(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 50 && !expected.equals(view.getText().toString()); i++) {
            step(100);
        }
        return view.getText().toString();
    }

    @Test
    public void aLetterSentAppearsInTheSessionsWhoseMenuRemovesIt() throws Exception {
        phoneLogin();
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("tuid", "1002").putExtra("username", "Studio Nine"));
        ((EditText) chat.findViewById(R.id.et_write_letters)).setText("想要那首晚安曲");
        chat.findViewById(R.id.btn_commit).performClick();
        step(500);
        SessionActivity sessions = open(SessionActivity.class, new Intent(app, SessionActivity.class));
        View letter = null;
        for (int i = 0; i < 30 && letter == null; i++) {
            step(100);
            letter = withText(sessions.getWindow().getDecorView(), "想要那首晚安曲");
        }
        assertNotNull("the session with Studio Nine ends with the letter", letter);
        // removed from the list by its long-press menu
        View row = letter;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int at = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_session).performClick();
        for (int i = 0; i < 30 && withText(sessions.getWindow().getDecorView(), "想要那首晚安曲") != null; i++) {
            step(100);
        }
        assertEquals(null, withText(sessions.getWindow().getDecorView(), "想要那首晚安曲"));
    }

    @Test
    public void theMineTabShowsTheSignedInUser() throws Exception {
        phoneLogin();
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        main.findViewById(R.id.buttonMyRingtone).performClick();
        step(500);
        assertNotNull(withText(main.getWindow().getDecorView(), PHONE));
        assertEquals(null, withText(main.getWindow().getDecorView(), "点击登录"));
    }

    @Test
    public void logoutFromTheSettingsSignsOut() throws Exception {
        phoneLogin();
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        ListView menu = settings.findViewById(R.id.lv_setting);
        menu.performItemClick(null, 5, 5);   // 退出登录
        tapInDialog("退出");
        assertFalse(DataManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void destroyingTheAccountSignsOutAfterItsConfirmation() throws Exception {
        phoneLogin();
        AccountSetting account = open(AccountSetting.class, new Intent(app, AccountSetting.class));
        account.findViewById(R.id.destroy_user).performClick();
        // a phone must be bound first
        EditText phone = (EditText) ((ViewGroup) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "绑定手机号").getParent()).getChildAt(2);
        phone.setText(PHONE);
        tapInDialog("确定");
        TextView bound = account.findViewById(R.id.tv_phone_num);
        for (int i = 0; i < 30 && !PHONE.equals(bound.getText().toString()); i++) {
            step(100);
        }
        assertEquals(PHONE, bound.getText().toString());
        account.findViewById(R.id.destroy_user).performClick();
        step(300);
        step(10000);   // the confirm button's countdown
        account.findViewById(R.id.btn_right).performClick();
        assertTrue("still signed in until the second confirmation", DataManager.getInstance().isLogin());
        tapInDialog("确认注销");
        for (int i = 0; i < 30 && DataManager.getInstance().isLogin(); i++) {
            step(100);
        }
        assertFalse(DataManager.getInstance().isLogin());
        assertTrue(account.isFinishing());
    }

    @Test
    public void thePhoneIsUnboundAndBoundAgainOnTheAccountPage() throws Exception {
        phoneLogin();
        UserInfoEditActivity2 page = open(UserInfoEditActivity2.class, new Intent(app, UserInfoEditActivity2.class));
        TextView phone = page.findViewById(R.id.phone);
        assertEquals(PHONE, phone.getText().toString());
        page.findViewById(R.id.btn_bind).performClick();   // 解除绑定
        tapInDialog("确定");
        for (int i = 0; i < 30 && !"".equals(DataManager.getInstance().getUserInfo().getPhoneNum()); i++) {
            step(100);
        }
        assertEquals("", DataManager.getInstance().getUserInfo().getPhoneNum());
        assertEquals("(无)", phone.getText().toString());
        page.findViewById(R.id.btn_bind).performClick();   // 绑定手机
        EditText number = (EditText) ((ViewGroup) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "绑定手机号").getParent()).getChildAt(2);
        number.setText(PHONE);
        tapInDialog("确定");
        for (int i = 0; i < 30 && !PHONE.equals(DataManager.getInstance().getUserInfo().getPhoneNum()); i++) {
            step(100);
        }
        assertEquals(PHONE, DataManager.getInstance().getUserInfo().getPhoneNum());
    }

    @Test
    public void aPhoneBindAnsweredWithAPageThatIsNotJsonFails() throws Exception {
        StartScreensTest.signIn("1002", "user");
        AccountSetting account = open(AccountSetting.class, new Intent(app, AccountSetting.class));
        account.findViewById(R.id.destroy_user).performClick();   // a phone must be bound first
        EditText phone = (EditText) ((ViewGroup) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "绑定手机号").getParent()).getChildAt(2);
        phone.setText(PHONE);
        // a network that answers with its own web page (a hotel's or a station's sign-in page)
        com.sun.net.httpserver.HttpServer portal = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html><body>Sign in to the network</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            tapInDialog("确定");
            for (int i = 0; i < 30 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("绑定失败"); i++) {
                step(100);
            }
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            portal.stop(0);
        }
        assertTrue("the bind is told it failed", String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("绑定失败"));
        assertFalse(PHONE.equals(DataManager.getInstance().getUserInfo().getBindedPhoneNum()));
    }

    @Test
    public void thePrivacyPageShowsWhichPermissionsAreGranted() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        PrivacySettingActivity page = open(PrivacySettingActivity.class, new Intent(app, PrivacySettingActivity.class));
        android.support.v7.widget.RecyclerView rows = page.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        View storage = withText(rows, "允许示例应用访问存储权限");
        assertNotNull(storage);
        View row = (View) storage.getParent();
        assertEquals("已设置", ((TextView) row.findViewById(R.id.openButton)).getText().toString());
        View camera = (View) withText(rows, "允许示例应用访问相机权限").getParent();
        assertEquals("去设置", ((TextView) camera.findViewById(R.id.openButton)).getText().toString());
    }

    @Test
    public void aPickedAndCroppedHeadPictureIsUploadedAndBecomesTheUsersHead() throws Exception {
        phoneLogin();
        java.io.File picture = new java.io.File(app.getExternalFilesDir(null), "me.jpg");
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            red.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        // a gallery app answers the album's pick
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "gallery.example.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);

        UserMainPageActivity page = open(UserMainPageActivity.class,
                new Intent(app, UserMainPageActivity.class).putExtra("tuid", DataManager.getInstance().getUid()));
        page.findViewById(R.id.btn_follow).performClick();   // 编辑资料
        UserInfoEditActivity editor = open(UserInfoEditActivity.class, shadowOf(app).getNextStartedActivity());
        editor.findViewById(R.id.btn_change_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropping = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropping.intent.getComponent().getClassName());
        CropImageActivity crop = open(CropImageActivity.class, cropping.intent);
        crop.findViewById(R.id.cropimg_okbtn).performClick();
        for (int i = 0; i < 50 && !crop.isFinishing(); i++) {
            step(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        editor.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            step(100);
        }
        String head = DataManager.getInstance().getUserInfo().getHeadPic();
        assertTrue(head, head.startsWith("http://"));
        // the picture is on the server, at the address the profile now names
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(head).openConnection();
        assertEquals(200, c.getResponseCode());
        android.graphics.Bitmap uploaded = android.graphics.BitmapFactory.decodeStream(c.getInputStream());
        int middle = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        assertTrue("the red picture", android.graphics.Color.red(middle) > 200 && android.graphics.Color.green(middle) < 40);
    }
}
