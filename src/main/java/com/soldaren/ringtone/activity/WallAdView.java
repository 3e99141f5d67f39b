/*
 * Builds a paged advertising wall inside the hosting Activity's layout. A ViewPager holds an
 * optional game web page, an ebusiness page (a web view or an SDK view) and a DomobWall, and it is
 * kept in step by index with a RadioGroup of tabs. The constructor wires everything up, picks the
 * opening page from server config and shows marker dots according to stored preferences. The game
 * and ebusiness pages load lazily, at most once each, when they are selected or when a caller asks
 * for them. currentType tracks the wall in view and is read through getCurrentType.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.ServerConfig;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.PrefsUtils;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.ExchangeViewManager;
import com.umeng.a.f;

import java.util.ArrayList;

public class WallAdView {
    static final String TAG = WallAdView.class.getSimpleName();
    /**
     * Each key carries AppConfig.getPrefSuffix(); a stored value of 0, or no value at all, makes
     * the matching marker dot visible.
     */
    static final String PREF_AD_APP_PRESSED = "pref_ad_app_pressed_" + AppConfig.getPrefSuffix();
    static final String PREF_AD_BUSINESS_PRESSED = "pref_ad_business_pressed_" + AppConfig.getPrefSuffix();
    static final String PREF_AD_GAME_PRESSED = "pref_ad_game_pressed_" + AppConfig.getPrefSuffix();
    private RadioGroup adTypeGroup;
    Context context;
    /**
     * Decided once in initViews from the "game_url1" config; it shifts every page index, because
     * the game page is index 0 only when it is present.
     */
    boolean gameWallEnabled;
    ViewPager adPager;
    private DomobWall domobWall;
    private RelativeLayout taobaoWallLayout;
    private WebView taobaoWebView;
    private WebView gameWallView;
    ImageView leftPoint;
    ImageView rightPoint;
    private RelativeLayout taobaoView;
    /**
     * The same slot id is used to build the SDK exchange view and to report entrance impressions.
     */
    private static final String EXCHANGE_SLOT_ID = "60850";
    /**
     * One-shot flags set at the start of the load methods and never reset.
     */
    private boolean taobaoLoaded = false;
    private boolean gameLoaded = false;
    /**
     * Built when the instance is created, from AppConfig's MAC address and device id.
     */
    private String taobaoUrl = "http://w.m.0.0/api/wap?slot_id=48163&resource_type=itemlist&mc="
            + AppConfig.getMacAddress() + "&device_id=" + AppConfig.getDeviceId();
    /**
     * Default game page address; it is replaced by the "game_url1" value when that config is set.
     */
    private String gameUrl = "http://sportal.np.mobilem.0.0/lite/list?from=ad_273&cate=2";

    public enum AdType {game, ebusiness, app}

    /**
     * Pager pages in tab order: [game, ebusiness, app] with the game wall, [ebusiness, app]
     * without it.
     */
    private ArrayList<View> pages = new ArrayList<View>();
    private AdType currentType = AdType.ebusiness;

    /**
     * context must be the Activity whose layout holds the tab group, the pager and the marker
     * dots, since initViews casts it to Activity to find them.
     */
    public WallAdView(Context context) {
        this.context = context;
        initViews();
    }

    public void initViews() {
        adTypeGroup = (RadioGroup) ((Activity) context).findViewById(R.id.radiogroup_ad_type);
        String url = ServerConfig.getInstance().getConfig("game_url1");
        // Without a game URL the second tab button is removed and the first is relabelled as the
        // ebusiness tab, which leaves two tabs for the two remaining pages.
        if (TextUtils.isEmpty(url)) {
            adTypeGroup.removeViewAt(1);
            ((RadioButton) adTypeGroup.getChildAt(0)).setText(R.string.ebusiness_wall_title);
            gameWallEnabled = false;
        } else {
            gameWallEnabled = true;
            gameUrl = url;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        leftPoint = (ImageView) ((Activity) context).findViewById(R.id.iv_ad_left_point);
        rightPoint = (ImageView) ((Activity) context).findViewById(R.id.iv_ad_right_point);

        domobWall = new DomobWall(context);
        // The DomobWall's ad is requested at construction, while the other two pages wait until
        // they are selected.
        domobWall.loadAd(false, null, 0);

        taobaoWallLayout = (RelativeLayout) inflater.inflate(R.layout.taobao_adwall_layout, null);
        taobaoWebView = (WebView) taobaoWallLayout.findViewById(R.id.taoBaoViewWeb);
        AlimmContext.getAliContext().init(context);
        taobaoView = (RelativeLayout) taobaoWallLayout.findViewById(R.id.taoBaoView);
        // In web mode only the web view is visible; in SDK mode only taobaoView is, and
        // loadTaobaoWall fills it later.
        if (!isTaobaoSdk()) {
            setupWebView(taobaoWebView);
            taobaoWebView.setVisibility(View.VISIBLE);
            taobaoView.setVisibility(View.INVISIBLE);
        } else {
            taobaoView.setVisibility(View.VISIBLE);
            taobaoWebView.setVisibility(View.INVISIBLE);
        }

        gameWallView = (WebView) inflater.inflate(R.layout.game_adwall_layout, null);
        setupGameWebView(gameWallView);

        if (gameWallEnabled) {
            pages.add(gameWallView);
        }

        pages.add(taobaoWallLayout);
        pages.add(domobWall);

        adPager = (ViewPager) ((Activity) context).findViewById(R.id.vAdPager);
        adPager.setAdapter(new ViewPagerAdapter(pages));
        adPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // "ebusiness" and "game" are matched ignoring case, and any other value opens the app
        // wall; for example, "ebusiness" opens index 1 with the game page and index 0 without it.
        String type = ServerConfig.getInstance().getConfig("ad_wall_default");
        if (type.equalsIgnoreCase("ebusiness")) {
            currentType = AdType.ebusiness;
            if (PrefsUtils.getInt(context, PREF_AD_APP_PRESSED, 0) == 0) {
                rightPoint.setVisibility(View.VISIBLE);
            }
            if (gameWallEnabled) {
                adPager.setCurrentItem(1, true);
                if (PrefsUtils.getInt(context, PREF_AD_GAME_PRESSED, 0) == 0) {
                    leftPoint.setVisibility(View.VISIBLE);
                }
            } else {
                adPager.setCurrentItem(0, true);
                // Clicking the first tab keeps the checked tab on the ebusiness tab, which is
                // index 0 when the game page is absent.
                adTypeGroup.getChildAt(0).performClick();
            }
        } else if (type.equalsIgnoreCase("game")) {
            // Without a game page, index 0 is the ebusiness wall, so the type falls back to
            // ebusiness.
            currentType = gameWallEnabled ? AdType.game : AdType.ebusiness;
            adPager.setCurrentItem(0, true);
            if (PrefsUtils.getInt(context, PREF_AD_APP_PRESSED, 0) == 0) {
                rightPoint.setVisibility(View.VISIBLE);
            }
        } else {
            currentType = AdType.app;
            if (gameWallEnabled) {
                // The app wall is always the last page: index 2 with the game page, 1 without it.
                adPager.setCurrentItem(2, true);
                if (PrefsUtils.getInt(context, PREF_AD_GAME_PRESSED, 0) == 0) {
                    leftPoint.setVisibility(View.VISIBLE);
                }
            } else {
                adPager.setCurrentItem(1, true);
            }
        }

        // Mapping the checked id to a child index only works while tabs and pages match in count;
        // removing a tab in the no-game case keeps both at two.
        adTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 单选按钮与广告页按顺序一一对应
                adPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), true);
            }
        });
    }

    /**
     * Sets up the ebusiness web view: JavaScript on, scroll bars drawn over the content, focus on
     * touch and the link handling below.
     */
    private void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // Requests focus on touch when the view lacks it; returning false leaves
                        // the event to the WebView's own handling.
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e(TAG, "shouldOverrideUrlLoading: " + url);
                if (url != null && !url.startsWith("http://")) {
                    try {
                        Logger.d(TAG, "open other url: " + url);
                        // Otherwise allow the OS to handle things like tel, mailto, etc.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // When starting the intent fails, for example because no app handles the
                        // scheme, the URL is still consumed and the web view does not load it.
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "taobao web view finish load, url = " + url);
            }
        });

    }

    /**
     * Same setup as setupWebView except for navigation: returning false from
     * shouldOverrideUrlLoading keeps every link, whatever its scheme, inside the game view.
     */
    private void setupGameWebView(WebView gameWallView) {
        gameWallView.getSettings().setJavaScriptEnabled(true);
        gameWallView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        gameWallView.requestFocus(View.FOCUS_DOWN);
        gameWallView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }

                        break;
                }
                return false;
            }
        });
        gameWallView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "game web view finish load, url = " + url);
            }
        });


    }

    public AdType getCurrentType() {
        return currentType;
    }

    /**
     * The flag is set before either branch, so a load skipped because the WindowManager is null is
     * not retried by later calls.
     */
    public void loadTaobaoWall() {
        if (!taobaoLoaded) {
            taobaoLoaded = true;
            if (!isTaobaoSdk()) {
                Logger.d(TAG, "taobao web view begin load");
                taobaoWebView.loadUrl(taobaoUrl);
                Logger.d(TAG, "taobao web view finish load");
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Logger.d(TAG, "taobao sdk view begin load");
                    // In SDK mode the exchange view is added into taobaoView and one entrance
                    // impression is reported for the slot.
                    ExchangeViewManager emgr = new ExchangeViewManager(context, new ExchangeDataService(EXCHANGE_SLOT_ID));
                    emgr.addView(taobaoView, null);
                    Logger.d("ad", "log ebusiness in loadEBusinessWall");
                    ExchangeViewManager.reportEntranceImpression(EXCHANGE_SLOT_ID);
                    Logger.d(TAG, "taobao sdk view finish load");
                }
            }
        }
    }

    /**
     * The SDK path is the default: any "taobao_wall_type" value other than "web", ignoring case,
     * selects it.
     */
    private boolean isTaobaoSdk() {
        return !ServerConfig.getInstance().getConfig("taobao_wall_type").equalsIgnoreCase("web");
    }

    public void loadGameWall() {
        if (!gameLoaded) {
            gameLoaded = true;
            gameWallView.loadUrl(gameUrl);
        }
    }

    /**
     * Keeps the tabs, lazy loading and currentType in step with swipes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.d(TAG, "page selected: " + position);
            // Checks the tab at the same index; the tab listener then asks the pager for that same
            // index.
            adTypeGroup.getChildAt(position).performClick();
            // Index 0 is the game page when it is enabled and the ebusiness page otherwise, so
            // either loader may apply; isShown requires the page and all its ancestors to be
            // visible.
            if (position == 0) {
                if (!gameLoaded && gameWallView.isShown()) {
                    loadGameWall();
                }
                if (!gameWallEnabled && !taobaoLoaded && taobaoWallLayout.isShown()) {
                    loadTaobaoWall();
                }
            }

            // Index 1 holds the ebusiness page only when the game page exists.
            if (position == 1) {
                if (!taobaoLoaded && taobaoWallLayout.isShown()) {
                    loadTaobaoWall();
                }
            }

            // currentType and the analytics calls update only while the tab group is visible; the
            // inner isShown checks repeat the same test.
            if (adTypeGroup.isShown())
                switch (position) {
                    case 0:
                        if (gameWallEnabled) {
                            currentType = AdType.game;
                            if (adTypeGroup.isShown()) {
                                Logger.d("ad", "log game");
                                f.b(context, "USER_SEE_GAME");
                            }
                        } else {
                            currentType = AdType.ebusiness;
                            if (adTypeGroup.isShown()) {
                                Logger.d("ad", "log ebusiness");
                                ExchangeViewManager.reportEntranceImpression(EXCHANGE_SLOT_ID);
                                f.b(context, "USER_SEE_EBUSINESS_WALL");
                            }
                        }
                        break;
                    case 1:
                        if (gameWallEnabled) {
                            currentType = AdType.ebusiness;
                            if (adTypeGroup.isShown()) {
                                Logger.d("ad", "log ebusiness");
                                ExchangeViewManager.reportEntranceImpression(EXCHANGE_SLOT_ID);
                                f.b(context, "USER_SEE_EBUSINESS_WALL");
                            }
                        } else {
                            currentType = AdType.app;
                            // refreshState runs each time the app wall is selected; for example,
                            // with the game page, swiping to index 2 sets app and refreshes, while
                            // index 1 is ebusiness and reports an impression.
                            domobWall.refreshState();
                            if (adTypeGroup.isShown()) {
                                Logger.d("ad", "log app");
                                f.b(context, "USER_SEE_APPWALL");
                            }
                        }
                        break;
                    case 2:
                        currentType = AdType.app;
                        domobWall.refreshState();
                        if (adTypeGroup.isShown()) {
                            Logger.d("ad", "log app");
                            f.b(context, "USER_SEE_APPWALL");
                        }
                        break;
                }
        }

    }
}
