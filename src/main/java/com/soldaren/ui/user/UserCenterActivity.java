/*
 * Login screen for the user center. Three buttons start a social login through SocialManager and
 * pass a handler that receives progress and result codes. Login state lives in the "user_uid" and
 * "user_name" preferences: a non-empty uid shows the info view with the name and a cached avatar,
 * and an empty one shows the login buttons. After a successful login the screen reloads those
 * values, switches views and closes 1.5 s later; logout clears them and closes at once.
 */
package com.soldaren.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.PrefsUtils;
import com.soldaren.ringtone.util.SocialManager;
import com.soldaren.util.StoragePaths;

import java.io.File;

/**
 * @Description 用户中心登录页面
 */
public class UserCenterActivity extends Activity {

    private final String TAG = "UserCenterActivity";
    private Button backButton;
    private ImageButton qqLoginButton, sinaLoginButton, renrenLoginButton;
    private Button logoutButton;
    /**
     * Empty strings mean no user is logged in; both are read from preferences in onCreate and
     * again after a login succeeds.
     */
    private String userUid, userNickname;

    private TextView userNameView;
    private ImageView userHead;
    private Drawable avatarDrawable;
    View loginView, infoView;
    TextView userCenterTitle;

    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run there in
     * the order they arrive.
     */
    UserCenterHandler handler;

    private class UserCenterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 104: // 取消登录
                    hideProgress();
                    break;
                case 101: // 获取用户信息
                    showProgress("正在获取用户信息...");
                    break;
                case 102: // 登录失败
                    hideProgress();
                    Toast.makeText(UserCenterActivity.this, "登录失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 105: // 登录成功
                    // The uid and name are read back from preferences, not from the message.
                    hideProgress();

                    Toast.makeText(UserCenterActivity.this, "登录成功",
                            Toast.LENGTH_LONG).show();
                    userUid = PrefsUtils.getString(AppConfig.getAppContext(), "user_uid", "");
                    userNickname = PrefsUtils.getString(AppConfig.getAppContext(), "user_name", "");

                    updateTitle();

                    loginView.setVisibility(View.INVISIBLE);
                    infoView.setVisibility(View.VISIBLE);

                    userNameView.setText(userNickname);

                    // 延迟1.5秒返回
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed finish is queued on the same handler, so onDestroy's
                            // removeCallbacksAndMessages cancels it if the activity ends first.
                            finish();
                        }
                    }, 1500);

                    break;
                case 106: // 头像
                    // For code 106, msg.obj must be a Drawable; it directly replaces the avatar
                    // image.
                    avatarDrawable = (Drawable) msg.obj;
                    userHead.setImageDrawable(avatarDrawable);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity);

        handler = new UserCenterHandler();
        userHead = (ImageView) findViewById(R.id.user_head);

        backButton = (Button) findViewById(R.id.user_center_back);
        loginView = findViewById(R.id.user_login);
        infoView = findViewById(R.id.user_info);
        userNameView = (TextView) findViewById(R.id.user_name);
        userCenterTitle = (TextView) findViewById(R.id.user_center_title);

        userUid = PrefsUtils.getString(this, "user_uid", "");
        userNickname = PrefsUtils.getString(this, "user_name", "");

        if (!userUid.equals("")) {
            userNameView.setText(userNickname);
            // The avatar file is "<uid>.png" in the CACHE storage directory; when it is missing,
            // the default head image is shown.
            String avatarPath = StoragePaths.getPath(StoragePaths.StorageDir.CACHE) + userUid + ".png";
            File avatatFile = new File(avatarPath);
            if (avatatFile.exists()) {
                userHead.setImageDrawable(Drawable.createFromPath(avatarPath));
            } else {
                userHead.setImageResource(R.drawable.user_head_default);
            }
            updateTitle();

            loginView.setVisibility(View.INVISIBLE);
            infoView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sinaLoginButton = (ImageButton) findViewById(R.id.sina_weibo_login);
        sinaLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its platform key ("sina", "qq" or "renren") together with
                // this handler, which then receives the codes handled above.
                SocialManager.getInstance().login(UserCenterActivity.this, "sina", handler);
            }
        });
        qqLoginButton = (ImageButton) findViewById(R.id.qq_login);
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialManager.getInstance().login(UserCenterActivity.this, "qq", handler);
            }
        });
        renrenLoginButton = (ImageButton) findViewById(R.id.renren_login);
        renrenLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialManager.getInstance().login(UserCenterActivity.this, "renren", handler);
            }
        });
        logoutButton = (Button) findViewById(R.id.user_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onCreate treats these empty strings as logged out.
                PrefsUtils.putString(AppConfig.getAppContext(), "user_uid", "");
                PrefsUtils.putString(AppConfig.getAppContext(), "user_name", "");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, is also passed to UMShareAPI.
        com.umeng.socialize.UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Show and hide both post to the handler, so a hide sent after a show always runs after it,
     * and the dialog is only touched on the handler's thread.
     */
    void showProgress(String text) {
        final String t = text;
        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog = ProgressDialog.show(UserCenterActivity.this, null, t);
                // The dialog is cancelable, so the user can dismiss it with back even if no
                // closing message arrives.
                progressDialog.setCancelable(true);
            }
        });
    }

    void hideProgress() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops pending messages and runnables, including the delayed finish and any queued
            // dialog show, so none of them run against the destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set only inside posted runnables; null means no dialog is showing.
     */
    ProgressDialog progressDialog = null;

    /**
     * Picks the title from substrings of the uid, checked in the order qq, sina, renren; for
     * example, a uid containing "sina" gets the sina account title, and an empty uid gets the
     * login title.
     */
    private void updateTitle() {
        if (userUid.contains("qq")) {
            userCenterTitle.setText("QQ账户");
        } else if (userUid.contains("sina")) {
            userCenterTitle.setText("新浪微博账户");
        } else if (userUid.contains("renren")) {
            userCenterTitle.setText("人人网账户");
        } else {
            userCenterTitle.setText("用户登录");
        }
    }
}
