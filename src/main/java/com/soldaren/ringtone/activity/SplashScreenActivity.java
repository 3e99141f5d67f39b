/*
 * Shows a launch screen, optionally with a remotely configured splash ad, and then opens
 * RingToneMelnodexActivity, passing along any "launch_type" extra. onCreate picks the image and
 * display time, wires the ad's click targets and starts a sleeper thread that posts MSG_START_MAIN
 * to the handler once the display time has passed. startMainActivity is only ever called from the
 * handler, which runs on the main thread. The launched flag makes sure the main activity is
 * started at most once per splash instance.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.MelnodexSplashAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.soldaren.util.widget.WebViewActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面
 */
public class SplashScreenActivity extends Activity {
    static final String TAG = SplashScreenActivity.class.getSimpleName();
	/**
	 * Set once the main activity has been started, or the splash is finishing or being destroyed;
	 * once true, every later MSG_START_MAIN is ignored.
	 */
	boolean launched;
    private ImageView splashPic;
    private ImageView splashBottomIcon;
    private Button downApkButton;
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread and only posts a message, so any launch it causes still
     * happens on the handler's thread.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
	        if (!launched){
                handler.sendEmptyMessage(MSG_START_MAIN);
	        }
        }
    };
	Activity activity;
    /**
     * True only when a cached ad bitmap was decoded and shown; it is used only for logging.
     */
    boolean adShown;
    private static final String PREF_CREATE_SHORTCUT = "preference_create_shortcut";
    private static final int MSG_START_MAIN = 2;
    private static final int MSG_SKIP_AD  = 3;
    private static final int MSG_TIMEOUT = 4;
    /**
     * Value of the "launch_type" extra, copied into the main activity's intent; stays null when
     * the extra is missing or empty.
     */
    private String launchType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "OnCreate, ThreadID = " + Thread.currentThread().getId());

        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setContentView(R.layout.splash);
	    launched = false;
        splashPic = (ImageView) findViewById(R.id.splash_pic);
        splashBottomIcon = (ImageView) findViewById(R.id.splash_bottomIcon);
        downApkButton = (Button) findViewById(R.id.btn_down_apk);
		activity = this;
        adShown = false;
        // 首次启动，第一次创建快捷方式
        if (PrefsUtils.getInt(this, PREF_CREATE_SHORTCUT, 0) <= 0) {
            // Runs only while the preference is still 0; it is then set to 1, so the shortcut is
            // created on the first launch only.
            CarrierUtils.createShortcut(getApplicationContext(), getString(R.string.app_name), R.drawable.melnodex_icon);
            PrefsUtils.putInt(this, PREF_CREATE_SHORTCUT, 1);
        }

        // Display time in milliseconds for the sleeper thread; it is final so the anonymous thread
        // can capture it, and both branches below assign it.
        final int timeout;
        Intent in = getIntent();
        if (in != null) {
            String type = in.getStringExtra("launch_type");
            if (!TextUtils.isEmpty(type)) {
                Logger.d(TAG, "launch_type is:" + type);
                launchType = type;
            } else {
                Logger.d(TAG, "no type");
            }
        }

        // 初始化常用铃声
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread so ring setup does not delay the splash; nothing here
                // waits for it to finish.
                AppConfig.initCommonRings(SplashScreenActivity.this);
            }
        }.start();

        // Ad settings come from the online config parameter "start_ad_new".
        final MelnodexSplashAd splashAd = new MelnodexSplashAd(
                OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "start_ad_new"));
        if (splashAd.canShow()) {
            // For example, getShowSeconds() of 3 gives 3000 ms of splash before the main screen.
            timeout = splashAd.getShowSeconds() * 1000;
            Bitmap bitmap = null;
            try {
                // The ad's picture as the image loader keeps it on disk; none before it was loaded.
                File image = DiskCacheUtils.findInCache(splashAd.getPicUrl(), ImageLoader.getInstance().getDiskCache());
                if (image != null) {
                    bitmap = BitmapFactory.decodeFile(image.getPath());
                }
            } catch (Exception e) {
	            e.printStackTrace();
            }
            // With no cached picture or a failed decode, the built-in splash image is stretched
            // with FIT_XY and the bottom icon is hidden, but the ad's timeout, click target and
            // download button still apply.
            if (bitmap == null) {
                Logger.e(TAG, "decode startad bitmap error");
                splashPic.setScaleType(ImageView.ScaleType.FIT_XY);
                splashPic.setImageResource(R.drawable.splash_pic);
                splashBottomIcon.setVisibility(View.GONE);
            } else {
                splashPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                splashPic.setImageBitmap(bitmap);
                splashBottomIcon.setVisibility(View.VISIBLE);
                adShown = true;
            }

            if (!TextUtils.isEmpty(splashAd.getJumpUrl())) {
                final String openUrl = splashAd.getJumpUrl();
                splashPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sleeper thread's start message still arrives after this finish; the
                        // launched flag makes it a no-op.
                        handler.sendEmptyMessage(MSG_TIMEOUT);
                        Intent in = new Intent(activity, WebViewActivity.class);
                        in.putExtra("url", openUrl);
                        startActivity(in);
                    }
                });
            }

            // The button shows when the ad names a package and either has no download URL or
            // DownloadManager reports that URL and app name as not yet downloaded.
            if (!TextUtils.isEmpty(splashAd.getPackageName())) {
                /** 判断是否显示广告apk下载按钮 **/
                final String apkUrl = splashAd.getDownloadUrl();
                if (!TextUtils.isEmpty(apkUrl)) {
                    if (!DownloadManager.getInstance(this).hasDownloaded(apkUrl, splashAd.getAppName())) {
                        downApkButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // apkurl为空，也显示按钮
                    downApkButton.setVisibility(View.VISIBLE);
                }

                downApkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the button closes the splash through MSG_TIMEOUT, which also
                        // sets launched before finishing.
                        handler.sendEmptyMessage(MSG_TIMEOUT);
                    }
                });
            }
        } else {
            splashPic.setScaleType(ImageView.ScaleType.FIT_XY);
            splashPic.setImageResource(R.drawable.splash_pic);
            splashBottomIcon.setVisibility(View.GONE);
            // With no ad the sleeper waits 0 ms, so the main activity starts as soon as the
            // handler processes the message.
            timeout = 0;
        }

        // The sleeper posts MSG_START_MAIN even when interrupted; whether it takes effect depends
        // only on the launched flag at the time it is handled.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 启动页的图片显示一定的时间
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 发送消息，启动main activity
                handler.sendEmptyMessage(MSG_START_MAIN);
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");
        // Request code 888 resumes the normal launch when a result comes back for that request.
        if (requestCode == 888) {
            handler.sendEmptyMessage(MSG_START_MAIN); // 启动main activity
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the sleeper
     * and timer threads are handled there, one at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // For example, if onActivityResult and the sleeper both send MSG_START_MAIN, only
                // the first one starts the main activity.
                case MSG_START_MAIN:
	                if (launched){
		                return;
	                }
	                launched = true;
	                if (adShown) {
		                Logger.d(TAG, "after displaying ad");
	                }
                    startMainActivity();
                    // A one-shot task runs 5 s after the launch; it posts only if launched is
                    // false at that moment.
                    timer.schedule(timerTask, 1000 * 5);
                    break;
                case MSG_SKIP_AD:
	                break;
                // Marks the launch as done before finishing, so a later MSG_START_MAIN from the
                // sleeper or the timer does nothing.
                case MSG_TIMEOUT:
                    launched = true;
                    finish();
                    break;
            }
        }
    };

    /**
     * Opens the main screen and passes launch_type along when one was given; the splash itself is
     * not finished here.
     */
    final void startMainActivity() {
        Intent in = new Intent(this, RingToneMelnodexActivity.class);
        if (! TextUtils.isEmpty(launchType)) {
            Logger.d(TAG, "set type to:" + launchType);
            in.putExtra("launch_type", launchType);
        }
        startActivity(in);
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logger.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "OnResume");
        // MobclickAgent.onResume here is paired with onPause below for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Setting launched and cancelling the timer means neither a pending sleeper message nor
        // the timer task can launch anything after destruction.
        launched = true;
        timer.cancel();
        super.onDestroy();
    }
}
