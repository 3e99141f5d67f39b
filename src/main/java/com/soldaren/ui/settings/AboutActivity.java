/*
 * Builds the about screen. It shows the app name with the installed version name, a fixed release
 * date and an intro built from five string resources. It also wires taps for going back, opening
 * an app's page in the market, and showing the privacy policy and user agreement in
 * CommonWebActivity. A right swipe closes the screen too. Five taps on the app name within two
 * seconds turn on debug logging and store that choice in preferences.
 */
package com.soldaren.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.AppMarketUtils;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import core.ring.base.log.LogConfig;

/**
 * 关于界面，显示版本信息等
 */
public class AboutActivity extends SlidingActivity
{
    /**
     * Left swipes do nothing; only a right swipe closes the screen.
     */
    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // 设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);
        // Starts empty, so if the package lookup fails the title shows the app name followed by a
        // trailing space.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvAppName = (TextView)findViewById(R.id.about_activity_app_name);
        if (tvAppName != null) {
            tvAppName.setText(getResources().getText(R.string.app_name) + " " + versionName);
        }

        tvAppName.setOnClickListener(new View.OnClickListener() {
            // Holds the times of the last five taps; a slot stays 0 until a tap fills it.
            private long[] mHits = new long[5];
            @Override
            public void onClick(View v) {
                // Shifts each entry one slot left, dropping the oldest, so the newest time can go
                // in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the last five taps is under 2000 ms before the newest.
                // For example, taps at 1000, 1300, 1600, 1900 and 2200 give 2200 - 1000 = 1200,
                // which opens debug mode. Before five taps, slot 0 is still 0, so the test passes
                // only if uptime itself is under 2000 ms.
                if (mHits[mHits.length-1]-mHits[0]<2000){
                    Logger.d("about", "five click open debug mode");
                    Logger.debugEnabled = true;
                    LogConfig.releaseMode = false;
                    // The key includes the version name, so a different version name reads a
                    // different key.
                    PrefsUtils.putInt(RingDDApp.getContext(), "pref_debug_mode_" + CarrierUtils.getVersionName(), 1);
                    ToastUtils.show("已开启调试模式， 日志文件路径：/sdcard/ringapp/Ring/ddlog.txt");
                }
            }
        });

        findViewById(R.id.migu_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMarketUtils.openInMarket("cmccwm.mobilemusic");
            }
        });

        TextView tvReleaseDate = (TextView)findViewById(R.id.about_activity_release_date);
        tvReleaseDate.setText("2021-07-02");
        TextView tvIntro = (TextView)findViewById(R.id.about_activity_app_intro);
        // Joins the five intro strings with newlines, with none after the last one.
        String str = getResources().getString(R.string.app_intro1) + "\n"
            + getResources().getString(R.string.app_intro2) + "\n"
            + getResources().getString(R.string.app_intro3) + "\n"
            + getResources().getString(R.string.app_intro4) + "\n"
            + getResources().getString(R.string.app_intro5);
        tvIntro.setText(str);

        findViewById(R.id.about_activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        findViewById(R.id.tv_private_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both policy links open the same web activity, which takes the page address and
                // the title from the url and title extras.
                Intent intent = new Intent(RingDDApp.getContext(), CommonWebActivity.class);
                intent.putExtra("url", "http://www.ringapp.example/ringv1/xmldata/private_policy_ringtone.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingDDApp.getContext(), CommonWebActivity.class);
                intent.putExtra("url", "http://www.ringapp.example/ringv1/xmldata/user_protocol_ringtone.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
    }
}
