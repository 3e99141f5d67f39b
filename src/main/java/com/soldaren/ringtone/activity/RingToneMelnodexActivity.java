/*
 * Runs the main screen: a ViewPager of tab fragments kept in step with a bottom RadioGroup, a
 * header that changes per tab, and a mini player bar driven by PlayerService. onCreate builds the
 * views and the fragment list from AdConfig flags, starts and binds PlayerService, attaches
 * observers to ObserverCenter and schedules delayed handler messages, and onDestroy undoes each of
 * these. Push extras and "ddapp" deep links are parsed in handleLaunchIntent and turned into
 * messages that the shared Handler acts on about a second later. Player state reaches the UI
 * through the play-status observer and a timer task that refreshes the circular progress bar,
 * while clicks on the bar go to the PlayerService held by PlayerManager.
 */
package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.igexin.sdk.PushManager;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.AppListener;
import lib.core.message.observer.IConfigObserver;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.VipListener;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SchemeRingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.service.MelnoDexIntentService;
import com.soldaren.service.GTPushService;
import com.soldaren.service.MediaBtnReceiver;
import com.soldaren.ui.adwall.AdWallFrag;
import com.soldaren.ui.adwall.MoreOptionFrag;
import com.soldaren.ui.aichang.AiChangFrag;
import com.soldaren.ui.category.CategoryFrag;
import com.soldaren.ui.home.ChildLearnFrag;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.home.MusicAlbumActivity;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.mine.MyRingtoneFrag;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.ExitDialog;
import com.soldaren.ui.settings.RingSetDialog;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.utils.AlwaysMarqueeTextView;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.MyViewPager;
import com.soldaren.ui.utils.PlayListDialog;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.AdConfig;
import com.soldaren.util.ChildAppDownloadTask;
import com.soldaren.util.AppLifecycleManager;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.MessageCenter;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.base.bean.ListContent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cmcc.CmccRingMonthMgr;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.cmcc.SdkInitializer;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.MyRadioButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * One activity serves as the click listener for the player bar and the header entries, and as the
 * checked-change listener for the bottom navigation group.
 */
public class RingToneMelnodexActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "RingToneMelnodexActivity";

    /**
     * Message codes for the handler below. MSG_CONFIG_CHECK and MSG_PRELOAD_ACCOUNT are scheduled
     * from onCreate, the push and scheme codes from handleLaunchIntent, MSG_UPDATE_CHECK from
     * checkForUpdate and MSG_CACHE_CLEANED from clearCache. MSG_INSTALL_APK and MSG_DOWNLOAD_ERROR
     * have no sender in this class.
     */
    private final static int MSG_UPDATE_CHECK = 1100;
    private final static int MSG_INSTALL_APK = 1101;
    private final static int MSG_DOWNLOAD_ERROR = 1102;
    private final static int MSG_CACHE_CLEANED = 1130;
    private final static int MSG_SEARCH_PUSH = 1131;
    private final static int MSG_PLAY_PUSH = 1132;
    private final static int MSG_WEBVIEW_PUSH = 1133;
    private final static int MSG_CONFIG_CHECK = 1134;
    private final static int MSG_MUSIC_ALBUM = 1135;
    private final static int MSG_PRELOAD_ACCOUNT = 1136;
    private final static int MSG_SET_RING_SCHEME = 1137;

    /**
     * Set in onCreate and cleared in onDestroy only if the destroyed activity is still the stored
     * one, so an older instance finishing late does not wipe a newer one. getInstance returns null
     * before onCreate and after that clear.
     */
    private static RingToneMelnodexActivity instance = null;

    /**
     * The preference keys carry the carrier suffix, so each carrier build keeps its own launch
     * count and its own child-learn flag. startTimeKey is raised by one on each onCreate.
     * clickChildLearnKey stays 0 until the child-learn tab is first opened, and is then 1.
     */
    private static final String startTimeKey = "start_time:" + CarrierUtils.getPrefSuffix();
    private static final String clickChildLearnKey = "click_child_leran:" + CarrierUtils.getPrefSuffix();

    private RadioGroup naviGroup;
    private MyViewPager viewPager;
    private RelativeLayout headerLayout;
    private RelativeLayout searchLayout;
    private CircleProgressBar playProgressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView myRedPoint;
    private ImageView aiChangRedPoint;
    private ImageView newsRedPoint;
    private TextView headerText;
    private TextView musicAlbumText;
    private TextView recordText;
    private LinearLayout searchEntrance;

    private MyRadioButton myRingtoneButton;
    private TextView playModeText;
    private ImageView playModeIcon;
    /**
     * Static, so the same receiver object is registered and unregistered across resumes and
     * instances. registerMediaButton and unregisterMediaButton both work on it.
     */
    public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

    /**
     * A new receiver is created in every onStart and unregistered in onStop, so it listens only
     * while the activity is visible.
     */
    private ApkInstallReceiver apkInstallReceiver;
    /**
     * The index in this list is the pager page index. onPageSelected, onCheckedChanged and
     * getTabForIndex all assume home, category and mine at 0–2, with the optional tabs from 3 on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private AlwaysMarqueeTextView songNameText;
    private ProgressDialog cacheDialog;
    private ExitDialog exitDialog;
    private ProgressBar downloadProgress;
    private RelativeLayout playControllerLayout;
    /**
     * The timer and its task are created together in startProgressTimer and dropped together in
     * stopProgressTimer. The task is bound to playProgressBar, and the play-status observer tells
     * it whether playback is running.
     */
    private PlayProgressTask progressTask;
    private Timer progressTimer;

    /**
     * Set when the bind from onCreate connects, and also handed to PlayerManager. Most click paths
     * read the service back from PlayerManager; tv_record uses this field instead.
     */
    private PlayerService playerService;
    /**
     * True from bindService in onCreate until the first unbind, in releasePlayerService or
     * onDestroy, so unbindService runs at most once.
     */
    private boolean isServiceBound;
    /**
     * Read from AdConfig in onCreate; when it is true, the VIP module is initialised there.
     */
    private boolean hasVipFeatures;
    /**
     * Tracks whether the "my" tab is showing, so a new-message event does not raise the red dot on
     * a tab the user is already viewing.
     */
    private boolean isMyRingtoneSelected;

    public static RingToneMelnodexActivity getInstance() {
        return instance;
    }

    /**
     * Setup runs in a fixed order. The layout is inflated before initViews looks views up, and
     * initViews runs before startProgressTimer so the progress bar exists when the task is
     * created. Observers are attached only after the views they update are in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "RingToneMelnodexActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);

        instance = this;

        // The returned instance is discarded here; onDestroy fetches it again and releases it.
        CmccRingMonthMgr.getInstance();

        // Registers this activity's handler with MessageCenter, so code outside this class can
        // post the message codes above to it.
        MessageCenter.getInstance().setHandler(handler);
        RingDownloadManager.getInstance(getApplicationContext());
        AppLifecycleManager.getInstance(getApplicationContext());
        SdkInitializer.init(getApplicationContext());

        // Launch counter: a first launch reads the default 0 and stores 1, the next stores 2, and
        // so on.
        int startCount = PrefsUtils.getInt(this, startTimeKey, 0);
        PrefsUtils.putInt(this, startTimeKey, startCount + 1);

        initViews();
        hasVipFeatures = AdConfig.isVipEnabled();

        if (hasVipFeatures) {
            DataManager.getVipModule().init();
        }

        Logger.log(TAG, "RingToneMelnodexActivity:onCreate 1");

        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The service is both started and bound. Starting it lets it outlive the binding, and
        // BIND_AUTO_CREATE creates it if it is not yet running. The connection callback then
        // stores the service in playerService and in PlayerManager.
        Intent intent = new Intent(RingToneMelnodexActivity.this, PlayerService.class);
        startService(intent);
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        // Set right away rather than in onServiceConnected, so onDestroy unbinds even if the
        // connection never completed.
        isServiceBound = true;

        handleLaunchIntent();

        // Schedules the update check after 2 s and the account preload after 4 s;
        // removeCallbacksAndMessages in onDestroy drops both if the activity goes first. The
        // config observer may run checkForUpdate earlier, and the static updateChecked flag then
        // turns this later call into a no-op.
        handler.sendEmptyMessageDelayed(MSG_CONFIG_CHECK, 2000);
        handler.sendEmptyMessageDelayed(MSG_PRELOAD_ACCOUNT, 4000);
        startProgressTimer();

        exitDialog = new ExitDialog(RingToneMelnodexActivity.this, R.style.MelnoDexDialog);

        // Each observer attached here is detached in onDestroy; keep the two lists matched when
        // adding one.
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_CONFIG, configObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_APP, appObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);

        // Registers the static media-button receiver. onResume registers it again each time, and
        // onDestroy removes it.
        registerMediaButton(true);

        Logger.log(TAG, "RingToneMelnodexActivity:onCreate:end");
    }

    /**
     * Creates the timer and the task only if they are absent, then schedules the task with no
     * delay and a 250 ms period. After stopProgressTimer both fields are null, so a later call
     * builds new objects; a cancelled Timer or TimerTask cannot be scheduled again.
     */
    public void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new PlayProgressTask();
            // The task gets the bar only if the views already exist. initViews covers the other
            // order by handing the bar to a task created earlier.
            if (playProgressBar != null) {
                progressTask.setProgressBar(playProgressBar);
            }
        }

        if (progressTimer != null && progressTask != null) {
            Logger.log(TAG, "schedule timer");
            progressTimer.schedule(progressTask, 0, 250);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initCmccWebView() {
        Logger.log(TAG, "initCmccWebView");
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(TAG, "override url:" + url);
                return true;
            }
        });
        webView.loadUrl("http://vip.service.example/cailing/vip/new1020/getinfo.php?ddsrc=ring_ar&sp=cm&pn=00000000000");
    }

    /**
     * Cancels the timer and the task and nulls both so startProgressTimer can rebuild them. A
     * second call does nothing, because each step checks for null first.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Looks up the header, search bar, red dots and player-bar views and wires their clicks to
     * this activity. It then builds the fragment list from AdConfig flags and sets up the pager
     * and the bottom group. updateNaviButtons labels page 3 from the same AdConfig flags used to
     * build the list, so the two must stay in agreement.
     */
    private void initViews() {
        headerText = (TextView) findViewById(R.id.header_text);
        headerLayout = (RelativeLayout) findViewById(R.id.header);

        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        musicAlbumText = (TextView) findViewById(R.id.tv_MusicAlbum);
        recordText = (TextView) findViewById(R.id.tv_record);
        searchEntrance = (LinearLayout) findViewById(R.id.search_entrance);

        myRedPoint = (ImageView) findViewById(R.id.iv_my_red_point);
        aiChangRedPoint = (ImageView) findViewById(R.id.iv_aichang_red_point);
        newsRedPoint = (ImageView) findViewById(R.id.iv_news_red_point);

        playControllerLayout = (RelativeLayout) findViewById(R.id.play_controller);
        findViewById(R.id.iv_play_controller_list).setOnClickListener(this);

        playButton = (ImageButton) findViewById(R.id.ringitem_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.iv_download_ring).setOnClickListener(this);

        pauseButton = (ImageButton) findViewById(R.id.ringitem_pause);
        pauseButton.setOnClickListener(this);
        downloadProgress = (ProgressBar) findViewById(R.id.ringitem_download_progress);
        playProgressBar = (CircleProgressBar) findViewById(R.id.play_progress_bar);

        songNameText = (AlwaysMarqueeTextView) findViewById(R.id.tv_play_controller_song_text);
        songNameText.setOnClickListener(this);

        findViewById(R.id.iv_play_next).setOnClickListener(this);

        playModeIcon = (ImageView) findViewById(R.id.iv_play_mode);
        playModeIcon.setOnClickListener(this);
        playModeText = (TextView) findViewById(R.id.tv_play_mode);
        playModeText.setOnClickListener(this);

        // progressTask is still null on the onCreate path, because startProgressTimer runs after
        // initViews. This branch matters only if that order changes.
        if (progressTask != null) {
            progressTask.setProgressBar(playProgressBar);
        }

        myRingtoneButton = (MyRadioButton) findViewById(R.id.buttonMyRingtone);
        // The VIP icon for the "my" tab needs both a VIP account and a logged-in user. vipObserver
        // and onLogout change it later.
        if (DataManager.getUserCenter().isVip() && DataManager.getUserCenter().isLogin()) {
            myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    ColorUtils.getDrawable(R.drawable.btn_navi_myring_vip), null, null);
        }

        searchLayout.findViewById(R.id.tv_record).setOnClickListener(this);
        searchLayout.findViewById(R.id.tv_MusicAlbum).setOnClickListener(this);
        searchLayout.findViewById(R.id.search_entrance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The three fixed tabs take pages 0, 1 and 2.
        fragments.add(new HomepageFrag());
        fragments.add(new CategoryFrag());
        fragments.add(new MyRingtoneFrag());

        // The optional tabs fill pages 3 and 4. With both the navi ad and AiChang allowed, page 3
        // is AdWallFrag and page 4 is ChildLearnFrag or AiChangFrag. With only one allowed, it
        // alone is page 3. With neither, MoreOptionFrag is page 3. The list therefore ends with
        // four or five entries.
        if (AdConfig.canShowNaviAd()) {
            Logger.log(TAG, "can show navi ad");
            fragments.add(new AdWallFrag());
        }

        if (AdConfig.canShowAiChang()) {
            Logger.log(TAG, "can show ac view");
            // Child-learn mode puts ChildLearnFrag in the slot AiChangFrag would take, and may
            // raise its red dot.
            if (AdConfig.isChildLearnMode()) {
                Logger.log(TAG, "add child learn");
                fragments.add(new ChildLearnFrag());
                showChildLearnDot();
            }else {
                fragments.add(new AiChangFrag());
            }
        }

        if (!AdConfig.canShowNaviAd() && !AdConfig.canShowAiChang()) {
            fragments.add(new MoreOptionFrag());
        }

        updateNaviButtons();

        viewPager = (MyViewPager) findViewById(R.id.vPager);
        // There are at most five pages, and a limit of 4 on each side of the current page keeps
        // every fragment alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        naviGroup = (RadioGroup) findViewById(R.id.navi_group);
        naviGroup.setOnCheckedChangeListener(this);
        // Checking the home button fires onCheckedChanged, which selects page 0 and sets up the
        // home header.
        naviGroup.check(R.id.buttonHomepage);

        // Keeps the bottom group in sync when the user swipes. Page 3 maps to buttonNaviAd,
        // whatever tab occupies it, and page 4 maps to buttonAiChange. Checking a button re-enters
        // onCheckedChanged, which asks for the page already shown, so the exchange between the two
        // listeners stops there.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        naviGroup.check(R.id.buttonHomepage);
                        break;
                    case 1:
                        naviGroup.check(R.id.buttonCategory);
                        break;
                    case 2:
                        naviGroup.check(R.id.buttonMyRingtone);
                        break;
                    case 3:
                        naviGroup.check(R.id.buttonNaviAd);
                        break;
                    case 4:
                        naviGroup.check((R.id.buttonAiChange));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Raises the child-learn dot only while the stored flag is still 0. When the navi ad also
     * shows, child learn sits on the second optional button, and aiChangRedPoint is used.
     * Otherwise child learn takes page 3, and newsRedPoint is used.
     */
    private void showChildLearnDot() {
        int val = PrefsUtils.getInt(RingDDApp.getContext(), clickChildLearnKey, 0);
        if (val == 0) {
            if (AdConfig.canShowNaviAd()) {
                aiChangRedPoint.setVisibility(View.VISIBLE);
            } else {
                // 仅导航栏只有亲子听书，且未点击过。
                newsRedPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores 1 so that showChildLearnDot no longer raises the dot on later launches. It then hides
     * whichever dot showChildLearnDot would choose under the same AdConfig check.
     */
    private void hideChildLearnDot() {
        PrefsUtils.putInt(RingDDApp.getContext(), clickChildLearnKey, 1);
        if (AdConfig.canShowNaviAd()) {
            aiChangRedPoint.setVisibility(View.INVISIBLE);
        } else {
            newsRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Kinds of content a pager slot can hold; getTabForIndex maps an index to one of them.
     */
    private enum NaviTab {home, category, mine, navi_ad, aichang, more_option}

    /**
     * Pages 0–2 are fixed. Page 3 resolves by AdConfig in priority order: navi_ad whenever the
     * navi ad is allowed (with or without AiChang), else aichang when only AiChang is allowed,
     * else more_option. Page 4 is aichang, and any other index falls back to home. This mirrors
     * the order in which initViews adds fragments.
     */
    private NaviTab getTabForIndex(int index) {
        NaviTab tab = NaviTab.home;
        switch (index) {
            case 0:
                tab = NaviTab.home;
                break;
            case 1:
                tab = NaviTab.category;
                break;
            case 2:
                tab = NaviTab.mine;
                break;
            case 3:
                if (AdConfig.canShowAiChang() && AdConfig.canShowNaviAd()) {
                    tab = NaviTab.navi_ad;
                } else if (AdConfig.canShowNaviAd()) {
                    tab = NaviTab.navi_ad;
                } else if (AdConfig.canShowAiChang()) {
                    tab = NaviTab.aichang;
                } else {
                    tab = NaviTab.more_option;
                }
                break;
            case 4:
                tab = NaviTab.aichang;
                break;
        }

        return tab;
    }

    /**
     * Switches the page and the header for the checked button. setCurrentItem is called with
     * false, so the page changes without a scroll animation. isMyRingtoneSelected is recomputed
     * for every id before the switch.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        isMyRingtoneSelected = checkedId == R.id.buttonMyRingtone;
        switch (checkedId) {
            case R.id.buttonNaviAd:
                // buttonNaviAd stands for page 3, which may hold the navi ad, AiChang, child learn
                // or the "more" page. The header choice therefore repeats the AdConfig priority
                // used in getTabForIndex.
                viewPager.setCurrentItem(3, false);
                if (AdConfig.canShowNaviAd()) {
                    headerLayout.setVisibility(View.GONE);
                } else if (AdConfig.canShowAiChang()) {
                    // Child learn keeps the header and counts as a visit: the dot is cleared and
                    // the click event is reported.
                    if (AdConfig.isChildLearnMode()) {
                        Logger.log(TAG, "show child learn1");
                        headerLayout.setVisibility(View.VISIBLE);
                        hideChildLearnDot();
                        MobclickAgent.onEvent(RingDDApp.getContext(),"click_child_learn");
                    } else {
                        headerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // The "more" page shows a plain title in place of the search bar.
                    headerLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.INVISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText("更多");
                }
                break;
            // This button is visible only when both optional tabs exist (see updateNaviButtons),
            // and it then stands for page 4. The else branch goes to page 3.
            case R.id.buttonAiChange:
                if (AdConfig.isChildLearnMode()) {
                    Logger.log(TAG, "show child learn2");
                    headerLayout.setVisibility(View.VISIBLE);
                    hideChildLearnDot();
                    MobclickAgent.onEvent(RingDDApp.getContext(),"click_child_learn");
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
                if (AdConfig.canShowAiChang() && AdConfig.canShowNaviAd()) {
                    // with both tabs shown, this page comes after the navi ad page
                    viewPager.setCurrentItem(4, false);
                } else {
                    viewPager.setCurrentItem(3, false);
                }

                break;
            // Home and category share the full search header with both side entries, and the title
            // text is hidden.
            case R.id.buttonHomepage:
                viewPager.setCurrentItem(0, false);
                headerLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEntrance.setVisibility(View.VISIBLE);
                recordText.setVisibility(View.VISIBLE);
                musicAlbumText.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.INVISIBLE);
                break;
            case R.id.buttonCategory:
                viewPager.setCurrentItem(1, false);
                headerLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEntrance.setVisibility(View.VISIBLE);
                recordText.setVisibility(View.VISIBLE);
                musicAlbumText.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.INVISIBLE);
                break;
            // The "my" tab hides the search entrance and the album link and shows a title. It also
            // clears the new-message dot that userCenterObserver may have raised.
            case R.id.buttonMyRingtone:
                viewPager.setCurrentItem(2, false);
                headerLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEntrance.setVisibility(View.INVISIBLE);
                recordText.setVisibility(View.VISIBLE);
                musicAlbumText.setVisibility(View.INVISIBLE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText("我的");
                myRedPoint.setVisibility(View.GONE);
                isMyRingtoneSelected = true;
                break;
        }
    }

    /**
     * Serves the fragments list by position, so page indices and getCount follow the list built in
     * initViews.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Reads two independent kinds of launch input from getIntent(). The first is a URI whose
     * scheme starts with "ddapp" and whose action=setring query carries ring JSON in params. The
     * second is the push extras "action" and "para". Each recognised request becomes a handler
     * message sent with a 1000 ms delay. The whole body runs inside ObserverCenter.post.
     */
    private void handleLaunchIntent() {
        ObserverCenter.getInstance().post(new ObserverCenter.ObserverCallback2() {
            @Override
            public void onEvent() {
                Intent intent = getIntent();
                if (intent != null) {
                    String scheme = intent.getScheme();
                    // For any other scheme, or none, this block is skipped and only the extras are
                    // checked.
                    if (scheme != null && scheme.startsWith("ddapp")) {
                        Logger.log(TAG, "scheme:" + intent.getScheme());
                        Uri uri = intent.getData();
                        if (uri != null) {
                            try {
                                String action = uri.getQueryParameter("action");
                                Logger.log(TAG, "parameter, action:" + action);
                                String params = uri.getQueryParameter("params");
                                Logger.log(TAG, "parameter, params:" + params);
                                if ("setring".equals(action)) {
                                    // params is parsed into SchemeRingData, and only rid, name and
                                    // artist are copied into a new RingData. Malformed JSON is
                                    // caught below and the request dropped. If params is absent,
                                    // fromJson returns null and nothing is sent.
                                    SchemeRingData schemeRingData = new Gson().fromJson(params, SchemeRingData.class);
                                    if (schemeRingData != null) {
                                        RingData ringData = new RingData();
                                        ringData.rid = schemeRingData.rid;
                                        ringData.name = schemeRingData.name;
                                        ringData.artist = schemeRingData.artist;
                                        Logger.log(TAG, "rid:" + ringData.rid + ",name:" + ringData.name + ",artist:" + ringData.artist);

                                        Message message = handler.obtainMessage();
                                        message.what = MSG_SET_RING_SCHEME;
                                        message.obj = ringData;
                                        handler.sendMessageDelayed(message, 1000);
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Extras are checked even after a scheme link, so one intent can trigger both
                    // paths.
                    String action = intent.getStringExtra("action");
                    Logger.log(TAG, "action = " + action);
                    if (action != null) {
                        // Action names match case-insensitively. The "para" extra is the keyword
                        // for search, the ring id for play and the page URL for webview. "ad" and
                        // "update" are recognised so they are not logged as unsupported, but no
                        // work is done for them.
                        if (action.equalsIgnoreCase("search")) {
                            final String keyword = intent.getStringExtra("para");
                            Logger.log(TAG, "push task: search, keyword = " + keyword);
                            if (keyword != null) {
                                // The thread only queues the delayed message. handleMessage still
                                // runs on the thread that owns the handler's Looper, which is the
                                // main thread that built this activity.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Message message = handler.obtainMessage(MSG_SEARCH_PUSH, keyword);
                                            handler.sendMessageDelayed(message, 1000);
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                            }
                        } else if (action.equalsIgnoreCase("play")) {
                            final String rid = intent.getStringExtra("para");
                            Logger.log(TAG, "push task: play, keyword = " + rid);
                            if (rid != null) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Message message = handler.obtainMessage(MSG_PLAY_PUSH, rid);
                                            handler.sendMessageDelayed(message, 1000);
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                            }
                        } else if (action.equalsIgnoreCase("webview")) {
                            String url = intent.getStringExtra("para");
                            Message message = handler.obtainMessage(MSG_WEBVIEW_PUSH, url);
                            handler.sendMessageDelayed(message, 1000);
                        } else if (action.equalsIgnoreCase("music_album")) {
                            // An album request needs two extras, so they travel to the handler
                            // packed in an AlbumLaunchInfo.
                            AlbumLaunchInfo albumInfo = new AlbumLaunchInfo();
                            albumInfo.url = intent.getStringExtra("para");
                            albumInfo.title = intent.getStringExtra("title");

                            Message message = handler.obtainMessage(MSG_MUSIC_ALBUM, albumInfo);
                            handler.sendMessageDelayed(message, 1000);
                        } else if (action.equalsIgnoreCase("ad") || action.equalsIgnoreCase("update")) {

                        } else {
                            Logger.logError(TAG, "not support action");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to UMShareAPI after the default handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        Logger.log(TAG, "RingToneMelnodexActivity:onStart");
        super.onStart();
        // A new receiver per onStart, paired with the unregister in onStop. It reacts only to the
        // "install_apk_from_start_ad" action.
        apkInstallReceiver = new ApkInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("install_apk_from_start_ad");
        registerReceiver(apkInstallReceiver, filter);
    }

    @Override
    protected void onStop() {
        Logger.log(TAG, "RingToneMelnodexActivity:onStop");
        unregisterReceiver(apkInstallReceiver);
        super.onStop();
    }

    /**
     * Teardown mirrors onCreate. Observers are detached, the progress timer stopped and the exit
     * dialog and managers released. Pending handler messages are dropped, so delayed config,
     * account or push messages do not run on a destroyed activity. Finally the service is unbound
     * once and the media-button receiver removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "RingToneMelnodexActivity:onDestroy");
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_APP, appObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_CONFIG, configObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);

        stopProgressTimer();

        if (exitDialog != null) {
            exitDialog.release();
        }

        if (CmccRingMonthMgr.getInstance() != null) {
            CmccRingMonthMgr.getInstance().release();
        }

        if (PlayerManager.getInstance() != null) {
            PlayerManager.getInstance().release();
        }

        AppLifecycleManager.getInstance(this).release();

        // Passing null removes every pending message and posted callback on this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // exitApp is called only when the SDK is initialised and the "cm_sunshine_sdk_enable" flag
        // is on. Any Throwable from it is swallowed, so the rest of teardown still runs.
        if (CmccSdkManager.getInstance().isInitialized()) {
            if (ServerConfig.getInstance().getBoolean("cm_sunshine_sdk_enable")) {
                try {
                    InitCmmInterface.exitApp(this);
                } catch (Throwable e) {
                }
            }
        }

        if (this == instance) {
            instance = null;
        }

        // Skipped when releasePlayerService has already unbound; that method also set
        // playerConnection to null.
        if (isServiceBound) {
            unbindService(playerConnection);
            isServiceBound = false;
        }

        unregisterMediaButton();
    }

    /**
     * Builds a filter for media-button presses plus PlayerService.ACTION_EXIT_APP at the highest
     * priority. It registers or unregisters the static receiver and passes the same flag to
     * MediaBtnReceiver.registerMediaButton. Call it with false only while the receiver is
     * registered, since unregistering an unregistered receiver throws IllegalArgumentException.
     */
    private void registerMediaButton(boolean isRegister) {
        IntentFilter mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonFilter.setPriority(Integer.MAX_VALUE);
        mediaButtonFilter.addAction(PlayerService.ACTION_EXIT_APP);
        if (isRegister) {
            registerReceiver(mediaBtnReceiver, mediaButtonFilter);
        } else {
            unregisterReceiver(mediaBtnReceiver);
        }
        MediaBtnReceiver.registerMediaButton(this, isRegister);
    }

    /**
     * Does the same as registerMediaButton(false), but tolerates a receiver that is not
     * registered. This lets onResume and onDestroy call it without knowing the current state.
     */
    private void unregisterMediaButton() {
        try {
            unregisterReceiver(mediaBtnReceiver);
            MediaBtnReceiver.registerMediaButton(this, false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect, the LocalBinder's service is stored here and in PlayerManager, where the click
     * handlers and observers look it up. Disconnect only logs, so both keep the old reference.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("ServiceConnection", "ServiceConnection: onServiceConnected.");
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            playerService = binder.getService();
            PlayerManager.getInstance().setPlayerService(playerService);
            Logger.log(TAG, "ServiceConnection: mPlayService = " + playerService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
        }
    };

    /**
     * Shuts playback down fully for onAppExit: it unbinds once, drops the connection, stops the
     * started service and clears both references. isServiceBound is then false, so onDestroy does
     * not unbind again with the now-null connection.
     */
    private void releasePlayerService() {
        if (isServiceBound) {
            unbindService(playerConnection);
            isServiceBound = false;
        }
        playerConnection = null;
        stopService(new Intent(RingToneMelnodexActivity.this, PlayerService.class));
        PlayerManager.getInstance().setPlayerService(null);
        playerService = null;
    }

    @Override
    protected void onResume() {
        Logger.log(TAG, "RingToneMelnodexActivity:onResume");
        super.onResume();

        /* 推送服务启动 */
        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        // These push calls run on every resume, not just the first. startAlarm belongs to the
        // app's own PushManager, a different class from the SDK's PushManager used above.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MelnoDexIntentService.class);
        PushManager.getInstance().setSilentTime(this.getApplicationContext(), 22, 9);
        com.soldaren.util.PushManager.startAlarm(this.getApplicationContext());

        // Unregistering first means each resume ends with one fresh registration, whether or not
        // one was left over from onCreate or an earlier resume.
        unregisterMediaButton();
        registerMediaButton(true);
    }

    @Override
    protected void onPause() {
        Logger.log(TAG, "RingToneMelnodexActivity:onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.log(TAG, "RingToneMelnodexActivity:onRestart");
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log(TAG, "RingToneMelnodexActivity:onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent, which handleLaunchIntent reads.
        // Without it, a relaunch into this instance would replay the original launch intent.
        setIntent(intent);
        handleLaunchIntent();
    }

    private String getNaviTitle() {
        return AdConfig.canShowNaviAd() ? ServerConfig.getInstance().getString("navi_ad_title") : AdConfig.canShowAiChang() ? ServerConfig.getInstance().getString("aichang_title") : "更多";
    }

    /**
     * Sets the page-3 button's label and icon from getTabForIndex(3), so it matches the fragment
     * initViews placed there. For the navi ad, the icon follows AdConfig.getNaviAdType: "shop",
     * "news" and "video" pick their own icons, and any other value falls back to the shop icon.
     * The second optional button is set up only when both optional tabs exist; otherwise it is
     * hidden along with its dot.
     */
    private void updateNaviButtons() {
        MyRadioButton selectedButton = (MyRadioButton) findViewById(R.id.buttonNaviAd);

        Drawable image;
        NaviTab tab = getTabForIndex(3);
        switch (tab) {
            case navi_ad:
                if (AdConfig.getNaviAdType().equals("shop")) {
                    image = getResources().getDrawable(R.drawable.btn_navi_shop);
                } else if (AdConfig.getNaviAdType().equals("news")) {
                    image = getResources().getDrawable(R.drawable.btn_navi_discover);
                } else if (AdConfig.getNaviAdType().equals("video")) {
                    image = getResources().getDrawable(R.drawable.btn_navi_aichang);
                } else {
                    image = getResources().getDrawable(R.drawable.btn_navi_shop);
                }
                selectedButton.setText(ServerConfig.getInstance().getString("navi_ad_title"));
                break;

            case aichang:
                if (AdConfig.isChildLearnMode()) {
                    image = getResources().getDrawable(R.drawable.btn_navi_child);
                    selectedButton.setText(ServerConfig.getInstance().getString("child_app_title"));
                } else {
                    image = getResources().getDrawable(R.drawable.btn_navi_aichang);
                    selectedButton.setText(ServerConfig.getInstance().getString("aichang_title"));
                }
                break;

            case more_option:
                image = getResources().getDrawable(R.drawable.btn_navi_more);
                selectedButton.setText("更多");
                break;

            // For index 3, getTabForIndex returns only navi_ad, aichang or more_option. The
            // default branch is still needed so that image is definitely assigned.
            default:
                image = getResources().getDrawable(R.drawable.btn_navi_more);
                selectedButton.setText("更多");
                break;
        }
        selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

        if (AdConfig.canShowNaviAd() && AdConfig.canShowAiChang()) {
            MyRadioButton btn = (MyRadioButton) findViewById(R.id.buttonAiChange);
            if (AdConfig.isChildLearnMode()) {
                Drawable image2 = getResources().getDrawable(R.drawable.btn_navi_child);
                btn.setCompoundDrawablesWithIntrinsicBounds(null, image2, null, null);
                btn.setText(ServerConfig.getInstance().getString("child_app_title"));
            } else {
                // Outside child-learn mode only the text changes, and the button keeps whatever
                // icon it already has.
                btn.setText(ServerConfig.getInstance().getString("aichang_title"));
            }
        } else {
            findViewById(R.id.buttonAiChange).setVisibility(View.GONE);
            findViewById(R.id.iv_aichang_red_point).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to show the exit dialog rather than finishing the activity; other keys
        // get the default handling.
        boolean use = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog.show();
            use = true;
        } else {
            use = super.onKeyDown(keyCode, event);
        }
        return use;
    }

    /**
     * Does nothing for a null or empty url. The OK button reads update_url from ServerConfig again
     * and downloads it with ChildAppDownloadTask; it does not use the url argument.
     */
    private void showUpdateDialog(String url) {
        if (url == null || url.length() <= 0) {
            return;
        }
        AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.update_hint).setMessage(R.string.has_update_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ToastUtils.showToast("新版本已开始下载");
                        String url = ServerConfig.getInstance().getString("update_url");
                        new ChildAppDownloadTask(RingToneMelnodexActivity.this, url).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Public entry point for clearing the ring cache. It shows a spinner that cannot be cancelled
     * and clears the cache on a background thread. MSG_CACHE_CLEANED then closes the dialog on the
     * main thread and shows a toast.
     */
    public void clearCache() {
        cacheDialog = new ProgressDialog(this);
        cacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cacheDialog.setIndeterminate(true);
        cacheDialog.setTitle("");
        cacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
        cacheDialog.setCancelable(false);
        cacheDialog.show();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                RingDownloadManager.getInstance(getApplicationContext()).clearCache();
                handler.sendEmptyMessage(MSG_CACHE_CLEANED);
            }
        });
    }

    /**
     * Carries the two music-album extras from handleLaunchIntent to the handler.
     */
    private static class AlbumLaunchInfo {
        public String url;
        public String title;
    }

    /**
     * Messages are handled on the main thread, so each case may touch views and start activities
     * directly. Each case casts obj to its own type. MSG_UPDATE_CHECK, MSG_SEARCH_PUSH,
     * MSG_PLAY_PUSH and MSG_WEBVIEW_PUSH carry a String, MSG_INSTALL_APK a file path String,
     * MSG_MUSIC_ALBUM an AlbumLaunchInfo and MSG_SET_RING_SCHEME a RingData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONFIG_CHECK:
                    checkForUpdate();
                    break;

                case MSG_DOWNLOAD_ERROR:
                    Toast.makeText(RingToneMelnodexActivity.this, R.string.down_update_apk_error, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_CACHE_CLEANED: {
                    if (cacheDialog != null) {
                        cacheDialog.cancel();
                    }
                    Toast.makeText(RingToneMelnodexActivity.this, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_UPDATE_CHECK: {
                    String url = (String) msg.obj;
                    showUpdateDialog(url);
                    break;
                }
                case MSG_INSTALL_APK: {
                    // The path becomes a file Uri and is opened with ACTION_VIEW and the
                    // package-archive MIME type, so the system package installer handles it.
                    Uri uri = Uri.fromFile(new File((String) msg.obj));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                }
                case MSG_PRELOAD_ACCOUNT: {
                    DataManager.getAccountModule().preload();
                    break;
                }
                case MSG_SEARCH_PUSH: {
                    String text = (String) msg.obj;
                    Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
                    intent.putExtra("from", "push");
                    intent.putExtra("key", text);
                    startActivity(intent);
                    break;
                }
                case MSG_PLAY_PUSH: {
                    final String rid = (String) msg.obj;
                    // The network search runs off the main thread, and the result comes back
                    // through handler.post so that playRing runs on the main thread. Nothing plays
                    // if the reply is empty, the list has no entries or PlayerManager has no
                    // service yet. Otherwise the first entry is played with source "push".
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 根据id搜索, as the search page's id mode asks for one ring
                            String answer = RingHttpRequest.searchRing("&rid=" + rid, "push", 0, 1, false);
                            // An empty reply short-circuits to null without parsing; any other
                            // reply is parsed from its UTF-8 bytes.
                            final ListContent<RingData> content = StringUtils.isEmpty(answer) ? null
                                    : UserDataParser.parseListContent(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerService service = PlayerManager.getInstance().getPlayerService();
                                    if (content != null && !content.data.isEmpty() && service != null) {
                                        service.playRing(content.data.get(0), "push");
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case MSG_WEBVIEW_PUSH: {
                    String url = (String) msg.obj;
                    Intent intent = new Intent(RingToneMelnodexActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    Logger.log(TAG, "url:" + url);
                    startActivity(intent);
                    break;
                }
                case MSG_MUSIC_ALBUM: {
                    AlbumLaunchInfo albumInfo = (AlbumLaunchInfo) msg.obj;
                    Intent intent = new Intent(RingToneMelnodexActivity.this, MusicAlbumActivity.class);
                    intent.putExtra("url", albumInfo.url);
                    intent.putExtra("title", albumInfo.title);
                    intent.putExtra("type", MusicAlbumActivity.PageType.create_album);
                    Logger.log(TAG, "title:" + albumInfo.title + ", url:" + albumInfo.url);
                    startActivity(intent);
                    break;
                }
                case MSG_SET_RING_SCHEME: {
                    RingData ringData = (RingData) msg.obj;
                    // Shows the set-ring dialog for the ring from the deep link and records the
                    // share-sourced event.
                    if (ringData != null) {
                        new RingSetDialog(RingToneMelnodexActivity.this, ringData, true).show();
                        MobclickAgent.onEvent(RingDDApp.getContext(), "set_ring_from_weixin_share");
                    }
                    break;
                }
                // Code 999 has no named constant here. Its obj is an error text appended to a
                // fixed notice shown in an alert.
                case 999: {
                    String errorContent = (String) msg.obj;
                    String content = "目前检测您的网络连接可能有问题，请联系示例应用客服解决一下，客服QQ：123456789, errorContent:" + errorContent;
                    new AlertDialog.Builder(RingToneMelnodexActivity.this)
                            .setTitle("提示")
                            .setMessage(content)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    break;
                }
            }
        }
    };

    /**
     * Offers to install an APK announced by the "install_apk_from_start_ad" broadcast. Both the
     * PackagePath and PackageName extras must be non-empty. The dialog text is the package name
     * followed by the hint string, and OK passes the path to CarrierUtils.installApk.
     */
    private class ApkInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG, "receive broadcast");
            if (intent.getAction().equals("install_apk_from_start_ad")) {
                final String apkPath = intent.getStringExtra("PackagePath");
                String apkName = intent.getStringExtra("PackageName");
                if (TextUtils.isEmpty(apkName) || TextUtils.isEmpty(apkPath))
                    return;
                String msg = getResources().getString(R.string.start_ad_down_apk_hint);
                msg = apkName + msg;

                AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder(RingToneMelnodexActivity.this);
                dialogBuilder.setTitle(R.string.hint).setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                CarrierUtils.installApk(apkPath);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Static, so the update check runs once per process even if the activity is recreated.
     */
    private static boolean updateChecked = false;

    /**
     * Runs the update check once config has loaded successfully. Together with MSG_CONFIG_CHECK,
     * the check happens at whichever of the two comes first, and updateChecked turns the second
     * into a no-op.
     */
    private IConfigObserver configObserver = new IConfigObserver() {
        @Override
        public void onConfigLoaded(boolean isSuccess) {
            if (isSuccess) {
                checkForUpdate();
            }
        }
    };

    private UserCenterListener userCenterObserver = new UserCenterListener() {
        @Override
        public void onUserInfoChanged(int msgId) {

        }

        @Override
        public void onFollowingsChange(String uid, boolean success) {

        }

        // Raises the red dot on the "my" tab unless that tab is showing; selecting the tab hides
        // the dot again.
        @Override
        public void onNewMessage(String uid) {
            if (!isMyRingtoneSelected) {
                myRedPoint.setVisibility(View.VISIBLE);
            }
        }

        // Logging out restores the plain icon. onLogin leaves the icon alone; only initViews and
        // onVipStateChanged set the VIP icon.
        @Override
        public void onLogout(int msgId) {
            Drawable image = ColorUtils.getDrawable(R.drawable.btn_navi_myring);
            myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        }

        @Override
        public void onLogin(int msgId, boolean success, String msg, String content) {

        }
    };


    private VipListener vipObserver = new VipListener() {
        @Override
        public void onVipStateChanged(int msgId) {
            // Unlike initViews, this checks only isVip, not isLogin.
            Drawable image;
            if (DataManager.getUserCenter().isVip()) {
                image = ColorUtils.getDrawable(R.drawable.btn_navi_myring_vip);
            } else {
                image = ColorUtils.getDrawable(R.drawable.btn_navi_myring);
            }
            myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        }
    };

    private AppListener appObserver = new AppListener() {
        @Override
        public void onAppExit() {
            // The player service is stopped and unbound before finish, so onDestroy finds
            // isServiceBound already false.
            releasePlayerService();
            finish();
        }

        @Override
        public void onSdcardError() {
            Logger.log(TAG, "Sd card error");
            // An inaccessible SD card leads to a dialog whose OK button both finishes this
            // activity and calls RingDDApp.exitApp.
            AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder(RingToneMelnodexActivity.this);
            dialogBuilder.setMessage(R.string.sdcard_not_access).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    RingDDApp.exitApp();
                }
            }).create().show();
        }

        @Override
        public void onAppStateChanged(boolean isShow, boolean isReplaced) {

        }
    };

    /** Whether version a is above b, compared number by number ("10.0" is above "9.0"). */
    private static boolean isNewerVersion(String a, String b) {
        // Missing trailing parts count as "0". For "1.2" against "1.2.1", the third parts give 0 -
        // 1 = -1, so the result is false. The first differing part decides, and equal versions run
        // through the loop and return false. Each part goes through DateUtils2.parseInt with 0 as
        // its second argument.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = DateUtils2.parseInt(i < x.length ? x[i] : "0", 0) - DateUtils2.parseInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /**
     * Runs at most once per process. The flag is set before anything else, so even a check that
     * finds no newer version or no URL is not repeated. A newer update_version with a non-empty
     * update_url posts MSG_UPDATE_CHECK, whose handler shows the dialog.
     */
    private void checkForUpdate() {
        if (!updateChecked) {
            updateChecked = true;
            String updateVersion = ServerConfig.getInstance().getString("update_version");
            Logger.log(TAG, "onConfigListener: update version: " + updateVersion);
            Logger.log(TAG, "onConfigListener: cur version: " + CarrierUtils.getVersionName());
            if (isNewerVersion(updateVersion, CarrierUtils.getVersionName())) {
                String url = ServerConfig.getInstance().getString("update_url");
                if (url != null && url.length() > 0) {
                    Message message = handler.obtainMessage(MSG_UPDATE_CHECK, url);
                    Logger.log(TAG, "onConfigListener: update url: " + url);
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Player events drive the mini player bar. onSetPlay shows the bar and the song name and
     * starts progress updates, and onCancelPlay stops them. onStatusChange switches between the
     * play button, the pause button and the download spinner. onPlayModeChange updates the mode
     * label and icon.
     */
    private PlayStatusListener playStatusObserver = new PlayStatusListener() {
        @Override
        public void onSetPlay(String listId, int pos) {
            Logger.log(TAG, "onSetPlay");
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                RingCacheData ringData = service.getCurrentCache();
                // The bar becomes visible only once the service has a current cache entry, and
                // nothing in this class hides it again.
                if (ringData != null) {
                    Logger.log(TAG, "show play controller");
                    playControllerLayout.setVisibility(View.VISIBLE);
                    if (progressTask != null) {
                        progressTask.setPlaying(true);
                    }

                    songNameText.setText(ringData.name);
                }
            }
        }

        @Override
        public void onCancelPlay(String listId, int pos) {
            if (progressTask != null) {
                progressTask.setPlaying(false);
            }
        }

        @Override
        public void onStatusChange(String listId, int pos, int newStatus) {
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                // Status 2 shows the pause button with the progress ring. Statuses 3 to 6 show the
                // play button with the ring. Status 1 hides both buttons and the ring and shows
                // the download spinner. Any other value leaves the views as they are.
                switch (newStatus) {
                    case 2:
                        playButton.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        playProgressBar.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgressBar.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgressBar.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode mode) {
            // Reflects mode changes reported by the player, using string resources for the labels
            // where the click handler below sets literal text.
            switch (mode) {
                case circle:
                    playModeText.setText(ColorUtils.getString(R.string.play_mode_circle));
                    playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
                    break;
                case one_circle:
                    playModeText.setText(ColorUtils.getString(R.string.play_mode_one_circle));
                    playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
                    break;
                case random:
                    playModeText.setText(ColorUtils.getString(R.string.play_mode_random));
                    playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The service is read once from PlayerManager for every case. Each player action checks it
        // for null; when the binding has not connected, it does nothing, or shows a toast in the
        // download case.
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        switch (v.getId()) {
            case R.id.iv_download_ring:
                if (service != null) {
                    RingData ringData = service.getCurrentRing();
                    if (ringData != null) {
                        RingData data = ringData.copy();
                        boolean success = RingDownloadManager.getInstance(RingDDApp.getContext()).addDownload(data);
                        // The result of addDownload picks the toast text. The statistics report
                        // with code 21 is sent whether or not the download was added, with from,
                        // cucid, uid and tuid as query parameters.
                        ToastUtils.showToast((success) ? "已添加到我的下载" : "下载失败");
                        MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");
                        String from = service.getPlayingListId();
                        if (data != null) {
                            UserInfo selfInfo = DataManager.getUserCenter().getUserInfo();
                            String uid = selfInfo.getUid();
                            String tuid = data.uid;
                            String para = "&from=" + from + "&cucid=" + data.cucid + "&uid=" + uid + "&tuid=" + tuid;
                            StatisticsHelper.report(data.rid, 21, para);
                        }
                    }
                } else {
                    ToastUtils.showToast("播放服务异常，下载失败");
                }
                break;

            case R.id.iv_play_controller_list:
                Logger.log(TAG, "click show popup list btn");
                // The play list opens at the bottom, as wide as the screen and half its height; on
                // a screen 1920 high, that gives 960.
                PlayListDialog dialog = new PlayListDialog(this, R.style.PlayListDialog);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mypopwindow_anim_style);
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = ScreenUtil.getScreenWidth();
                p.height = ScreenUtil.getScreenHeight() / 2;
                window.setAttributes(p);
                dialog.show();
                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
                break;

            case R.id.iv_play_mode:
            case R.id.tv_play_mode: {
                if (service != null) {
                    // Tapping the icon or the text cycles the mode: circle to random, one_circle
                    // to circle, and any other mode, such as random, to one_circle. The label and
                    // icon are set here directly, then the new mode is stored in the service and
                    // reported with the mode name.
                    PlayerService.PlayMode oldMode = service.getPlayMode();
                    PlayerService.PlayMode mode = PlayerService.PlayMode.circle;
                    if (oldMode == PlayerService.PlayMode.circle) {
                        ToastUtils.showShortToast("随机播放");
                        playModeText.setText("随机播放");
                        mode = PlayerService.PlayMode.random;
                        playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
                    } else if (oldMode == PlayerService.PlayMode.one_circle) {
                        ToastUtils.showShortToast("列表循环");
                        playModeText.setText("列表循环");
                        mode = PlayerService.PlayMode.circle;
                        playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
                    } else {
                        ToastUtils.showShortToast("单曲循环");
                        playModeText.setText("单曲循环");
                        mode = PlayerService.PlayMode.one_circle;
                        playModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
                    }

                    service.setPlayMode(mode);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mode", mode.toString());
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode", map);
                }
                break;
            }

            case R.id.iv_play_next:
                if (service != null) {
                    service.playNext(true);
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
                }
                break;

            case R.id.tv_play_controller_song_text:
            case R.id.tv_song_page_entrance: {
                if (service != null) {
                    RingData ringData = service.getCurrentRing();
                    // The comment page opens only for a ring with a non-empty uid. The statistics
                    // report with code 20 is sent only when the page opens, but the name-click
                    // event is counted either way.
                    if (ringData != null && !StringUtils.isEmpty(ringData.uid)) {
                        Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
                        intent.putExtra("tuid", ringData.uid);
                        intent.putExtra("name", ringData.name);
                        intent.putExtra("rid", ringData.rid);
                        intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
                        startActivity(intent);
                        UserInfo selfInfo = DataManager.getUserCenter().getUserInfo();
                        String uid = selfInfo.getUid();
                        String tuid = ringData.uid;
                        String from = service.getPlayingListId();
                        String para = "&from=" + from + "&uid=" + uid + "&tuid=" + tuid;
                        StatisticsHelper.report(ringData.rid, 20, para);
                    } else {
                        Logger.log(TAG, "current song do not hav uid, do nothing");
                    }
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_name");
                }
                break;
            }

            case R.id.ringitem_play:
                if (service != null) {
                    // The play button acts on the current status: 3 resumes, 6 restarts the
                    // current list at the current index, and any other value calls play.
                    int playStatus = service.getPlayStatus();
                    if (playStatus == 3) {
                        service.resume();
                    } else if (playStatus == 6) {
                        service.playList(service.getCurrentList(), service.getCurrentIndex());
                    } else {
                        service.play();
                    }
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
                }
                break;

            case R.id.ringitem_pause:
                if (service != null) {
                    service.pause();
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
                }
                break;

            case R.id.tv_record:
                // Stops any playback through the playerService field before opening the ring
                // maker. SINGLE_TOP reuses an instance already at the top of the stack.
                if (playerService != null && playerService.isPlaying()) {
                    playerService.stopPlay();
                }
                Intent intent = new Intent();
                intent.setClass(this, MakeRingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            // Opens MusicAlbumActivity in my_album mode with a fixed title; the push path opens it
            // in create_album mode instead.
            case R.id.tv_MusicAlbum:
                MobclickAgent.onEvent(this, "CLICK_MUSIC_ALBUM");
                Intent musicIntent = new Intent(this, MusicAlbumActivity.class);
                musicIntent.putExtra("type", MusicAlbumActivity.PageType.my_album);
                musicIntent.putExtra("title", "音乐相册");
                startActivity(musicIntent);
                break;
        }
    }
}
