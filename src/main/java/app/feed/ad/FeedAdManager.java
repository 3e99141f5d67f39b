/*
 * Keeps queues of native feed ads from the Baidu, GDT and toutiao SDKs and hands them to list
 * screens one item at a time. readConfig chooses a single source or a weighted mix, and init then
 * starts the matching loaders. Each loader's callback wraps results in FeedAdItem objects, appends
 * them to that source's queue and keeps requesting until the queue reaches its capacity.
 * getNextAdItem and getAdItem poll a queue, drop expired items, restart loading when the queue
 * falls below half capacity, and can fall back to another source or to a rotating cache.
 * readConfig must run before init, because until then adType is 0 and init starts no loader.
 */
package app.feed.ad;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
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
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.AdConfig;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.lib.ad.feed.loader.AdLoader;
import app.lib.ad.feed.loader.FeedAdLoadListener;
import app.lib.ad.feed.provider.FeedAdProvider;
import com.soldaren.ringtone.kernel.Logger;
import app.lib.module.listener.FeedAdListener;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import app.common.ad.feed.AdSlotIds;

/**
 * 封装了多个SDK的信息流广告加载逻辑
 */
public class FeedAdManager {
    /**
     * Base lifetime unit: times 180000 ms it gives 1,800,000 ms (30 minutes), and times 180 it
     * gives 1800 seconds, so both defaults below describe the same lifetime.
     */
    private static final int DEFAULT_VALID_TIME = 10;
    private static final int DEFAULT_CAPACITY = 4;
    /**
     * Lifetime in milliseconds, 1,800,000, used when the online valid-time key is empty.
     */
    private static int defaultValidTime = (int) (DEFAULT_VALID_TIME * 180000L);
    /**
     * Fallback in seconds for a valid-time string that does not parse; the loaders multiply it by
     * 1000, which gives the same 1,800,000 ms as the empty-key case.
     */
    private static int defaultValidSeconds = DEFAULT_VALID_TIME * 180;
    /**
     * Starting cap for the cache queues; readConfig replaces it with feed_ad_v3_cache_size, using
     * this value as the default.
     */
    private static int defaultCacheSize = 50;

    /**
     * Source codes stored in FeedAdItem and used to choose queues. TYPE_MIX is never an item's
     * type; it means a source is drawn by weight for each request.
     */
    public static final int TYPE_BAIDU = 1;
    public static final int TYPE_QIHU = 2;
    public static final int TYPE_GDT = 4;
    public static final int TYPE_TOUTIAO = 5;
    public static final int TYPE_MIX = 99;

    private int feedType;    // 广告位的类型：1 铃声列表，2 收藏列表，3 评论列表，4 头条
    /**
     * Set only by readConfig. Until then it is 0, which matches no branch in init and makes pollAd
     * find no queue, so every request returns null.
     */
    private int adType;    // 该广告位的广告类型，取决于服务器的配置
    private String logTag = "FeedAdData";
    /**
     * Holds either the NativeUnifiedAD built by loadGdtAd or the IGdtNativeUnifiedAD from
     * loadDuomobGdtAd; it is typed Object so either loader fits.
     */
    private Object gdtAdLoader;
    /**
     * The AdLoader built by FeedAdProvider, kept so requestToutiaoAd and fetchMoreAds can ask for
     * more ads without building a new loader.
     */
    private Object toutiaoAdLoader;

    /**
     * Fresh ads for each source, filled by the load callbacks and drained by pollAd. Concurrent
     * queues are used because callbacks can arrive on other threads; for example, requestToutiaoAd
     * runs loadAd through AsyncExecutor.
     */
    private ConcurrentLinkedQueue<FeedAdItem> baiduQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> gdtQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> toutiaoQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    /**
     * Pools of ads that have already been served, reused when a fresh queue has nothing valid.
     * addToCache trims the oldest item once a pool exceeds cacheSize, and pollAd moves a reused
     * item to the tail.
     */
    private ConcurrentLinkedQueue<FeedAdItem> toutiaoCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> baiduCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    private ConcurrentLinkedQueue<FeedAdItem> gdtCacheQueue = new ConcurrentLinkedQueue<FeedAdItem>();
    /**
     * True while a request chain for that source is in flight. The callbacks clear it when they
     * stop refilling, and pollAd and fetchMoreAds check it so they do not start a second chain.
     */
    private volatile boolean baiduFetching;
    private volatile boolean gdtFetching;
    private volatile boolean toutiaoFetching;
    private volatile boolean toutiaoLimited;    // true - 头条返回了20001，请求广告受限
    /**
     * Also returned by hasLoaded. It is never reset, so onFeedAdLoaded fires only for the first
     * non-empty batch from any source.
     */
    private volatile boolean observerRegistered;    // 是否已经提醒过观察者
    /**
     * Written after each toutiao loadAd call. Together with toutiaoLimited, it decides whether
     * requestToutiaoAd may send the next request.
     */
    private volatile long lastToutiaoRequestTime = 0;    // 上次请求头条广告的时间
    private long defaultQueryDuration = 30000L;
    /**
     * Starts at 30000 ms; readConfig replaces it with feed_ad_v3_query_duration.
     */
    private long queryDuration = defaultQueryDuration;    // 被头条限制后，最少请求广告间隔的时间

    /**
     * Set by init only when feed ads are enabled. The getters call init and return null while it
     * is false.
     */
    private boolean initialized;
    /**
     * Lifetime in ms shared by all sources. Each loader overwrites it before requesting, and items
     * read it when their batch arrives, so in mix mode a batch gets the value set by the loader
     * that started most recently.
     */
    private int validTime;
    private int cacheSize = defaultCacheSize;    // 广告缓存池大小
    /**
     * Relative weights that pickAdType uses in mix mode and getFallbackAdType compares. A weight
     * of zero also stops init from starting that source's loader.
     */
    private int baiduPercent;
    private int gdtPercent;
    private int toutiaoPercent;
    private int baiduCapacity;    // 百度广告的缓存数量，达到这个数量，就不再继续加载数据
    private int gdtCapacity;        // gdt广告缓存的数量
    private int toutiaoCapacity;
    /**
     * readConfig replaces this initial true with the server's feed_ad_v3_user_cache flag.
     */
    private boolean userCache = true;// 如果true，则在没有可用广告的情况下，会从缓存池里取广告

    /**
     * feedType chooses which config keys supply slot ids and capacities. Any value outside 1 to 4
     * keeps the generic FeedAdData log tag.
     */
    public FeedAdManager(int type) {
        feedType = type;
        switch (feedType) {
            case 3:    // 评论列表
                logTag = "FeedAdData_comment";
                break;
            case 2:    // 收藏列表
                logTag = "FeedAdData_favorite";
                break;
            case 1:    // 铃声列表
                logTag = "FeedAdData_ringlist";
                break;
            case 4:    // 头条
                logTag = "FeedAdData_toutiao";
                break;
        }
    }

    /**
     * Builds a new BaiduNative on every call and requests one batch. baiduListener calls this
     * method again until baiduQueue holds baiduCapacity items, and each call re-reads the lifetime
     * and capacity settings.
     */
    private void loadBaiduAd() {
        String validTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_valid_time");
        if (StringUtils.isEmpty(validTimeStr)) {
            validTime = defaultValidTime;
        } else {
            // The config value is in seconds, so "600" becomes 600,000 ms. A value that does not
            // parse falls back to 1800 s, which is 1,800,000 ms.
            validTime = DateUtils2.parseInt(validTimeStr, defaultValidSeconds) * 1000;
        }
        // Comment lists (feedType 3) replace this below with the smaller comment capacity, which
        // defaults to 4.
        baiduCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_baidu", 10);
        String appid = ServerConfig.getInstance().getString("baidu_ad_app_id");
        // For an unknown feedType the slot id stays empty.
        String adid = "";
        switch (feedType){
            case 4:
                adid = ServerConfig.getInstance().getString("baidu_ad_toutiao_feed_ad_id");
                break;
            case 3:
                adid = ServerConfig.getInstance().getString("baidu_ad_comment_feed_ad_id");
                baiduCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_comment", 4);
                break;
            case 1:
                adid = ServerConfig.getInstance().getString("baidu_ad_feed_ad_id");
                break;
            case 2:
                adid = ServerConfig.getInstance().getString("baidu_ad_favorite_feed_ad_id");
                break;
            default:
                break;
        }
        Logger.debug(logTag, "[BAIDU] init Baidu Feed , capacity:" + baiduCapacity + ", appid:" + appid + ", adid:" + adid);
        // The app id is set on the SDK before the native loader is built with the slot id and
        // listener.
        BaiduNative.setAppSid(RingDDApp.getContext(), appid);
        BaiduNative mBaiduNative = new BaiduNative(RingDDApp.getContext(), adid, baiduListener);
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        // Set before the request so that a pollAd running during the request does not start
        // another one through fetchMoreAds.
        baiduFetching = true;
        mBaiduNative.makeRequest(requestParameters);
    }

    /**
     * Stamps the whole batch with one load time. For Baidu items, availability is later asked of
     * the SDK through isAdAvailable rather than computed from that time.
     */
    private BaiduNative.BaiduNativeNetworkListener baiduListener = new BaiduNative.BaiduNativeNetworkListener() {
        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            Logger.info(logTag, "[BAIDU] baidu feed ad load success");
            // A null or empty batch ends the refill chain without retrying. The next pollAd that
            // finds the queue low starts it again.
            if (list != null && list.size() > 0) {
                Logger.debug(logTag, "[BAIDU] onNativeAdLoadSucceeded, size:" + list.size());
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("status", "onNativeLoad");
                MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad", event);
                long time = System.currentTimeMillis();
                for (NativeResponse response : list) {
                    FeedAdItem adItem = new FeedAdItem(response, time, validTime,TYPE_BAIDU);
                    adItem.setShowLimit(getShowLimit());
                    baiduQueue.add(adItem);
                }
                // Only the first non-empty batch from any source notifies the FEED_AD observers,
                // passing this manager's feedType.
                if (observerRegistered == false) {
                    observerRegistered = true;
                    ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverManager.Callback<FeedAdListener>() {
                        @Override
                        public void notifyObserver() {
                            observer.onFeedAdLoaded(feedType);
                        }
                    });
                }
                Logger.debug(logTag, "[BAIDU] ad list size:" + baiduQueue.size());
                // Keeps requesting batch after batch. For example, with capacity 10 and batches of
                // 3, the queue reaches 3, 6, 9 and then 12 across four callbacks before fetching
                // stops.
                if (baiduQueue.size() < baiduCapacity) {
                    Logger.debug(logTag, "[BAIDU] ad list size < " + baiduCapacity + ", so fetch more data");
                    baiduFetching = true;
                    loadBaiduAd();
                } else {
                    baiduFetching = false;
                }
            } else {
                baiduFetching = false;
                Logger.debug(logTag, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            if (nativeErrorCode != null) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("status", "onNativeFail");
                event.put("errCode", nativeErrorCode.toString());
                MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad", event);
                Logger.debug(logTag, "[BAIDU] baidu feed ad load failed, errcode:" + nativeErrorCode.toString());
            }
            baiduFetching = false;
        }
    };

    /**
     * Follows the same flow as baiduListener for Baidu ads obtained through DuoMobAdUtils, but
     * reports under its own analytics event and refills through loadDuomobBaiduAd.
     */
    private IBaiduNativeNetworkListener duomobBaiduListener = new IBaiduNativeNetworkListener() {
        @Override
        public void onNativeFail(INativeErrorCode nativeErrorCode) {
            if (nativeErrorCode != null) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("status", "onNativeFail");
                event.put("errCode", "" + nativeErrorCode.getErrorCode());
                MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", event);
                Logger.debug(logTag, "[BAIDU] Duomob feed ad load failed, errcode:" + nativeErrorCode.getErrorCode());
            }
            baiduFetching = false;
        }

        @Override
        public void onNativeLoad(List<INativeResponse> list) {
            Logger.debug(logTag, "[BAIDU] Duomob feed ad load success");
            if (list != null && list.size() > 0) {
                Logger.debug(logTag, "[BAIDU] onNativeAdLoadSucceeded, size:" + list.size());
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("status", "onNativeLoad");
                MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_list_feed_ad", event);
                long time = System.currentTimeMillis();
                for (INativeResponse response : list) {
                    FeedAdItem adItem = new FeedAdItem(response, time, validTime,TYPE_BAIDU);
                    adItem.setShowLimit(getShowLimit());
                    baiduQueue.add(adItem);
                }
                if (observerRegistered == false) {
                    observerRegistered = true;
                    ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverManager.Callback<FeedAdListener>() {
                        @Override
                        public void notifyObserver() {
                            observer.onFeedAdLoaded(feedType);
                        }
                    });
                }
                Logger.debug(logTag, "[BAIDU] ad list size:" + baiduQueue.size());
                if (baiduQueue.size() < baiduCapacity) {
                    Logger.debug(logTag, "[BAIDU] ad list size is < " + baiduCapacity + ", so fetch more data");
                    baiduFetching = true;
                    loadDuomobBaiduAd();
                } else {
                    baiduFetching = false;
                }
            } else {
                baiduFetching = false;
                Logger.debug(logTag, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
            }
        }
    };

    /**
     * Display cap read fresh for each Baidu and toutiao item, defaulting to 3. GDT items read
     * feed_ad_v3_show_limit_gdt instead.
     */
    private int getShowLimit() {
        return ServerConfig.getInstance().getInt("feed_ad_v3_show_limit", 3);
    }

    /**
     * Variant of loadBaiduAd that gets its loader from DuoMobAdUtils. It uses the same slot keys
     * except for the ringtone list (feedType 1), which reads its own _duomob slot key.
     */
    private void loadDuomobBaiduAd() {
        String validTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "baidu_feed_ad_valid_time");
        if (StringUtils.isEmpty(validTimeStr)) {
            validTime = defaultValidTime;
        } else {
            validTime = DateUtils2.parseInt(validTimeStr, defaultValidSeconds) * 1000;
        }
        baiduCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_baidu", 10);
        Logger.debug(logTag, "[BAIDU] init Duomob Baidu Feed ad, capacity:" + baiduCapacity);

        String appid = ServerConfig.getInstance().getString("baidu_ad_app_id");
        String adId = "";
        switch (feedType){
            case 4:
                adId = ServerConfig.getInstance().getString("baidu_ad_toutiao_feed_ad_id");
                break;
            case 3:
                adId = ServerConfig.getInstance().getString("baidu_ad_comment_feed_ad_id");
                baiduCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_comment", 4);
                break;
            case 1:
                adId = ServerConfig.getInstance().getString("baidu_ad_feed_ad_id_duomob");
                break;
            case 2:
                adId = ServerConfig.getInstance().getString("baidu_ad_favorite_feed_ad_id");
                break;
            default:
                break;
        }
        IBaiduNative mBaiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(RingDDApp.getContext(),
                appid, adId, duomobBaiduListener);
        String confirmDownStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_confirm_down");
        boolean confirmDown = "true".equals(confirmDownStr);
        Logger.debug(logTag, "[BAIDU] Duomob feed ad confirmdown:" + confirmDown);
        baiduFetching = true;
        if (mBaiduNative != null) {
            mBaiduNative.makeRequest();
        } else {
            Logger.debug(logTag, "[BAIDU] mBaiduAdLoader is null");
        }
    }

    /**
     * Builds a GDT unified loader through DuoMobAdUtils with an inline listener and asks for
     * gdtCapacity ads. The listener keeps reloading through the same stored loader until gdtQueue
     * reaches gdtCapacity.
     */
    private void loadDuomobGdtAd() {
        Logger.debug(logTag, "[GDT 2.0] init Duomob Gdt Feed ad");
        String validTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_valid_time");
        if (StringUtils.isEmpty(validTimeStr)) {
            validTime = defaultValidTime;
        } else {
            validTime = DateUtils2.parseInt(validTimeStr, defaultValidSeconds) * 1000;
        }
        gdtCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_gdt", 10);
        String gdt_ad_id = "";
        // The ringtone list (1) and the favorite list (2) share one GDT slot key. Only comments
        // (3) also lower the capacity.
        switch (feedType){
            case 4:
                gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_toutiao_feed_ad_id");
                break;
            case 3:
                gdtCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_comment", 4);
                gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_comment_feed_ad_id");
                break;
            case 1:
                gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_feed_ad_id");
                break;
            case 2:
                gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_feed_ad_id");
                break;
            default:
                break;
        }
        String appid = ServerConfig.getInstance().getString("gdt_ad2_app_id");
        gdtAdLoader = DuoMobAdUtils.Ins.GdtIns.getNativeUnifiedAD(RingDDApp.getContext(), appid, gdt_ad_id,
                new IGdtNativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<IGdtNativeUnifiedADData> list) {
                        Logger.debug(logTag, "[GDT] gdt feed ad load success");
                        if (list != null && list.size() > 0) {
                            Logger.debug(logTag, "[GDT] onADLoaded, size:" + list.size());
                            HashMap<String, String> event = new HashMap<String, String>();
                            event.put("status", "onNativeLoad");
                            MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
                            long time = System.currentTimeMillis();
                            for (IGdtNativeUnifiedADData response : list) {
                                FeedAdItem adItem = new FeedAdItem(response, time, validTime, FeedAdManager.TYPE_GDT);
                                // GDT items take their show limit from a separate key, defaulting
                                // to 4, instead of getShowLimit.
                                adItem.setShowLimit(ServerConfig.getInstance().getInt("feed_ad_v3_show_limit_gdt", 4));
                                gdtQueue.add(adItem);
                            }
                            if (observerRegistered == false) {
                                observerRegistered = true;
                                ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverManager.Callback<FeedAdListener>() {
                                    @Override
                                    public void notifyObserver() {
                                        observer.onFeedAdLoaded(feedType);
                                    }
                                });
                            }
                            Logger.debug(logTag, "[GDT] ad list size:" + gdtQueue.size());
                            // Each refill asks for gdtCapacity ads again rather than the
                            // shortfall. With capacity 10 and 7 already queued, another 10 are
                            // requested, so the queue can grow past capacity.
                            if (gdtQueue.size() < gdtCapacity) {
                                Logger.debug(logTag, "[GDT] ad list size is < " + gdtCapacity + ", so fetch more data");
                                gdtFetching = true;
                                ((IGdtNativeUnifiedAD) gdtAdLoader).loadData(gdtCapacity);
                            } else {
                                gdtFetching = false;
                            }
                        } else {
                            gdtFetching = false;
                            Logger.debug(logTag, "[GDT] onADLoaded, size is 0");
                        }
                    }

                    @Override
                    public void onNoAD(IGdtAdError gdtAdError) {
                        Logger.debug(logTag, "[GDT] onADError:" + gdtAdError.getErrorMsg());
                        HashMap<String, String> event = new HashMap<String, String>();
                        event.put("status", "onADError");
                        event.put("errCode", "" + gdtAdError.getErrorCode());
                        MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
                        gdtFetching = false;
                    }

                });
        // If the factory returned null, gdtFetching stays false. pollAd may then call
        // fetchMoreAds, which skips the GDT request because the loader is null.
        if (gdtAdLoader != null) {
            gdtFetching = true;
            ((IGdtNativeUnifiedAD) gdtAdLoader).loadData(gdtCapacity);
        } else {
            Logger.error(logTag, "init GDT domob failed");
        }
    }

    /**
     * GDT loader that init uses. It replaces gdtAdLoader with a new NativeUnifiedAD and asks for
     * gdtCapacity ads, and its listener reloads through that same object until gdtQueue reaches
     * gdtCapacity.
     */
    private void loadGdtAd() {
            String validTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "gdt_feed_ad_valid_time");
            if (StringUtils.isEmpty(validTimeStr)) {
                validTime = defaultValidTime;
            } else {
                validTime = DateUtils2.parseInt(validTimeStr, defaultValidSeconds) * 1000;
            }
            gdtCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_gdt", 10);
            String gdt_ad_id = "";
            switch (feedType){
                case 4:
                    gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_toutiao_feed_ad_id");
                    break;
                case 3:
                    gdtCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_comment", 4);
                    gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_comment_feed_ad_id");
                    break;
                case 1:
                    gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_feed_ad_id");
                    break;
                case 2:
                    gdt_ad_id = ServerConfig.getInstance().getString("gdt_ad2_feed_ad_id");
                    break;
                default:
                    break;
            }
            String appid = ServerConfig.getInstance().getString("gdt_ad2_app_id");
            Logger.debug(logTag, "[GDT 2.0] init Gdt Feed ad, appid:" + appid + ", adid:" + gdt_ad_id + ", capacity:" + gdtCapacity);
            gdtAdLoader = new NativeUnifiedAD(RingDDApp.getContext(), appid, gdt_ad_id, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    Logger.debug(logTag, "[GDT 2.0] gdt feed ad load success");
                    if (list != null && list.size() > 0) {
                        Logger.debug(logTag, "[GDT] onADLoaded, size:" + list.size());
                        HashMap<String, String> event = new HashMap<String, String>();
                        event.put("status", "onNativeLoad");
                        MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
                        long time = System.currentTimeMillis();
                        for (NativeUnifiedADData response : list) {
                            FeedAdItem adItem = new FeedAdItem(response, time, validTime, FeedAdManager.TYPE_GDT);
                            adItem.setShowLimit(ServerConfig.getInstance().getInt("feed_ad_v3_show_limit_gdt", 4));
                            gdtQueue.add(adItem);
                        }
                        if (observerRegistered == false) {
                            observerRegistered = true;
                            ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverManager.Callback<FeedAdListener>() {
                                @Override
                                public void notifyObserver() {
                                    observer.onFeedAdLoaded(feedType);
                                }
                            });
                        }
                        Logger.debug(logTag, "[GDT] ad list size:" + gdtQueue.size());
                        if (gdtQueue.size() < gdtCapacity) {
                            Logger.debug(logTag, "[GDT] ad list size is < " + gdtCapacity + ", so fetch more data");
                            gdtFetching = true;
                            ((NativeUnifiedAD) gdtAdLoader).loadData(gdtCapacity);
                        } else {
                            gdtFetching = false;
                        }
                    } else {
                        gdtFetching = false;
                        Logger.debug(logTag, "[GDT] onADLoaded, size is 0");
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    Logger.debug(logTag, "[GDT 2.0] onNoAD, code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
                    HashMap<String, String> event = new HashMap<String, String>();
                    event.put("status", "onNoAD");
                    MobclickAgent.onEvent(RingDDApp.getContext(), "gdt_feed_ad", event);
                    gdtFetching = false;
                }
            });
            // Set before loadData, because the callback is what clears it.
            gdtFetching = true;
            ((NativeUnifiedAD) gdtAdLoader).loadData(gdtCapacity);
    }

    /**
     * Creates a toutiao loader through FeedAdProvider and sends the first request through
     * requestToutiaoAd, which may skip it while limited. When userCache is on, each successful
     * batch is queued and also copied into toutiaoCacheQueue.
     */
    private void loadToutiaoAd() {
        String validTimeStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "toutiao_feed_ad_valid_time");
        if (StringUtils.isEmpty(validTimeStr)) {
            validTime = defaultValidTime;
        } else {
            validTime = DateUtils2.parseInt(validTimeStr, defaultValidSeconds) * 1000;
        }
        toutiaoCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_toutiao", 10);
        String adId;
        // Toutiao slot ids come from AdSlotIds rather than server config. Only the comment list
        // uses a separate slot and capacity.
        if (feedType == 3) {    // 评论列表
            adId = AdSlotIds.getCommentFeedAdId();
            toutiaoCapacity = ServerConfig.getInstance().getInt("feed_ad_v3_capacity_comment", 4);
        } else {
            adId = AdSlotIds.getFeedAdId();
        }
        Logger.debug(logTag, "[TOUTIAO] init toutiao Feed ad, adid:" + adId + ", capacity:" + toutiaoCapacity);
        toutiaoAdLoader = FeedAdProvider.getInstance().createFeedAdLoader(adId, new FeedAdLoadListener<TTFeedAd>() {
            @Override
            public void onError(int code, String message) {
                Logger.debug(logTag, "onError: [TOUTIAO] load ad fail");
                if (code == 20001) {
                    Logger.info(logTag, "onError, 头条返回广告受限制");
                    toutiaoLimited = true;
                }
                toutiaoFetching = false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                Logger.debug(logTag, "[TOUTIAO] toutiao feed ad load success");
                // Any success callback lifts the limit, including one with an empty list.
                toutiaoLimited = false;
                if (ads != null && ads.size() > 0) {
                    Logger.debug(logTag, "[TOUTIAO] onNativeAdLoadSucceeded, size:" + ads.size());
                    long time = System.currentTimeMillis();
                    for (TTNativeAd response : ads) {
                        // validTime is read when the batch arrives, so in mix mode it holds the
                        // value set by whichever loader started most recently.
                        FeedAdItem adItem = new FeedAdItem(response, time, validTime, TYPE_TOUTIAO);
                        adItem.setShowLimit(getShowLimit());
                        toutiaoQueue.add(adItem);
                        if (userCache) {    // 如果使用缓存，则把广告添加到缓存池，广告个数超出缓存个数，则把头部的广告移除
                            addToCache(toutiaoCacheQueue, adItem);
                        }
                    }
                    if (observerRegistered == false) {
                        observerRegistered = true;
                        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_FEED_AD, new ObserverManager.Callback<FeedAdListener>() {
                            @Override
                            public void notifyObserver() {
                                observer.onFeedAdLoaded(feedType);
                            }
                        });
                    }
                    // An immediate refill goes through requestToutiaoAd, which may decline while
                    // limited and then clear toutiaoFetching itself.
                    if (toutiaoQueue.size() < toutiaoCapacity) {
                        Logger.debug(logTag, "[TOUTIAO] ad list size is " + toutiaoQueue.size() + " < " +
                                toutiaoCapacity + ", so fetch more data");
                        toutiaoFetching = true;
                        requestToutiaoAd();
                    } else {
                        Logger.debug(logTag, "[TOUTIAO] ad list size:" + toutiaoQueue.size());
                        toutiaoFetching = false;
                    }
                } else {
                    toutiaoFetching = false;
                    Logger.debug(logTag, "[TOUTIAO] onNativeAdLoadSucceeded, size is 0");
                }
            }

        });
        toutiaoFetching = true;
        requestToutiaoAd();
    }

    /**
     * Starts loaders for the configured source. In mix mode it starts each source whose weight is
     * positive, in the order toutiao, Baidu, GDT. When feed ads are disabled, initialized stays
     * false, so every later getter call tries init again.
     */
    public void init() {
        if (AdConfig.isFeedAdEnabled() == true) {
            initialized = true;
            if (adType == TYPE_BAIDU) {
                loadBaiduAd();
            } else if (adType == TYPE_GDT) {
                loadGdtAd();
            } else if (adType == TYPE_MIX) {
                if (toutiaoPercent > 0) {
                    loadToutiaoAd();
                }
                if (baiduPercent > 0) {
                    loadBaiduAd();
                }
                if (gdtPercent > 0) {
                    loadGdtAd();
                }
            } else if (adType == TYPE_TOUTIAO) {
                loadToutiaoAd();
            }
        } else {
            Logger.debug(logTag, "not support feed ad");
        }
    }

    /**
     * The first call only starts the loaders and returns null. Later calls pick a source by
     * weight, poll it and, in mix mode, try one fallback source. For example, with weights Baidu
     * 1, GDT 1, toutiao 0, an empty Baidu draw falls back to GDT only if gdtQueue has items;
     * otherwise no second poll happens.
     */
    public FeedAdItem getNextAdItem() {
        long time = System.currentTimeMillis();
        if (initialized == false) {
            Logger.info(logTag, "广告模块尚未初始化， 先初始化，本次不返回广告, cost time:" + (System.currentTimeMillis() -
                    time));
            init();
            return null;
        }
        // This local adType shadows the field, which is why the field is written as this.adType
        // just below.
        int adType = pickAdType();
        FeedAdItem adItem = pollAd(adType);
        if (adItem == null) {
            if (this.adType == TYPE_MIX) {
                int nextAdtype = getFallbackAdType(adType);
                if (nextAdtype != adType) {
                    adItem = pollAd(nextAdtype);
                }
            }
        }
        Logger.info(logTag, "getNextAdItem,cost time:" + (System.currentTimeMillis() - time));
        return adItem;
    }

    /**
     * Same as getNextAdItem, except the caller names the source. The mix-mode fallback still
     * applies, so the returned item's getType can differ from type.
     */
    public FeedAdItem getAdItem(int type) {
        long time = System.currentTimeMillis();
        if (initialized == false) {
            Logger.info(logTag, "广告模块尚未初始化， 先初始化，本次不返回广告, cost time:" + (System.currentTimeMillis() -
                    time));
            init();
            return null;
        }
        FeedAdItem adItem = pollAd(type);
        if (adItem == null) {
            if (adType == TYPE_MIX) {
                int nextAdtype = getFallbackAdType(type);
                if (nextAdtype != type) {
                    adItem = pollAd(nextAdtype);
                }
            }
        }
        Logger.info(logTag, "getNextAdItem,cost time:" + (System.currentTimeMillis() - time));
        return adItem;
    }

    /**
     * Loads the source, weights, cache settings and rate-limit settings from ServerConfig; it must
     * run before init. Comment lists read their own type key. "baidu" is matched ignoring case,
     * but the other names must match exactly, and any unrecognized name falls back to Baidu.
     */
    public void readConfig() {
        String adTypeStr = null;
        if (feedType == 3) {    // 评论列表
            adTypeStr = ServerConfig.getInstance().getString("feed_ad_v3_comment_type");
        } else {
            adTypeStr = ServerConfig.getInstance().getString("feed_ad_v3_type");
        }
        if (adTypeStr.equalsIgnoreCase("baidu")) {
            adType = TYPE_BAIDU;
        } else if (adTypeStr.equals("gdt")) {
            adType = TYPE_GDT;
        } else if (adTypeStr.equals("mix")) {
            adType = TYPE_MIX;
        } else if (adTypeStr.equals("toutiao")) {
            adType = TYPE_TOUTIAO;
        } else {
            Logger.error(logTag, "not support ad type, use default value baidu");
            adType = TYPE_BAIDU;
        }
        baiduPercent = ServerConfig.getInstance().getInt("feed_ad_v3_percent_baidu",1);
        gdtPercent = ServerConfig.getInstance().getInt("feed_ad_v3_percent_gdt",1);
        toutiaoPercent = ServerConfig.getInstance().getInt("feed_ad_v3_percent_toutiao",0);
        cacheSize = ServerConfig.getInstance().getInt("feed_ad_v3_cache_size", defaultCacheSize);
        // The int default keeps 30000 ms; the int result is widened into the long field.
        queryDuration = ServerConfig.getInstance().getInt("feed_ad_v3_query_duration", (int) defaultQueryDuration);
        // From here on the server flag alone decides whether toutiao batches are cached and
        // whether pollAd falls back to the caches.
        userCache = ServerConfig.getInstance().getBoolean("feed_ad_v3_user_cache");
        // Read only for the log line. Items read the same key themselves through getShowLimit.
        int limit = ServerConfig.getInstance().getInt("feed_ad_v3_show_limit",3);
        Logger.debug(logTag, "ad type:" + adTypeStr + ", reuseLimit: " + limit + ", baidu:" + baiduPercent + ", gdt:"  +
                gdtPercent +",toutiao:"+toutiaoPercent);
        Logger.debug(logTag, "cache size:" + cacheSize + ",queryDuration:"+queryDuration+",userCache:"+userCache);
    }

    /**
     * Skips the request and clears toutiaoFetching only when all three hold: the source is
     * limited, an earlier request was recorded, and less than queryDuration has passed. With 30000
     * ms and the last request 12000 ms ago it waits; at 31000 ms it requests. Otherwise loadAd
     * runs on AsyncExecutor and the time is recorded after loadAd returns.
     */
    private void requestToutiaoAd() {
        final long time = System.currentTimeMillis();
        if (toutiaoLimited == true &&
                lastToutiaoRequestTime > 0 &&
                time - lastToutiaoRequestTime < queryDuration) {
            toutiaoFetching = false;
            Logger.info(logTag, "已经被头条限制广告了，放弃本次请求，等待时间：" + queryDuration +
                    ", 已经过去：" + (time - lastToutiaoRequestTime));
        } else {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ((AdLoader) toutiaoAdLoader).loadAd();
                    lastToutiaoRequestTime = System.currentTimeMillis();
                }
            });
        }
    }

    // 混合模式下，某个广告商没有可用广告时，换一个广告商
    private int getFallbackAdType(int adType) {
        // For the source that came up empty, it first tries the heavier of the other two sources,
        // but only if that one has queued ads. After that it tries toutiao or GDT whenever its
        // weight is positive. Returning the input means there is no fallback. Example: if GDT is
        // empty with Baidu weight 3 and toutiao weight 1, a non-empty Baidu queue gives Baidu, and
        // an empty one gives toutiao.
        int getAd = adType;
        if (this.adType == TYPE_MIX) {
            switch (adType) {
                case TYPE_BAIDU:
                    if (gdtPercent > toutiaoPercent && gdtQueue.size() > 0) {
                        getAd = TYPE_GDT;
                    }else if (toutiaoPercent > 0){
                        getAd = TYPE_TOUTIAO;
                    }
                    break;
                case TYPE_GDT:
                    if (baiduPercent > toutiaoPercent && baiduQueue.size() > 0) {
                        getAd = TYPE_BAIDU;
                    }else if (toutiaoPercent > 0){
                        getAd = TYPE_TOUTIAO;
                    }
                    break;
                case TYPE_TOUTIAO:
                    if (baiduPercent > gdtPercent && baiduQueue.size() > 0) {
                        getAd = TYPE_BAIDU;
                    }else if (gdtPercent > 0){
                        getAd = TYPE_GDT;
                    }
                    break;
            }
        }
        return getAd;
    }

    /**
     * Takes the first still-available item from the source's fresh queue. It then restarts loading
     * if the queue is under half capacity and no request is in flight. If it still has nothing and
     * userCache is on, it reuses a valid item from that source's cache. Unknown types find no
     * queue and return null.
     */
    private FeedAdItem pollAd(int adType) {
        FeedAdItem adItem = null;
        // Used only for unknown types, where no queue is found.
        int capacity = 10;
        boolean isFetching = false;
        ConcurrentLinkedQueue<FeedAdItem> expiredQueue = null;
        switch (adType) {
            case TYPE_BAIDU:
                expiredQueue = baiduQueue;
                isFetching = baiduFetching;
                capacity = baiduCapacity;
                break;
            case FeedAdManager.TYPE_GDT:
                expiredQueue = gdtQueue;
                isFetching = gdtFetching;
                capacity = gdtCapacity;
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                expiredQueue = toutiaoQueue;
                isFetching = toutiaoFetching;
                capacity = toutiaoCapacity;
        }
        if (expiredQueue != null) {
            // Expired items are polled and dropped here; they are not put back.
            while (expiredQueue.size() > 0) {
                FeedAdItem item = expiredQueue.poll();
                if (item != null && item.isAvailable() == true) {    // 如果该广告没有过期，则直接返回
                    adItem = item;
                    break;
                }
            }
            // Checked after the poll, so the item just taken already counts as gone. With capacity
            // 10 and 5 queued before the poll, 4 remain, and since 4 < 5, fetchMoreAds runs.
            if (expiredQueue.size() < capacity / 2 && isFetching == false) {
                Logger.debug(logTag, "getAdItem， current list size: " + expiredQueue.size() +
                        ", 小于缓冲池的一半啦，so fetch more data, adtype:" + adType + ", isFetcehing:" + isFetching);
                fetchMoreAds(adType);
            }
            if (adItem == null && userCache) {
                ConcurrentLinkedQueue<FeedAdItem> cacheQueue = null;
                switch (adType) {
                    case TYPE_BAIDU:
                        cacheQueue = baiduCacheQueue;
                        break;
                    case FeedAdManager.TYPE_GDT:
                        cacheQueue = gdtCacheQueue;
                        break;
                    case FeedAdManager.TYPE_TOUTIAO:
                        cacheQueue = toutiaoCacheQueue;
                        break;
                }
                // Cached items are taken from the head and offered back at the tail, so repeated
                // misses cycle through the cache. Expired items are not offered back.
                while (cacheQueue.size() > 0) {
                    FeedAdItem item = cacheQueue.poll();
                    if (item != null && item.isAvailable() == true) {        // 广告没有过期，返回广告
                        // Resets the count so the caller's show limit starts again for the reused
                        // ad.
                        item.resetShowCount();
                        cacheQueue.offer(item);
                        adItem = item;
                        break;
                    }
                }
                if (adItem != null) {
                    Logger.warn(logTag, "没有新广告了，先从缓存里取广告吧。缓存大小：" + cacheQueue.size());
                    return adItem;
                } else {
                    Logger.warn(logTag, "no valid ad, return null， adType:" + adType);
                }
            }
        }
        return adItem;
    }

    /**
     * Restarts a stopped refill chain for one source. Baidu builds a new loader, while GDT and
     * toutiao reuse the stored loader and do nothing if none was created.
     */
    private void fetchMoreAds(int adType) {
        switch (adType) {
            case TYPE_BAIDU:
                if (baiduFetching == false) {
                    loadBaiduAd();
                }
                break;
            case FeedAdManager.TYPE_GDT:
                if (gdtAdLoader != null && gdtFetching == false) {
                    gdtFetching = true;
                    long time = System.currentTimeMillis();
                    ((NativeUnifiedAD) gdtAdLoader).loadData(gdtCapacity);
                    Logger.debug(logTag, "gdt loadad cost time:" + (System.currentTimeMillis() - time));
                }
                break;
            case FeedAdManager.TYPE_TOUTIAO:
                if (toutiaoAdLoader != null && toutiaoFetching == false) {
                    toutiaoFetching = true;
                    requestToutiaoAd();
                }
                break;
        }
    }

    /**
     * Appends the item, then removes one from the head if the queue is over cacheSize. With
     * cacheSize 50, the 51st item pushes out the oldest. Null arguments are ignored.
     */
    private void addToCache(Queue<FeedAdItem> cacheQueue, FeedAdItem adItem) {
        if (cacheQueue == null || adItem == null) {
            return;
        } else {
            cacheQueue.add(adItem);
            if (cacheQueue.size() > cacheSize) {
                cacheQueue.poll();
            }
        }
    }

    /**
     * Counts fresh queued items only. Expired items still count until pollAd discards them, and
     * the cache queues are not checked.
     */
    public boolean hasAd(int adType) {
        switch (adType) {
            case FeedAdManager.TYPE_BAIDU:
                return baiduQueue.size() > 0;
            case FeedAdManager.TYPE_GDT:
                return gdtQueue.size() > 0;
            case FeedAdManager.TYPE_TOUTIAO:
                return toutiaoQueue.size() > 0;
            default:
                return false;
        }
    }

    /**
     * Becomes true once any source delivers a non-empty batch, and stays true after that.
     */
    public boolean hasLoaded(){
        return observerRegistered;
    }

    /**
     * Draws a value uniformly from 0 to total minus 1 and maps it by range: below baidu gives
     * Baidu, below baidu+gdt gives GDT, and the rest gives toutiao. With weights 2/1/1, draws 0–1
     * give Baidu, 2 gives GDT and 3 gives toutiao. Random.nextInt needs total above zero, so mix
     * mode needs at least one positive weight.
     */
    public int pickAdType() {
        int pickedAdType = adType;
        if (pickedAdType == FeedAdManager.TYPE_MIX) {
            int total = baiduPercent + gdtPercent + toutiaoPercent;
            Random random = new Random();
            int next = random.nextInt(total);
            if (next >= 0 && next < baiduPercent) {
                pickedAdType = FeedAdManager.TYPE_BAIDU;
            } else if (next >= baiduPercent && next < baiduPercent + gdtPercent) {
                pickedAdType = FeedAdManager.TYPE_GDT;
            } else {
                pickedAdType = FeedAdManager.TYPE_TOUTIAO;
            }
        }
        return pickedAdType;
    }

    /**
     * Maps a source code to its name. Any other code, TYPE_MIX included, gives "unknow".
     */
    public static String getAdTypeName(int adType) {
        switch (adType) {
            case TYPE_BAIDU:
                return "baidu";
            case FeedAdManager.TYPE_QIHU:
                return "qihu";
            case FeedAdManager.TYPE_GDT:
                return "gdt";
            case FeedAdManager.TYPE_TOUTIAO:
                return "toutiao";
            default:
                return "unknow";
        }
    }

    /**
     * Codes as returned by getImageMode; non-toutiao items give 0, which maps to "unknow".
     */
    public static String getImageModeName(int imageMode){
        switch (imageMode){
            case 2:
                return "小图";
            case 4:
                return "图组";
            case 3:
                return "大图";
            case 5:
                return "视频";
        }
        return "unknow";
    }

    public void release() {
    }

    /**
     * Wraps one SDK ad object with its load time, lifetime, source type and show counting. Every
     * accessor casts adData according to adType, so the type given to the constructor must match
     * the object's class.
     */
    public static class FeedAdItem {
        private Object adData;
        private long loadTime;
        /**
         * Lifetime in ms, counted from loadTime. isAvailable uses it only for GDT and toutiao
         * items.
         */
        private long validTime;
        private int showCount;
        /**
         * isExhausted compares showCount with this. It stays 0 until setShowLimit is called, so a
         * new item counts as exhausted until then.
         */
        private int showLimit;
        private int adType;
        /**
         * Copy of the feed_ad_v3_type setting taken when the item was built.
         */
        private String configType;

        /**
         * Leaves adData null and adType 0, so isAvailable returns false, the string accessors
         * return "" and getImageUrls returns an empty list.
         */
        public FeedAdItem() {
        }

        public FeedAdItem(Object data, long loadtime, long validtime, int type) {
            adData = data;
            loadTime = loadtime;
            validTime = validtime;
            adType = type;
            configType = ServerConfig.getInstance().getString("feed_ad_v3_type");
        }

        /**
         * Baidu asks the SDK, while GDT and toutiao compare the item's age with validTime. An item
         * loaded 1,000,000 ms ago with validTime 1,800,000 is still available. Other types give
         * false, as does Baidu when the check throws, after the exception is reported.
         */
        public boolean isAvailable() {
            boolean available = false;
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    try {
                        NativeResponse baiduResponse = (NativeResponse) adData;
                        available = baiduResponse.isAdAvailable(RingDDApp.getContext());
                    } catch (Exception ex) {
                        MobclickAgent.reportError(RingDDApp.getContext(), ex);
                        ex.printStackTrace();
                    }
                    break;
                case FeedAdManager.TYPE_GDT:
                case FeedAdManager.TYPE_TOUTIAO:
                    long currentTime = System.currentTimeMillis();
                    available = currentTime - loadTime < validTime;
                    break;
            }
            return available;
        }

        public boolean isExhausted() {
            // Callers pair this with recordShow. pollAd clears the count through resetShowCount
            // when it reuses a cached item.
            return showCount >= showLimit;
        }

        public void setShowLimit(int showLimit) {
            this.showLimit = showLimit;
        }

        public void recordShow() {
            showCount++;
        }

        public void resetShowCount() {
            showCount = 0;
        }

        public int getType() {
            return adType;
        }

        /** The SDK's ad object, or the app's own ad (AdResponse.AdInfo). */
        public Object getAdData() {
            return adData;
        }

        /** Only GDT reports a pattern (2 is video); other types give 0. */
        public int getAdPatternType() {
            if (adType == FeedAdManager.TYPE_GDT) {
                return ((NativeUnifiedADData) adData).getAdPatternType();
            }
            return 0;
        }

        /** Only GDT video ads play in a MediaView; other types do nothing. */
        public void bindMediaView(MediaView mediaView) {
            if (adType == FeedAdManager.TYPE_GDT) {
                ((NativeUnifiedADData) adData).bindMediaView(mediaView, null, null);
            }
        }

        public void startVideo() {
            if (adType == FeedAdManager.TYPE_GDT) {
                ((NativeUnifiedADData) adData).startVideo();
            }
        }

        /**
         * Reads the description from the source's own accessor; unknown types return "".
         */
        public String getDesc() {
            String desc = "";
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    desc = ((NativeResponse) adData).getDesc();
                    break;
                case FeedAdManager.TYPE_GDT:
                    desc = ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).getDesc();
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    desc = ((TTFeedAd) adData).getDescription();
                    break;
            }
            return desc;
        }

        /**
         * A toutiao icon is used only when it is present and valid; otherwise the result is "".
         */
        public String getIconUrl() {
            String iconUrl = "";
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    iconUrl = ((NativeResponse) adData).getIconUrl();
                    break;
                case FeedAdManager.TYPE_GDT:
                    iconUrl = ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).getIconUrl();
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    TTImage icon = ((TTFeedAd) adData).getIcon();
                    if (icon != null && icon.isValid()) {
                        iconUrl = icon.getImageUrl();
                    }
                    break;
            }
            return iconUrl;
        }

        public int getImageMode() {
            int imageMode = 0;
            switch (adType) {
                case FeedAdManager.TYPE_TOUTIAO:
                    imageMode = ((TTFeedAd) adData).getImageMode();
                    break;
                default:
            }
            return imageMode;
        }

        /**
         * For toutiao, the loop stops at the first valid image with a non-empty URL. If none has
         * one, the result is whatever the last valid image returned, or "" when no image is valid.
         */
        public String getImageUrl() {
            String imageUrl = "";
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    imageUrl = ((NativeResponse) adData).getImageUrl();
                    break;
                case FeedAdManager.TYPE_GDT:
                    imageUrl = ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).getImgUrl();
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    List<TTImage> tImageList = ((TTFeedAd) adData).getImageList();
                    if (tImageList != null && !tImageList.isEmpty()) {
                        for (TTImage image : tImageList) {
                            if (image.isValid()) {
                                imageUrl = image.getImageUrl();
                                if (!StringUtils.isEmpty(imageUrl)) {
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
            return imageUrl;
        }

        /**
         * For Baidu and GDT, the SDK's own list replaces the new one and is returned as it is.
         * Toutiao fills the new list with every non-empty image URL.
         */
        public List<String> getImageUrls() {
            List<String> imageList = new ArrayList<>();
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    imageList = ((NativeResponse) adData).getMultiPicUrls();
                    break;
                case FeedAdManager.TYPE_GDT:
                    imageList = ((NativeUnifiedADData) adData).getImgList();
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    List<TTImage> tImageList = ((TTFeedAd) adData).getImageList();
                    if (tImageList != null && !tImageList.isEmpty()) {
                        // Unlike getImageUrl, validity is not checked here; only empty URLs are
                        // skipped.
                        for (TTImage image : tImageList) {
                            String imageUrl = image.getImageUrl();
                            if (!StringUtils.isEmpty(imageUrl)) {
                                imageList.add(imageUrl);
                            }
                        }
                    }
                    break;
            }
            return imageList;
        }

        /**
         * Reads the title from the source's own accessor; unknown types return "".
         */
        public String getTitle() {
            String title = "";
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    title = ((NativeResponse) adData).getTitle();
                    break;
                case FeedAdManager.TYPE_GDT:
                    title = ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).getTitle();
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    title = ((TTFeedAd) adData).getTitle();
                    break;
            }
            return title;
        }

        /**
         * Only toutiao items supply a ready-made view; every other source returns null.
         */
        public View getAdView() {
            View gmView = null;
            switch (adType) {
                case FeedAdManager.TYPE_TOUTIAO:
                    gmView = ((TTFeedAd) adData).getAdView();
                    break;
                default:
            }
            return gmView;
        }

        /**
         * Only GDT data is destroyed; items of other types are left as they are.
         */
        public void destroy() {
            switch (adType) {
                case FeedAdManager.TYPE_GDT:
                    Logger.debug("FeedAdData", "gdt ad destroy");
                    ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).destroy();
                    break;
            }
        }

        /**
         * Only Baidu clicks are forwarded by hand; GDT and toutiao clicks go through the listeners
         * bound in registerView.
         */
        public void onClick(View clickView) {
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad_click");
                    NativeResponse baiduResponse = (NativeResponse) adData;
                    baiduResponse.handleClick(clickView);
                    break;
            }
        }

        /**
         * Connects the item to its on-screen views by source. Baidu records an impression on the
         * container at once. GDT binds the container, which must be a NativeAdContainer, with
         * clickView as the only clickable view. Toutiao registers the container and clickView for
         * interaction and reports show and click events to analytics.
         */
        public void registerView(final ViewGroup container, View clickView) {
            switch (adType) {
                case FeedAdManager.TYPE_BAIDU:
                    MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_feed_ad_show");
                    NativeResponse baiduResponse = (NativeResponse) adData;
                    baiduResponse.recordImpression(container);
                    break;
                case FeedAdManager.TYPE_GDT:
                    List<View> clickableViews = new ArrayList<View>();
                    clickableViews.add(clickView);
                    ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).bindAdToView(RingToneMelnodexActivity.getInstance(),
                            (NativeAdContainer) container, null, clickableViews);
                    ((com.qq.e.ads.nativ.NativeUnifiedADData) adData).setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            Logger.debug("FeedAdData", "gdt ad, onADExposed");
                        }

                        @Override
                        public void onADClicked() {
                            Logger.debug("FeedAdData", "gdt ad, onADClicked");
                        }

                        @Override
                        public void onADError(AdError error) {
                            Logger.debug("FeedAdData", "gdt ad, onADError, code:" + error.getErrorCode() +
                                    ", msg:" + error.getErrorMsg());
                        }

                        @Override
                        public void onADStatusChanged() {
                        }
                    });
                    break;
                case FeedAdManager.TYPE_TOUTIAO:
                    ((TTFeedAd) adData).registerViewForInteraction(container, clickView, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            Logger.debug("TT_Ad_report", "onAdClicked: ");
                            MobclickAgent.onEvent(RingDDApp.getContext(), "toutiao_feed_ad_click");

                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            Logger.debug("TT_Ad_report", "onAdCreativeClick: ");

                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            Logger.debug("TT_Ad_report", "onAdShow: ");
                            MobclickAgent.onEvent(RingDDApp.getContext(), "toutiao_feed_ad_show");

                        }

                    });
                    break;
            }
        }
    }
}
