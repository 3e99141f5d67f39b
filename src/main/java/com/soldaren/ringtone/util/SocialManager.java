package com.soldaren.ringtone.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.StoragePaths;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import com.soldaren.util.PrefsUtils;

/**
 * Sign-in with a social platform ("sina", "qq", "renren") through the Umeng share SDK. The
 * progress goes to the caller's handler as message codes: 101 reading the account, 102 failed,
 * 104 cancelled, 105 signed in (uid and name stored in prefs user_uid / user_name), 106 the
 * account's head as a Drawable in obj (also kept as cache dir + uid + ".png").
 */
public class SocialManager {
    private static final String TAG = "SocialManager";

    public static final int MSG_GET_USER_INFO = 101;
    public static final int MSG_LOGIN_FAILED = 102;
    public static final int MSG_LOGIN_CANCELLED = 104;
    public static final int MSG_LOGIN_SUCCESS = 105;
    public static final int MSG_USER_HEAD = 106;

    private static final SocialManager INSTANCE = new SocialManager();

    public static SocialManager getInstance() {
        return INSTANCE;
    }

    /** Authorizes with the platform, then reads the account; an unknown platform fails. */
    public void login(final Activity activity, final String platform, final Handler handler) {
        final SHARE_MEDIA media = toMedia(platform);
        if (media == null) {
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
            return;
        }
        UMShareAPI.get(activity).doOauthVerify(activity, media, new AuthListener(handler) {
            @Override
            public void onComplete(SHARE_MEDIA m, int action, Map<String, String> data) {
                handler.sendEmptyMessage(MSG_GET_USER_INFO);
                UMShareAPI.get(activity).getPlatformInfo(activity, media, new AuthListener(handler) {
                    @Override
                    public void onComplete(SHARE_MEDIA m, int action, Map<String, String> info) {
                        onAccountRead(platform, info, handler);
                    }
                });
            }
        });
    }

    private void onAccountRead(String platform, Map<String, String> info, final Handler handler) {
        String id = info == null ? null : info.get("uid");
        if (id == null || id.length() == 0) {
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
            return;
        }
        // The platform name stays in the uid: the user center titles the account by it.
        final String uid = platform + "_" + id;
        String name = info.get("name");
        PrefsUtils.putString(AppConfig.getAppContext(), "user_uid", uid);
        PrefsUtils.putString(AppConfig.getAppContext(), "user_name", name == null ? "" : name);
        handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);

        final String headUrl = info.get("iconurl");
        if (headUrl == null || headUrl.length() == 0) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap head = downloadHead(headUrl, StoragePaths.getPath(StoragePaths.StorageDir.CACHE) + uid + ".png");
                if (head != null) {
                    handler.obtainMessage(MSG_USER_HEAD,
                            new BitmapDrawable(AppConfig.getAppContext().getResources(), head)).sendToTarget();
                }
            }
        });
    }

    private static Bitmap downloadHead(String url, String savePath) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(new File(savePath));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            Logger.warn(TAG, "head not loaded: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static SHARE_MEDIA toMedia(String platform) {
        if ("sina".equals(platform)) {
            return SHARE_MEDIA.SINA;
        } else if ("qq".equals(platform)) {
            return SHARE_MEDIA.QQ;
        } else if ("renren".equals(platform)) {
            return SHARE_MEDIA.RENREN;
        }
        return null;
    }

    /** Failure and cancel answers of both steps go to the handler the same way. */
    private abstract static class AuthListener implements UMAuthListener {
        private final Handler handler;

        AuthListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger.info(TAG, "login failed: " + platform + " " + t);
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            handler.sendEmptyMessage(MSG_LOGIN_CANCELLED);
        }
    }
}
