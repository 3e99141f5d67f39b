package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.prepare;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        DataManager.getInstance().saveUserInfo(new UserInfo());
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
        page.findViewById(R.id.btn_follow).performClick();   // 编辑资料 on one's own page
        Intent edit = shadowOf(app).getNextStartedActivity();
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
        step(500);
        assertEquals("小铃", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals("爱听铃声", ((TextView) again.findViewById(R.id.tv_user_intro)).getText().toString());
    }
}
