package com.soldaren.ui.cailing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.util.cmcc.video.VideoCailingController;
import com.soldaren.util.cmcc.video.VideoCailingManager;
import com.soldaren.util.cmcc.video.ChannelConfig;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 移动视频彩铃订购
 */
public class CmccVideoCailingActivity extends BaseActivity {

    private static final String TAG = "CmVideoCailingActivity";

    private static final String TOKEN_KEY = "token";
    private static final String CHANNEL_CODE_KEY = "channelCode";
    private static final String SERVICE_ID_KEY = "serviceId";
    private static final String CONTENT_ID_KEY = "contentId";
    private static final String COPYRIGHT_ID_KEY = "copyrightId";

    private String contentId;
    private String copyrightId;
    /**
     * Set only in handleToken once a token has arrived, so it stays null before that;
     * getServiceType treats null as type 1.
     */
    private String channelCode;

    private WebView webView;
    private View loadingView;

    private VideoCailingController cmccSdk;

    /**
     * Methods exposed to page JavaScript under the name "app". Each action is posted to the main
     * looper before it touches the activity. The activity is held weakly, and an action is skipped
     * once the activity has been collected.
     */
    private static class VipJsBridge {
        private final WeakReference<CmccVideoCailingActivity> activityRef;
        private final Handler mainHandler;

        public VipJsBridge(CmccVideoCailingActivity activity) {
            activityRef = new WeakReference<>(activity);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        private void postToMain(Runnable task) {
            mainHandler.post(task);
        }

        private void closeActivity() {
            CmccVideoCailingActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        private void handleInitSuccess() {
            CmccVideoCailingActivity activity = activityRef.get();
            if (activity != null) {
                activity.onInitSuccess();
            }
        }

        private void handleOrderVipSuccess() {
            CmccVideoCailingActivity activity = activityRef.get();
            if (activity != null) {
                activity.onOrderVipSuccess();
                // The logged message is "success," followed by the channel code stored when the
                // page was loaded, for example "success,00210GU".
                nativeLog("cmv_open_vip", "success," + activity.channelCode);
            }
        }

        private void handleSettingSuccess() {
            CmccVideoCailingActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSettingSuccess();
                nativeLog("cmv_add_setting", "success," + activity.channelCode);
            }
        }

        @JavascriptInterface
        public void closeView() {
            Logger.debug(TAG, "closeView: ");
            postToMain(this::closeActivity);
        }

        @JavascriptInterface
        public void initSuccess() {
            Logger.debug(TAG, "initSuccess: ");
            postToMain(this::handleInitSuccess);
        }

        @JavascriptInterface
        public void orderVipSuccess() {
            Logger.debug(TAG, "orderVipSuccess: ");
            postToMain(this::handleOrderVipSuccess);
        }

        @JavascriptInterface
        public void settingSuccess() {
            Logger.debug(TAG, "settingSuccess: ");
            postToMain(this::handleSettingSuccess);
        }

        /**
         * Called both by the page and by the bridge itself. It runs on the calling thread and is
         * not posted to the main thread.
         */
        @JavascriptInterface
        public void nativeLog(String category, String message) {
            Logger.debug(TAG, "nativeLog: " + message);
            VideoCailingManager.getInstance().uploadLog(category, message);
        }
    }

    /**
     * Appends the JSON object text directly after data=. If a put throws, the returned URL ends at
     * data= with no payload.
     */
    private String buildVipUrl(String channelCode, String serviceId, String token) {
        StringBuilder builder = new StringBuilder("https://vip.ringapp.example/cailing/vip/smartvip/video_vip.html?data=");

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(TOKEN_KEY, token);
            dataJson.put(CHANNEL_CODE_KEY, channelCode);
            dataJson.put(SERVICE_ID_KEY, serviceId);
            builder.append(dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Maps the stored channel code to the service type passed to onVipOrdered. An empty or null
     * code and "00210EB" give 1; any other code gives 2.
     */
    private int getServiceType() {
        if (TextUtils.isEmpty(channelCode)) {
            return 1;
        } else if (channelCode.equals("00210EB")) {
            return 1;
        } else {
            return 2;
        }
    }

    private void initCmccSdk() {
        cmccSdk = new VideoCailingController(this);
        cmccSdk.setCallback(new VideoCailingController.Callback() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onRequestOpenVip(String phoneNum, boolean orderVip, int type) {
                String channelCode = "00210GU";
                if (type == 1 || type != 2 && !orderVip) {
                    channelCode = "00210EB";
                }

                String serviceId = ChannelConfig.getServiceId(channelCode);
                // A copy is needed because the lambda can only capture effectively final locals,
                // and channelCode may be reassigned above.
                String tokenChannelCode = channelCode;
                // The token arrives through a callback, and handleToken either loads the page or
                // reports an error.
                VideoCailingManager.getInstance().requestToken(phoneNum, channelCode, token -> handleToken(tokenChannelCode, serviceId, token));
            }

            @Override
            public void onStartOpenVip() {
                webStartOpenVip();
            }

            @Override
            public void onAddSetting(String videoId) {
                webAddSetting(videoId);
            }

            @Override
            public void onError(String code, String message) {
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }

            // An empty token is reported to the controller as error "-1". Only a non-empty token
            // stores the channel code and loads the page.
            private void handleToken(String channelCode, String serviceId, String token) {
                if (TextUtils.isEmpty(token)) {
                    cmccSdk.notifyError("-1", "视频彩铃设置失败，Token 获取失败。");
                } else {
                    CmccVideoCailingActivity.this.channelCode = channelCode;
                    String url = buildVipUrl(channelCode, serviceId, token);
                    webView.loadUrl(url);
                }
            }
        });

        // The callback is registered before start is called. start uses the stored user's phone
        // number together with the ids from the Intent.
        Intent intent = getIntent();
        contentId = intent.getStringExtra(CONTENT_ID_KEY);
        copyrightId = intent.getStringExtra(COPYRIGHT_ID_KEY);
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        String phoneNum = userInfo.getPhoneNum();
        cmccSdk.start(phoneNum, contentId, copyrightId);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the bridge and for the javascript: URLs that webStartOpenVip
        // and webAddSetting load.
        settings.setJavaScriptEnabled(true);

        settings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);

        settings.setGeolocationEnabled(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load fetch the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        // 移除系统注入的 JS 接口，防止被网页利用
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // android 5.0 以上默认不支持混合模式,https请求中不能加载http资源
        // 兼容模式只放行图片等被动资源,http 脚本仍被拦截,不能调用 app 接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "set mix content");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDefaultTextEncodingName("UTF-8");

        // Registered under "app", so the page calls methods such as app.closeView() and
        // app.initSuccess().
        webView.addJavascriptInterface(new VipJsBridge(this), "app");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.debug(TAG, "onReceivedSslError: " + error.toString());
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.debug(TAG, "onConsoleMessage: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading overlay hides only when progress reaches 100;
                // onOrderSuccessConfirmed shows it again while the setting is pending.
                if (newProgress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        // A background color of 0 is fully transparent, so the activity layout shows behind the
        // page.
        webView.setBackgroundColor(0);
    }

    /**
     * Shows the loading overlay, waits 1000 ms on the app's shared handler, then asks the
     * controller to set the ringback. The dialog is cancelled immediately, without waiting for
     * that delay.
     */
    private void onOrderSuccessConfirmed(Dialog dialog) {
        loadingView.setVisibility(View.VISIBLE);
        RingDDApp.getHandler().postDelayed(() -> startSetting(), 1000L);
        dialog.cancel();
    }

    /**
     * Runs on the main thread when the page reports it has initialized, and starts the setting
     * straight away with no order step.
     */
    private void onInitSuccess() {
        startSetting();
    }

    /**
     * Records VIP type 4 locally and reports the order with the service type from getServiceType.
     * It then shows a dialog that the back button cannot dismiss, whose confirm action leads to
     * onOrderSuccessConfirmed.
     */
    private void onOrderVipSuccess() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        userInfo.setVipType(4);
        DataManager.getInstance().setUserInfo(userInfo);
        VideoCailingManager.getInstance().onVipOrdered(userInfo.getPhoneNum(), getServiceType());

        String name = "您已成功开通视频彩铃包月功能，即将为您设置视频彩铃";
        Dialog dialog = new ConfirmDialogBuilder(this)
                .setMessage(name)
                .create((dialog1) -> onOrderSuccessConfirmed(dialog1));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onSettingSuccess() {
        cmccSdk.notifySettingSuccess();
    }

    public static void start(Context context, String contentId, String copyrightId) {
        Intent intent = new Intent(context, CmccVideoCailingActivity.class);
        intent.putExtra(CONTENT_ID_KEY, contentId);
        intent.putExtra(COPYRIGHT_ID_KEY, copyrightId);
        context.startActivity(intent);
    }

    /**
     * The null check matters because cmccSdk exists only after initCmccSdk.
     */
    private void startSetting() {
        if (cmccSdk != null) {
            cmccSdk.setVideoCailing();
        }
    }

    private void webAddSetting(String videoId) {
        Logger.debug(TAG, "webAddSetting: ");
        if (webView != null) {
            // Calls the page's addVideoSetting function with the id placed inside single quotes.
            webView.loadUrl("javascript:addVideoSetting('" + videoId + "')");
        }
    }

    private void webStartOpenVip() {
        Logger.debug(TAG, "webStartOpenVip: ");
        if (webView != null) {
            webView.loadUrl("javascript:openVip()");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied on exit, matching the one set at the start of onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmcc_video_cailing);
        webView = (WebView) findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        // WebView setup must come before initCmccSdk, because the controller callbacks load URLs
        // and JavaScript into webView.
        setupWebView();
        initCmccSdk();
    }

    @Override
    protected void onDestroy() {
        if (cmccSdk != null) {
            cmccSdk.release();
        }
        super.onDestroy();
    }
}
