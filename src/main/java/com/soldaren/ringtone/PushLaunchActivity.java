/*
 * Receives a tapped push message through the library's onMessage callback. It pulls type, para and
 * action from the "extra" object of the JSON "body" and starts WelcomeActivity with them as
 * extras. The activity shows no content of its own, and the lifecycle methods only log.
 */
package com.soldaren.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldaren.ringtone.activity.WelcomeActivity;
import com.umeng.message.UmengNotifyClickActivity;
import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 友盟推送通知点击后启动的Activity
 *
 */

public class PushLaunchActivity extends UmengNotifyClickActivity {
    private static String TAG = PushLaunchActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG,  "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG,  "onResume");
        // This closes itself as soon as it resumes; opening the app is left to onMessage.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG,  "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG,  "onDestroy");
    }

    @Override
    public void onMessage(final Intent intent) {
        super.onMessage(intent);
        // A null or empty body skips parsing, and WelcomeActivity is then started with three empty
        // strings.
        String data = intent.getStringExtra("body");
        Logger.info(TAG,  data);
        String type = "";
        String para = "";
        String action = "";
        if (!TextUtils.isEmpty(data)) {
            JSONTokener jsonParser = new JSONTokener(data);
            try {
                // 解析推送方传递的字段 type、para 和 action
                JSONObject msg = (JSONObject) jsonParser.nextValue();
                if (msg != null) {
                    // 解析自定义键值对部分
                    JSONObject extraMap = msg.optJSONObject("extra");
                    if (extraMap != null) {
                        type = extraMap.optString("type");
                        para = extraMap.optString("para");
                        action = extraMap.optString("action");
                    }
                }
            } catch (JSONException e) {
                // The parse fails before any field is assigned, so all three values stay "" and
                // the app still opens.
                e.printStackTrace();
            }
        }
        Logger.debug(TAG,  "push, type:" + type + " ,para:" + para);
        // 打开欢迎页
        final String finalType = type;
        final String finalPara = para;
        final String finalAction = action;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG,  "启动主应用");
                // The intent is built from the application context but started through this
                // activity.
                Intent intent = new Intent(RingDDApp.getContext(),WelcomeActivity.class);
                intent.putExtra("type",finalType);
                intent.putExtra("para",finalPara);
                intent.putExtra("action",finalAction);
                startActivity(intent);
            }
        });
    }

}
