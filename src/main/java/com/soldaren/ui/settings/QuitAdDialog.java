/*
 * Shows a quit confirmation dialog that can also carry one native feed ad. onCreate wires the
 * home, cancel and exit buttons, reads the ad type and ad switch from ServerConfig, and, when ads
 * are allowed, calls loadAdByType to start one SDK loader. A loader's success callback wraps each
 * returned ad object in a FeedAdItem, appends it to adItems and posts WHAT_SHOW_AD to the handler,
 * so showQuitAd runs later on the handler's thread. showQuitAd takes the first item and chooses
 * single-image, image-group or SDK-supplied view rendering, and the renderers register the shown
 * view with the SDK for impression and click tracking. adType must be set before any FeedAdItem
 * method runs, because each of those methods casts the stored object according to it.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedADData;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdConfig;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import app.common.ad.feed.AdSlotIds;
import app.common.ad.feed.toutiao.TtAdSdk;
import com.soldaren.ringtone.kernel.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog whose whole ad flow depends on two values fixed in onCreate: adType, which always ends
 * up as one of the three type constants, and adEnabled, which is forced to false when the server
 * switch or AdConfig.canShowAd() refuses.
 */
public class QuitAdDialog extends BaseDialog {
    private static final String TAG = "QuitDialog";
    private static final String GDT_TYPE = "gdt";
    private static final String BAIDU_TYPE = "baidu";
    private static final String TOUTIAO_TYPE = "toutiao";
    /**
     * Message code that a loader posts after its callback has appended items; handleMessage maps
     * it to showQuitAd.
     */
    private static int WHAT_SHOW_AD = 1;

    /**
     * Context given to the constructor. It is used to build SDK objects, to bind GDT data and to
     * start the home activity. The duomob GDT loader casts it to Activity, so that path needs an
     * Activity here.
     */
    private Context context;
    private Button okButton, cancelButton;
    private FrameLayout adContainer;
    private ImageView adHintView;
    private LinearLayout titleLayout;
    private TextView tipsView;
    private String adType; // 广告类型：gdt、baidu 或 toutiao，其他配置值按 gdt 处理
    /**
     * Set from the quit_ad_enable switch in onCreate and cleared there when ads cannot be shown.
     * showQuitAd checks it again, so a callback that arrives later draws nothing once it is false.
     */
    private boolean adEnabled;
    /**
     * Grows by every item that any loader callback receives and is not cleared anywhere in this
     * class; showQuitAd only ever renders the element at index 0.
     */
    private List<FeedAdItem> adItems = new ArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the dialog. SDK callbacks hand off through it, so the view work in showQuitAd
     * runs on that thread rather than on the thread that delivered the callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_SHOW_AD) {
                showQuitAd();
            }
        }
    };


    /**
     * Only stores the context. Building views and loading ads wait for onCreate, because both need
     * the inflated layout.
     */
    public QuitAdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Loads the quit ad through BaiduNative. The app id and ad id come from ServerConfig, and the
     * app id is registered with setAppSid before the request object is built. Results reach the
     * screen only through the handler.
     */
    private void loadBaiduFeed() {
        Logger.d(TAG, "initBaiduFeed");
        String baiduAppId = ServerConfig.getInstance().getString("baidu_ad_app_id");
        String baiduAdId = ServerConfig.getInstance().getString("baidu_ad_quit_ad_id");
        BaiduNative.setAppSid(RingDDApp.getAppContext(), baiduAppId);

        BaiduNative baidu = new BaiduNative(context, baiduAdId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode reason) {
                // A failure is only logged; nothing is retried and no other source is tried, so
                // the dialog simply stays without an ad.
                Logger.i(TAG, "baidu feed, onNativeFail reason:" + reason.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // An empty list only logs. A non-empty list is appended in full before a single
                // show message is posted.
                if (list.size() > 0) {
                    Logger.d(TAG, "baidu feed, onNativeLoad, ad size:" + list.size());
                    for (NativeResponse response : list) {
                        adItems.add(new FeedAdItem(response));
                    }

                    handler.sendEmptyMessage(WHAT_SHOW_AD);
                } else {
                    Logger.d(TAG, "baidu feed, onNativeLoad, ad size is 0");
                }
            }
        });
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        baidu.makeRequest(requestParameters);
    }

    /**
     * Same flow as loadBaiduFeed, but it goes through DuoMobAdUtils and reads a separate ad id
     * key. The request is made only when the helper returns a non-null instance; otherwise nothing
     * is loaded.
     */
    private void loadDuomobBaiduFeed() {
        Logger.d(TAG, "fetchDuomobBaiduFeed");
        String baiduAppId = ServerConfig.getInstance().getString("baidu_ad_app_id");
        String baiduAdId = ServerConfig.getInstance().getString("baidu_ad_quit_ad_id_duomob");
        IBaiduNative baidu = DuoMobAdUtils.Ins.BaiduIns.
                getNativeAdIns(context, baiduAppId, baiduAdId, new IBaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(INativeErrorCode reason) {
                        Logger.i(TAG, "fetchDuomobBaiduFeed feed, onNativeFail reason:" + reason.getErrorCode());
                    }

                    @Override
                    public void onNativeLoad(List<INativeResponse> list) {
                        if (list.size() > 0) {
                            Logger.d(TAG, "fetchDuomobBaiduFeed feed, onNativeLoad, ad size:" + list.size());
                            for (INativeResponse response : list) {
                                adItems.add(new FeedAdItem(response));
                            }

                            handler.sendEmptyMessage(WHAT_SHOW_AD);
                        } else {
                            Logger.d(TAG, "fetchDuomobBaiduFeed feed, onNativeLoad, ad size is 0");
                        }
                    }
                });

        if (null != baidu) {
            baidu.makeRequest();
        }
    }

    /**
     * Builds a NativeUnifiedAD from the ServerConfig ids and asks for one ad with loadData(1).
     * Items reach the screen only through onADLoaded posting WHAT_SHOW_AD.
     */
    private void loadGdtFeed() {
        Logger.d(TAG, "fetchGdtFeed");
        String gdtAppId = ServerConfig.getInstance().getString("gdt_ad2_app_id");
        String gdtAdId = ServerConfig.getInstance().getString("gdt_ad2_quit_ad_id");
        NativeUnifiedAD gdt = null;
        gdt = new NativeUnifiedAD(context, gdtAppId,  gdtAdId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list.size() > 0) {
                    Logger.d(TAG, "fetchGdtFeed feed, onNativeLoad, ad size:" + list.size());

                    for (NativeUnifiedADData ad : list) {
                        adItems.add(new FeedAdItem(ad));
                    }

                    handler.sendEmptyMessage(WHAT_SHOW_AD);
                } else {
                    Logger.d(TAG, "fetchGdtFeed feed, onNativeLoad, ad size is 0");
                }
            }

            @Override
            public void onNoAD(AdError AdError) {

            }
        });

        if (null != gdt) {
            gdt.loadData(1);
        }
    }

    /**
     * Variant of loadGdtFeed through DuoMobAdUtils, using the same ServerConfig keys. The cast of
     * context to Activity throws ClassCastException if the dialog was built with any other kind of
     * context.
     */
    private void loadDuomobGdtFeed() {
        Logger.d(TAG, "fetchDuomobGdtFeed");
        String gdtAppId = ServerConfig.getInstance().getString("gdt_ad2_app_id");
        String gdtAdId = ServerConfig.getInstance().getString("gdt_ad2_quit_ad_id");
        IGdtNativeUnifiedAD gdt = null;

        gdt = DuoMobAdUtils.Ins.GdtIns.getNativeUnifiedAD((Activity)context, gdtAppId,  gdtAdId, new IGdtNativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<IGdtNativeUnifiedADData> list) {
                if (list.size() > 0) {
                    Logger.d(TAG, "fetchDuomobGdtFeed feed, onNativeLoad, ad size:" + list.size());

                    for (IGdtNativeUnifiedADData ad : list) {
                        adItems.add(new FeedAdItem(ad));
                    }

                    handler.sendEmptyMessage(WHAT_SHOW_AD);
                } else {
                    Logger.d(TAG, "fetchDuomobGdtFeed feed, onNativeLoad, ad size is 0");
                }
            }

            @Override
            public void onNoAD(IGdtAdError adError) {

            }
        });

        if(null != gdt) {
            gdt.loadData(1);
        }
    }

    /**
     * Requests one Toutiao feed ad sized to the screen. The width is 80% of the screen width and
     * the height keeps 16:9, so a 1080 px screen gives 864 x 486 (864 * 9 / 16.0 = 486.0, then
     * cast to int).
     */
    private void loadToutiaoFeed(){
        String toutiaoFeedAdId = AdSlotIds.getQuitFeedAdId();
        TTAdNative mTTAdNative = TtAdSdk.getInstance().createAdNative(getContext());
        int w = (int) (ScreenUtil.getScreenWidth() * 0.8);
        int h = (int) ( w * 9 /16.0 );
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(toutiaoFeedAdId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(w, h)
                .setAdCount(1) //请求1条广告
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Errors go to MobclickAgent under TT_QUIT_AD2 together with the code and message;
                // nothing is queued for display.
                Logger.d(TAG, "tt feed onError : code:" + code + ", msg:" + msg);
                Map<String, String> map = new HashMap<String, String>();
                map.put("loadAd", "error");
                map.put("error", "code: " + code + ", msg: " + msg);
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", map);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // The success event is sent before the list is checked, so an empty or null result
                // still counts as a loadAd success in the analytics.
                Map<String, String> map = new HashMap<>();
                map.put("loadAd", "success");
                MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", map);
                if (list == null || list.isEmpty()) {
                    Logger.d(TAG, "tt feed onFeedAdLoad size 0 .");
                    return;
                }

                Logger.d(TAG, "tt feed onFeedAdLoad size " + list.size());
                for (TTFeedAd ttFeedAd : list) {
                    adItems.add(new FeedAdItem(ttFeedAd));
                }

                handler.sendEmptyMessage(WHAT_SHOW_AD);
            }
        });
    }


    // 对百度、广点通、头条信息流广告数据的统一封装，按 adType 区分
    private class FeedAdItem {
        /**
         * The raw SDK object. Its real type is not stored, so every accessor casts by the outer
         * adType, and the item only reads correctly while adType matches the SDK that produced it.
         */
        private Object adData;

        public FeedAdItem(Object object) {
            adData = object;
        }

        /**
         * Returns the text put into tipsView: the title for Baidu, but the description for GDT and
         * Toutiao. Any other adType yields an empty string.
         */
        public String getTitle2() {
            String strTitle = "";
            if (adType.equals(BAIDU_TYPE)) {
                strTitle = ((NativeResponse) adData).getTitle();
            } else if (adType.equals(GDT_TYPE)) {
                strTitle =  ((NativeUnifiedADData) adData).getDesc();
            } else if (adType.equals(TOUTIAO_TYPE)) {
                strTitle =  ((TTFeedAd) adData).getDescription();
            }
            return strTitle;
        }

        /**
         * Returns one image URL per SDK. For Toutiao it walks getImageList() and stops at the
         * first valid image with a non-empty URL. With images [invalid, valid with an empty URL,
         * valid with a URL], it returns the third image's URL.
         */
        public String getImageUrl2() {
            String strImgUrl = "";
            if (adType.equals(BAIDU_TYPE)) {
                strImgUrl = ((NativeResponse) adData).getImageUrl();
            } else if (adType.equals(GDT_TYPE)) {
                strImgUrl = ((NativeUnifiedADData) adData).getImgUrl();
            } else if (adType.equals(TOUTIAO_TYPE)) {
                List<TTImage> imageList = ((TTFeedAd) adData).getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    for (TTImage image : imageList) {
                        if (image.isValid()) {
                            strImgUrl = image.getImageUrl();
                            if (!StringUtils.isEmpty(strImgUrl)) {
                                break;
                            }
                        }
                    }
                }
            }
            // If no valid Toutiao image has a non-empty URL, the result is whatever the last valid
            // image gave, or the initial empty string when no image was valid.
            return strImgUrl;
        }

        /**
         * Forwards a tap to the SDK object for the Baidu and GDT types; for other types it does
         * nothing.
         */
        public void handleAdClick(View view) {
            if (adType.equals(BAIDU_TYPE)) {
                ((NativeResponse) adData).handleClick(view);
            } else if (adType.equals(GDT_TYPE)) {
                ((NativeADDataRef) adData).onClicked(view);
            }
        }

        // 获取头条广告自带的广告布局，其他类型返回 null
        private View getAdView2() {
            if (adType.equals(TOUTIAO_TYPE)) {
                return ((TTFeedAd) adData).getAdView();
            }
            return null;
        }

        // 获取组图广告的图片地址，仅头条广告有
        private List<String> getImageUrls() {
            // Collects every non-empty URL in list order, without the isValid filter that
            // getImageUrl2 applies. The result is an empty list, never null, for non-Toutiao
            // items.
            List<String> urls = new ArrayList<>();
            if (adType.equals(TOUTIAO_TYPE)) {
                List<TTImage> imageList = ((TTFeedAd) adData).getImageList();
                if (imageList != null && !imageList.isEmpty()) {
                    for (TTImage image : imageList) {
                        String url = image.getImageUrl();
                        if (!StringUtils.isEmpty(url)) {
                            urls.add(url);
                        }
                    }
                }
            }
            return urls;
        }

        // 获取广告图片模式，非头条广告默认返回 3
        private int getImageMode2() {
            // Returning 3 sends showQuitAd down the single-image path, because it only branches on
            // 4 and 5.
            if (adType.equals(TOUTIAO_TYPE)) {
                return ((TTFeedAd) adData).getImageMode();
            }
            return 3;
        }

        // 注册广告的展示与点击
        public void registerAdView(ViewGroup adContainer, View adView) {
            // Baidu only records an impression on the view, and its clicks are sent separately
            // through handleAdClick. GDT binds to the container, which must be a NativeAdContainer
            // because of the cast, with adView as the only view in the clickable list. Toutiao
            // registers the container and view with a listener that reports clicks and shows.
            if (adType.equals(BAIDU_TYPE)) {
                ((NativeResponse) adData).recordImpression(adView);
            } else if (adType.equals(GDT_TYPE)) {
                // 可点击的控件
                List<View> clickAbleViews = new ArrayList<>();
                clickAbleViews.add(adView);
                ((NativeUnifiedADData) adData).bindAdToView(context, (NativeAdContainer)adContainer, null, clickAbleViews);
                ((NativeUnifiedADData) adData).setNativeAdEventListener(new NativeADEventListener() {
                    @Override
                    public void onADExposed() {
                        Logger.d(TAG, "gdt ad, onADExposed");
                    }

                    @Override
                    public void onADClicked() {
                        Logger.d(TAG, "gdt ad, onADClicked");
                    }

                    @Override
                    public void onADStatusChanged() {
                    }

                    @Override
                    public void onADError(AdError adError) {
                        // Binding errors are only logged; the ad stays on screen as rendered.
                        Logger.d(TAG, "gdt ad, onADError, code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
                    }
                });
            } else if (adType.equals(TOUTIAO_TYPE)) {
                ((TTFeedAd) adData).registerViewForInteraction(adContainer, adView, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Logger.d(TAG, "onAdClicked: ");
                        Map<String, String> map = new HashMap<>();
                        map.put("event", "onAdClicked");
                        // Each Toutiao interaction sends TT_QUIT_AD2, the same event id used for
                        // load results, but keyed by "event" with the callback name instead of
                        // "loadAd".
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", map);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Logger.d(TAG, "onAdCreativeClick: ");
                        Logger.d(TAG, "onAdShow: ");
                        Map<String, String> map = new HashMap<>();
                        map.put("event", "onAdCreativeClick");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", map);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Logger.d(TAG, "onAdShow: ");
                        Map<String, String> map = new HashMap<>();
                        map.put("event", "onAdShow");
                        MobclickAgent.onEvent(getContext(), "TT_QUIT_AD2", map);
                    }


                });
            }
        }

    }


    /**
     * 初始化退出对话框，并在广告开关打开时按配置的广告类型拉取信息流广告。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setContentView(R.layout.dialog_quit_app);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        tipsView = (TextView) findViewById(R.id.tips);
        adContainer = (FrameLayout) findViewById(R.id.ad_view);
        adHintView = (ImageView) findViewById(R.id.ad_hint);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        // The dialog is dismissed first; then a MAIN/HOME intent with FLAG_ACTIVITY_CLEAR_TOP is
        // started through the stored context, without calling exitApp.
        findViewById(R.id.home).setOnClickListener((v) -> {
            reportQuitClick("home");

            // 退出到Home界面
            QuitAdDialog.this.dismiss();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(home);
        });

        // Cancel reports the click and only dismisses; the app keeps running.
        cancelButton.setOnClickListener((v) -> {
            Logger.d(TAG, "quit dialog click cancel");
            reportQuitClick("cancel");
            QuitAdDialog.this.dismiss();
        });

        okButton.setOnClickListener((v) -> {
            // When the charge-ringtone feature is on and a RingToneMelnodexActivity instance
            // exists, only that activity is finished and no exit click is reported. Otherwise the
            // click is reported as exit and RingDDApp.exitApp() runs. The dialog is dismissed in
            // both cases.
            if (DuoChargeReceiver.isChargeRingtoneEnable(getContext()) && RingToneMelnodexActivity.getInstance()!= null) {
                RingToneMelnodexActivity.getInstance().finish();
            } else {
                reportQuitClick("exit");
                RingDDApp.exitApp();
            }

            QuitAdDialog.this.dismiss();
        });

        // Any value other than the three known types, including a missing one, falls back to GDT,
        // so adType always holds one of the three constants after this block.
        String quitAdType = ServerConfig.getInstance().getString("quit_ad_type");
        if (BAIDU_TYPE.equals(quitAdType)) {
            this.adType = BAIDU_TYPE;
        } else if (GDT_TYPE.equals(quitAdType)){
            this.adType = GDT_TYPE;
        } else if (TOUTIAO_TYPE.equals(quitAdType)){
            this.adType = TOUTIAO_TYPE;
        } else {
            this.adType = GDT_TYPE; // 默认是广点通
        }
        Logger.d(TAG, "quit ad type:" + this.adType);

        adEnabled = ServerConfig.getInstance().getBoolean("quit_ad_enable");
        Logger.d(TAG, "quit ad switch:" + adEnabled);
        // Loading starts only when both the server switch and AdConfig.canShowAd() agree.
        // Otherwise adEnabled is cleared so that any later show message is ignored, and the title
        // and ad areas are hidden.
        if (adEnabled && AdConfig.canShowAd()) {
            loadAdByType();
        } else {
            // 不展示广告，隐藏广告相关布局
            adEnabled = false;
            titleLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on adType to the direct SDK loaders. The last branch only logs, and onCreate
     * already limits adType to the three values handled above it.
     */
    private void loadAdByType() {
        if (adType.equals(BAIDU_TYPE)) {
            //加载 百度的广告流
            loadBaiduFeed();
        } else if (adType.equals(GDT_TYPE)) {
            //加载 广点通 广告流
            loadGdtFeed();
        } else if (adType.equals(TOUTIAO_TYPE)) {
            // 加载 头条的信息流广告
            loadToutiaoFeed();
        } else {
            Logger.i(TAG, "not support");
        }
    }

    private void showQuitAd() {
        // Both conditions are checked again at display time, because this runs from a later
        // handler message rather than from onCreate.
        if (!adEnabled || !AdConfig.canShowAd()) {
            Logger.d(TAG, "can not showQuitAD");
            return;
        }
        Logger.d(TAG, "showQuitAD");
        // With nothing loaded, the ad area keeps its current visibility and nothing is drawn.
        if (null == adItems || adItems.size() <= 0) {
            return;
        }

        // 默认只展示一个广告
        FeedAdItem adItem = adItems.get(0);
        Logger.d(TAG, "ad title:" + adItem.getTitle2());
        Logger.d(TAG, "ad image:" + adItem.getImageUrl2());


        // The ad area, tips text and ad hint are made visible only at this point, once an item
        // exists.
        adContainer.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
        adHintView.setVisibility(View.VISIBLE);
        tipsView.setText(adItem.getTitle2());

        // Clearing first matters because the renderers look up ad_icon, ad_img and the group image
        // ids through the dialog's findViewById, which returns the first match. If old content
        // stayed in place, a second show message would bind to stale views.
        adContainer.removeAllViews();
        // Only Toutiao items return a real mode; Baidu and GDT items report 3 and go to
        // showSingleImageAd.
        int imgMode = adItem.getImageMode2();
        // 4：组图展示；5：使用广告自带的 View 展示；其他：单图展示
        if (imgMode == 4) {
            showImageGroupAd(adItem);
        } else if (imgMode == 5) {
            showViewAd(adItem);
        } else {
            showSingleImageAd(adItem);
        }
    }

    private void showSingleImageAd(FeedAdItem adItem) {
        // Sets the container height from its layout width at 16:9, treating lp.width as a pixel
        // count; a width of 720 gives 720 * 9 / 16 = 405.
        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        int width = lp.width;
        int height = width * 9 / 16;
        lp.height = height;
        adContainer.setLayoutParams(lp);

        // The three branches differ in layout and registration. Baidu also routes image taps to
        // handleAdClick. GDT uses a layout whose inner ad_container is passed to registerAdView,
        // since that method casts the container to NativeAdContainer for GDT. Toutiao relies on
        // registerViewForInteraction alone.
        if (adType.equals(BAIDU_TYPE)) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img, adContainer, true);
            ImageView iconView = (ImageView) findViewById(R.id.ad_icon);
            ImageView imageView = (ImageView) findViewById(R.id.ad_img);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.icon_baidu_ad);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl2(),
                    imageView, ImageOptions.getInstance().getSingleImageOptions());
            adItem.registerAdView(adContainer, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adItem.handleAdClick(view);
                }
            });
        } else if (adType.equals(GDT_TYPE)) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img_gdt, adContainer, true);
            ImageView iconView = (ImageView) findViewById(R.id.ad_icon);
            ImageView imageView = (ImageView) findViewById(R.id.ad_img);
            ViewGroup innerAdContainer = (ViewGroup) findViewById(R.id.ad_container);

            // 隐藏icon view
            iconView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl2(),
                    imageView, ImageOptions.getInstance().getSingleImageOptions());

            adItem.registerAdView(innerAdContainer, imageView);
        } else if (adType.equals(TOUTIAO_TYPE)) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_single_img, adContainer, true);
            ImageView iconView = (ImageView) findViewById(R.id.ad_icon);
            ImageView imageView = (ImageView) findViewById(R.id.ad_img);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.icon_toutiao_ad);
            ImageLoader.getInstance().displayImage(adItem.getImageUrl2(),
                    imageView, ImageOptions.getInstance().getSingleImageOptions());
            adItem.registerAdView(adContainer, imageView);
        }
    }

    /**
     * Lets the container wrap its content and fills at most three image views from getImageUrls().
     * With 5 URLs only the first 3 are used; with 2 URLs the third view keeps whatever the layout
     * gives it.
     */
    private void showImageGroupAd(FeedAdItem adItem) {
        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(lp);

        // Inflating with attachToRoot true returns the root, so view is adContainer itself, and
        // the container is registered as both the container and the ad view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_img_group, adContainer, true);
        ImageView[] imageViews = new ImageView[3];
        imageViews[0] = (ImageView) findViewById(R.id.group_img1);
        imageViews[1] = (ImageView) findViewById(R.id.group_img2);
        imageViews[2] = (ImageView) findViewById(R.id.group_img3);
        List<String> imgUrls = adItem.getImageUrls();
        int imgCount = imgUrls.size() > 3 ? 3 : imgUrls.size();
        for (int i=0; i<imgCount; i++) {
            String url = imgUrls.get(i);
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, imageViews[i], ImageOptions.getInstance().whiteStretchOptions());
            }
        }

        adItem.registerAdView(adContainer, view);
    }

    /**
     * Uses the SDK-built view from getAdView2(). A null view leaves the container empty, although
     * showQuitAd has already made it visible.
     */
    private void showViewAd(FeedAdItem adItem) {
        View adView = adItem.getAdView2();
        if (null != adView) {
            // 给adView设置16 : 9的宽高比
            ViewGroup.LayoutParams adViewLp = adView.getLayoutParams();
            ViewGroup.LayoutParams adContainerLP = adContainer.getLayoutParams();
            // The container and the ad view both get height w * 9 / 16 from the container's width,
            // so 640 gives 360. The ad view gets MATCH_PARENT width only when it had no layout
            // params yet.
            int w = adContainerLP.width;
            int h = w * 9 / 16;
            adContainerLP.height = w * 9 / 16;

            if (null == adViewLp) {
                adViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            } else {
                adViewLp.height = h;
            }
            adView.setLayoutParams(adViewLp);

            adContainer.setLayoutParams(adContainerLP);

            // The view is added before registering, so registration sees adView as a child of
            // adContainer.
            adContainer.addView(adView);
            adItem.registerAdView(adContainer, adView);
        }
    }

    /**
     * Sends user_quit_click with the chosen action through the application context, so reporting
     * does not depend on the dialog's own context.
     */
    private void reportQuitClick(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        MobclickAgent.onEvent(RingDDApp.getAppContext(), "user_quit_click", params);
    }
}
