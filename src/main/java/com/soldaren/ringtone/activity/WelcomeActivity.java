/*
 * Runs the launch screen. On a cold start it does one-time setup and data preloading, then shows a
 * plain picture, a cached picture or a splash ad chosen from server and online config, and then
 * opens RingToneMelnodexActivity. Delayed steps and ad SDK callbacks report back through the
 * single handler. Its messages show the plain splash, fall back to a native feed ad, or try to
 * enter the main screen. Entering main goes through tryEnterMain and the resumed flag, so an ad
 * that ends while the screen is paused opens main on the next resume. The static mainStarted flag
 * outlives this activity, so later launches from background either skip the splash or run a
 * shorter flow.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.ISplashAdListener;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.IGdtSplashAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdConfig;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.MelnodexSplashAd;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.widget.WebViewActivity;
import com.soldaren.util.widget.AlertDialogs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 闪屏页。负责进行一些初始化工作，显示开机图片/广告，并在适当的时机进入主界面。
 *
 * 闪屏页广告的显示逻辑如下：
 *   - 服务器控制不显示广告 -> 只显示开机图
 *   - 服务器控制显示广告 -> 按服务器配置的类型显示百度、广点通或铃声多多广告
 *       铃声多多广告：
 *           1. 不能显示 -> 显示开机图
 *           2. apk推广广告，应用已安装，且服务器开启了show_ad_if_app_is_installed ->
 *               - 替换广告为百度（未指定时默认）或广点通 -> 显示替换广告
 *               - 其他 -> 显示开机图
 *           3. 其他 -> 显示铃声多多广告
 *
 */
public class WelcomeActivity extends BaseActivity {
	private static final String TAG = "WelcomeActivity";

	/**************闪屏页消息定义*****************/
	private static final int MSG_ENTER_MAIN = 2; // 进入主界面
	/**
	 * Handler message codes: the two SD card codes open a blocking dialog, and the timeout and
	 * overtime codes end the splash.
	 */
	private static final int MSG_SDCARD_NOT_FOUND = 3;
	private static final int MSG_SDCARD_NOT_ACCESS = 4;
	private static final int MSG_CHECK_AD_CONFIG = 5;
	private static final int MSG_SPLASH_OVER_TIME = 6;
	private static final int MSG_AD_FAILED = 7;
	private static final int MSG_START_AD_TIMEOUT = 8;
	private static final int MSG_FEED_TIMEOUT = 9;

	/**
	 * Wait after the plain or cached picture appears before MSG_ENTER_MAIN fires; that message
	 * goes straight to startMainActivity and does not pass through the tryEnterMain gate.
	 */
	private static final int ENTER_MAIN_DELAY_MS = 2000;

	private static final String PREF_CREATE_SHORTCUT = "preference_create_shortcut";

	/**
	 * Static, so it survives this activity being finished and created again in the same process;
	 * once true, onCreate treats each new launch as a return from background.
	 */
	private static boolean mainStarted = false; // 标志主界面是否启动过

	// 应用在后台的时间超过该值（未配置时的缺省值）时，再次进入才显示闪屏页，否则直接进入前一个界面。
	private static final int DEFAULT_SILENT_GAP_MS = 30000;

	private ImageView splashImage;
	private LinearLayout bottomLayout;
	private FrameLayout adLayout;
	private Activity activity; // 用于广告增加点击打开的上下文环境
	/**
	 * Set only when an SD card dialog opens; the handler's enter-main cases and the ad dismiss
	 * callbacks check it, so the dialog stays until OK exits the app.
	 */
	private boolean dialogShown; // 是否正在显示对话框
	private boolean destroyed; // 如果当前activity已经destroyed，则不再继续做需要UI展示的事情
	/**
	 * Gate for tryEnterMain. onResume sets it and onPause clears it, so a call while in the
	 * foreground enters main at once, while a call during a pause only sets it. Example: the user
	 * taps an ad and the ad dismisses behind the web page, so the flag is set; on return, onResume
	 * sees true and enters main.
	 */
	public boolean resumed = false; // 第二次调用tryEnterMain时才进入主界面
	private boolean startAdShown; // 用于统计START_AD_SHOW

	/**
	 * Set by any ad click and reset before each new ad; while true, MSG_SPLASH_OVER_TIME does not
	 * leave, so the user can stay with the ad's target.
	 */
	private boolean adClicked; // 是否点击了开机广告

	/**
	 * Built as a field, so it runs on the activity's main thread; ad callbacks and the storage
	 * check send messages here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ENTER_MAIN:
					Logger.debug("WelcomeActivity", "MSG_ENTER_MAIN_ACTIVITY Received!");
					if (!dialogShown) {
						// The ad-show event is counted only when startAdShown is set; then main
						// opens directly, whatever the resumed state.
						if (startAdShown) {
							MobclickAgent.onEvent(WelcomeActivity.this, "START_AD_SHOW");
						}

						startMainActivity();
					}
					break;
				case MSG_SDCARD_NOT_FOUND:
					// Marked before the dialog shows so queued enter-main messages are ignored;
					// the only way out is OK, which finishes and exits the app.
					dialogShown = true;
					new AlertDialogs.AlertDialogBuilder(
							WelcomeActivity.this).setMessage(R.string.sdcard_not_found)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									RingDDApp.exitApp();
								}
							}).create().show();
					break;
				case MSG_SDCARD_NOT_ACCESS:
					// Same blocking dialog as the missing-card case, for a card that exists but
					// cannot be written.
					dialogShown = true;
					new AlertDialogs.AlertDialogBuilder(
							WelcomeActivity.this).setMessage(R.string.sdcard_not_access)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									RingDDApp.exitApp();
								}
							}).create().show();
					break;
				// Second try, 1000 ms after startSplashFlow found ads not yet allowed; canShowAd
				// is asked with true here and with false at launch.
				case MSG_CHECK_AD_CONFIG:
					// 1秒钟后，再次check一下广告配置
					if (AdConfig.canShowAd(true)) {
						Logger.debug("WelcomeActivity", "1秒钟后检查，显示广告");
						chooseSplashAd();
					} else {
						Logger.debug("WelcomeActivity", "1秒钟后检查，show normal splash");
						showNormalSplash();
					}
					break;
                case MSG_SPLASH_OVER_TIME:
                    Logger.debug("WelcomeActivity", "splash ad over time, enter main activity");
                    // Hard deadline for the whole splash: it leaves even if an ad is still on
                    // screen, but not after an ad click or while a dialog is up.
                    if (!dialogShown && !adClicked) {
                        MobclickAgent.onEvent(getApplicationContext(), "splashad_over_time");

						startMainActivity();
					}
					break;
                case MSG_AD_FAILED:
                {
                	SplashAdInfo adInfo = (SplashAdInfo) msg.obj;
                	// The failure can arrive after onDestroy; nothing is shown then.
                	if (destroyed) {
                		return;
                	}

                	// Only Baidu or GDT splash failures fall back to the native feed, unless the
                	// online switch is exactly the string false; a missing switch still fetches
                	// the feed. Any other source gets the plain picture.
                	if (TextUtils.equals("baidu", adInfo.source) || TextUtils.equals("gdt", adInfo.source)) {
                		String switchStr = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "gdt_splash_native_ad_switch");
                		if (!TextUtils.equals("false", switchStr)) {
                			fetchDuomobGdtFeed();
                		} else {
                			showNormalSplash();
                		}
                	} else {
                		showNormalSplash();
                	}
                	break;
                }
				case MSG_START_AD_TIMEOUT:
				case MSG_FEED_TIMEOUT:
					// Both the self-served ad's display time and the feed wait end here, through
					// the resumed gate rather than straight to main.
					if (!dialogShown && !destroyed) {
						tryEnterMain();
					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent newIntent = getIntent();

		boolean isSchemeIntent = false;
		String scheme = newIntent.getScheme();
		// A launch counts as a deep link only if the scheme starts with ddapp and a data URI is
		// present; such launches still reach main when the splash is skipped, carrying the URI
		// through copyIntentData.
		if (scheme != null && scheme.startsWith("ddapp")) {
			Logger.debug(TAG, "scheme:" + newIntent.getScheme());
			Uri schemeUri = newIntent.getData();
			if (schemeUri != null) {
				isSchemeIntent = true;
				Logger.debug(TAG, "schemeUri:" + schemeUri.toString());
				Logger.debug(TAG, "parameter, action:" + schemeUri.getQueryParameter("action"));
				Logger.debug(TAG, "parameter, params:" + schemeUri.getQueryParameter("params"));
			}
		}

		// Minimum background time in ms, as a string from online config; DEFAULT_SILENT_GAP_MS is
		// the fallback given to DateUtils2.parseInt.
		String silent_gap_str = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "start_ad_slient_gap");
		// 从后台被带到前台时，如果在后台时间较短或者是vip，就不再显示闪屏页
		if (newIntent != null && (newIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// The skip check applies only after main has run in this process and when the caller
			// did not ask for the splash through the WHERE_SHOW_SPLASH extra.
			int where = newIntent.getIntExtra(CarrierUtils.EXTRA_WHERE, 0);
			if (mainStarted && where != CarrierUtils.WHERE_SHOW_SPLASH) {
				// No recorded stop time is treated like a short stay in background, and the splash
				// is skipped.
				if (RingDDApp.getInstance().getExtra("activity_on_stop_time") == null) {
					if (isSchemeIntent) {
						startMainActivity();
					} else {
						finish();
					}
					return;
				}
				long stop_time = (long) RingDDApp.getInstance().getExtra("activity_on_stop_time");
				// Time spent in background, measured from the stop time kept in the app's extras.
				long passTime = System.currentTimeMillis() - stop_time;
				Logger.debug(TAG, "background time:" + passTime);
				Logger.debug(TAG, "slient gap:" + DateUtils2.parseInt(silent_gap_str, DEFAULT_SILENT_GAP_MS));
				// Skipped when the gap is set to 0, when the stay was shorter than the gap, or for
				// VIP users. With the default 30000: back after 12000 ms gives finish, or main for
				// a deep link; back after 45000 ms falls through and shows the splash.
				if (silent_gap_str.equals("0") || passTime < DateUtils2.parseInt(silent_gap_str, DEFAULT_SILENT_GAP_MS) || isVip()) {
					Logger.debug(TAG, "restart time gap is too small, or is vip, so just put task to front");
					if (isSchemeIntent) {
						startMainActivity();
					} else {
						finish();
					}
					return;
				}
			}
		}
		// Reset here because later UI work and every ad callback check this flag.
		destroyed = false;

		// First launch in this process gets the full setup; after main has run, only the layout
		// and a shorter splash flow.
		if (!mainStarted) {
			setContentView(R.layout.activity_welcome);

			OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
			CmccSdkManager.getInstance().initSdk((RequestCallback) null);

			if (PrefsUtils.getInt(RingDDApp.getContext(), "hasSendAppList", 0) == 0) { // 每次安装只发送一次
				Logger.debug(TAG, "send app list");
				CarrierUtils.sendAppList();
				PrefsUtils.putInt(RingDDApp.getContext(), "hasSendAppList", 1);
			} else {
				Logger.debug(TAG, "has send applist");
			}

			activity = this;
			startAdShown = false;

			initViews();

			// 创建快捷方式
			if (PrefsUtils.getInt(this, PREF_CREATE_SHORTCUT, 0) <= 0) {
				CarrierUtils.createShortcut(this.getApplicationContext(), getResources()
						.getString(R.string.app_name), R.drawable.melnodex_icon);
				PrefsUtils.putInt(this, PREF_CREATE_SHORTCUT, 1);
			}

			// The splash flow starts before the storage check below, so an ad or timer may already
			// be running when a dialog appears; dialogShown then holds it back.
			startSplashFlow(false);

			// 判断SDCard是否损坏如果已经损坏则退出程序
			ObserverCenter.getInstance().post(new ObserverCenter.ObserverCallback2() {

				@Override
				public void onEvent() {
					// Storage problems are passed to the handler as dialog messages; preloading
					// runs only when the card exists and is writable.
					if (!StoragePaths.isSdcardExist()) {
						handler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
					} else if (!StoragePaths.isSdcardWritable()) {
						handler.sendEmptyMessage(MSG_SDCARD_NOT_ACCESS);
					} else {
						// 提前加载数据和缓存 以提升打开响应速度
						DataManager.preloadUserList();
						DataManager.preloadRingList();
						DataManager.preloadCollectList();
						DataManager.preloadCategoryList();
						DataManager.preloadSearchHistory();

						// Sends an analytics event saying whether one fixed package is installed.
						HashMap<String, String> map = new HashMap<String, String>();
						if (CarrierUtils.isAppInstalled("com.kingroot.master")) {
							map.put("res", "install");
						} else {
							map.put("res", "uninstall");
						}
						MobclickAgent.onEvent(RingDDApp.getContext(), "kingroot_install", map);
					}

				}
			}
			);
		} else {
			// 如果是从后台恢复，那么就直接显示闪屏页
			setContentView(R.layout.activity_welcome);
			// A return after main has run skips all one-time setup and uses the back-to-front
			// timings of startSplashFlow.
			initViews();

			startSplashFlow(true);
		}

		Logger.debug("WelcomeActivity", "onCreate");
	}

	/**
	 * VIP users see no ads: back from background they enter main at once; on a first launch they
	 * see the cached picture if one exists, else the plain one. Others get a hard deadline of 3000
	 * ms back from background, or else splashad_over_time_duration with 7000 as fallback (config
	 * 5000 gives 5 s). Then an ad is shown now, or a config recheck is set for 1000 ms if ads are
	 * not yet allowed.
	 */
	private void startSplashFlow(boolean isBackToFront) {
		if (isVip()) {
			Logger.debug(TAG, "current user is vip");
			// vip用户不显示广告
			if (isBackToFront) {
				handler.sendEmptyMessage(MSG_ENTER_MAIN);
			} else {
				if (hasCachedSplashPic()) {
					showCachedSplashPic();
				} else {
					showNormalSplash();
				}
			}
		} else { // 如果是非vip，那么等待1s钟，等待服务器启动信息
			Logger.debug(TAG, "user is not vip");
			String timeoutStr = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "splashad_over_time_duration");
			if (isBackToFront) {
				handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER_TIME, 3000L);
			} else {
				handler.sendEmptyMessageDelayed(MSG_SPLASH_OVER_TIME, DateUtils2.parseInt(timeoutStr, 7000));
			}

			if (AdConfig.canShowAd(false)) {
				Logger.debug("WelcomeActivity", "启动时首次检查，显示广告");
				chooseSplashAd();
			} else {
				Logger.debug("WelcomeActivity", "等待一秒钟，check server ad config");
				handler.sendEmptyMessageDelayed(MSG_CHECK_AD_CONFIG, 1000L);
			}
		}
	}

	/**
	 * Must run after setContentView; every display path below uses these three views.
	 */
	private void initViews() {
		splashImage = (ImageView) findViewById(R.id.image_top);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		adLayout = (FrameLayout) findViewById(R.id.ad_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed for the whole splash, so the flow itself decides when to leave; other
		// keys keep the default handling.
		switch (keyCode) {
			// 屏蔽后退键
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据服务器配置的广告类型，显示对应的开机广告
	 */
	private void chooseSplashAd() {
        // The ad type comes from ServerConfig. baidu and gdt go to the wrapper SDK ads, the third
        // type goes to showStartAdFromConfig, and null or any unknown value falls back to Baidu
        // through the wrapper.
        String adType = ServerConfig.getInstance().getConfig("splash_ad_type");
        Logger.debug("WelcomeActivity", "server splash ad type:" + adType);

        if (TextUtils.equals("baidu", adType)) {
            showDuomobBaiduSplashAd();
        } else if (TextUtils.equals("gdt", adType)) {
            showDuomobGdtSplashAd();
        } else if (TextUtils.equals("melnodex", adType)) {
            showStartAdFromConfig();
        } else {
            Logger.debug("WelcomeActivity", "not support splash ad type, 认为是百度吧，要不没有广告了");
            showDuomobBaiduSplashAd();
        }
	}

	/**
	 * 展现百度开机广告
	 */
	private void showBaiduSplashAd() {
		// Reset before each ad, so a click on an earlier ad does not keep blocking the overtime
		// exit.
		adClicked = false;
		adLayout.setVisibility(View.VISIBLE);

		Logger.debug("WelcomeActivity", "showBaiduSplashAd");
		MobclickAgent.onEvent(RingDDApp.getContext(), "baidu_splash_show");
		// Lets the dismiss and fail events report how long the ad was up, in ms, as the event
		// value.
		final long startTime = System.currentTimeMillis();
		SplashAdListener listener = new SplashAdListener() {
			@Override
			public void onAdDismissed() {
				Logger.info("WelcomeActivity", "baidu ad onAdDismissed");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdDismissed");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "BAIDU_SPLASH_AD", map);
				MobclickAgent.onEventValue(WelcomeActivity.this.getApplicationContext(), "baidu_splashad_dismiss", map, (int) (System.currentTimeMillis() - startTime));
				if (!dialogShown && !destroyed) {
					tryEnterMain();
				}
			}

			@Override
			public void onAdFailed(String reason) {
				Logger.error("WelcomeActivity", "baidu ad onAdFailed:" + reason);
				HashMap<String, String> map = new HashMap<>();
				map.put("status", "onAdFailed");
				map.put("errcode", reason);
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "BAIDU_SPLASH_AD", map);
				MobclickAgent.onEventValue(WelcomeActivity.this.getApplicationContext(), "baidu_splashad_fail", map, (int) (System.currentTimeMillis() - startTime));
				Logger.debug("WelcomeActivity", "failed time:" + (System.currentTimeMillis() - startTime));

				// 在这里启动GDT开机广告
				Message msg = handler.obtainMessage();
				// The failure goes to the handler tagged baidu, so MSG_AD_FAILED chooses the
				// native feed fallback on the main thread.
				msg.what = MSG_AD_FAILED;
				msg.obj = new SplashAdInfo("baidu", startTime);
				handler.sendMessage(msg);
			}

			@Override
			public void onAdPresent() {
				Logger.info("WelcomeActivity", "baidu ad onAdPresent");
				HashMap<String, String> map = new HashMap<>();
				map.put("status", "onAdPresent");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "BAIDU_SPLASH_AD", map);
			}

			@Override
			public void onAdClick() {
				adClicked = true;
				Logger.info("WelcomeActivity", "baidu ad onAdClick");
			}
		};

		// The SplashAd object is not kept; results arrive only through the listener.
		new SplashAd(this, adLayout, listener, "BAIDU_SPLASH_PLACE_ID", true);
	}

	/**
	 * Same flow as showBaiduSplashAd, but it uses the DuoMobAdUtils wrapper and DUOMOB_SPLASH_AD
	 * events; its failures are also tagged baidu.
	 */
	private void showDuomobBaiduSplashAd() {
		adLayout.setVisibility(View.VISIBLE);

		Logger.debug("WelcomeActivity", "showDuomobBaiduSplashAd");
		MobclickAgent.onEvent(RingDDApp.getContext(), "duomob_splash_show");
		adClicked = false;
		final long startTime = System.currentTimeMillis();
		ISplashAdListener listener = new ISplashAdListener() {
			@Override
			public void onAdDismissed() {
				Logger.info("WelcomeActivity", "baidu ad onAdDismissed");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdDismissed");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "DUOMOB_SPLASH_AD", map);
				MobclickAgent.onEventValue(WelcomeActivity.this.getApplicationContext(), "duomob_splashad_dismiss", map, (int) (System.currentTimeMillis() - startTime));
				// Dismissal goes through tryEnterMain, so if the screen is paused at that moment,
				// main opens on the next resume.
				if (!dialogShown && !destroyed) {
					tryEnterMain();
				}
			}

			@Override
			public void onAdFailed(String reason) {
				Logger.error("WelcomeActivity", "baidu ad onAdFailed:" + reason);
				HashMap<String, String> map = new HashMap<>();
				map.put("status", "onAdFailed");
				map.put("errcode", reason);
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "DUOMOB_SPLASH_AD", map);
				MobclickAgent.onEventValue(WelcomeActivity.this.getApplicationContext(), "duomob_splashad_fail", map, (int) (System.currentTimeMillis() - startTime));
				Logger.debug("WelcomeActivity", "failed time:" + (System.currentTimeMillis() - startTime));

				// 在这里启动GDT开机广告
				Message msg = handler.obtainMessage();
				msg.what = MSG_AD_FAILED;
				msg.obj = new SplashAdInfo("baidu", startTime);
				handler.sendMessage(msg);
			}

			@Override
			public void onAdPresent() {
				Logger.info("WelcomeActivity", "baidu ad onAdPresent");
				HashMap<String, String> map = new HashMap<>();
				map.put("status", "onAdPresent");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "DUOMOB_SPLASH_AD", map);
			}

			@Override
			public void onAdClick() {
				adClicked = true;
				Logger.info("WelcomeActivity", "baidu ad onAdClick");
			}
		};

		DuoMobAdUtils.Ins.BaiduIns.getSplashAd(this, adLayout, listener, "DUOMOB_BAIDU_APP_ID", "DUOMOB_BAIDU_PLACE_ID", true);
	}

	/**
	 * GDT splash through its own SDK; unlike the Baidu paths, dismissal logs no duration.
	 */
	private void showGdtSplashAd() {
		Logger.debug("WelcomeActivity", "showGDTSplashAd");
		adClicked = false;
		adLayout.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(getApplicationContext(), "gdt_splash_show");
		final long startTime = System.currentTimeMillis();

		new SplashAD(this, adLayout, "GDT_APP_ID", "GDT_SPLASH_POS_ID", new SplashADListener() {
			@Override
			public void onADPresent() {
				Logger.debug("WelcomeActivity", "gdt ad onAdPresent");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdPresent");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
			}

			@Override
			public void onADClicked() {
				adClicked = true;
				Logger.debug("WelcomeActivity", "gdt ad onADClicked");
			}

			@Override
			public void onADTick(long l) {

			}

			@Override
			public void onADDismissed() {
				Logger.debug("WelcomeActivity", "gdt ad onAdDismissed");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdDismissed");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
				if (!dialogShown && !destroyed) {
					tryEnterMain();
				}
			}

			@Override
			public void onNoAD(int errCode) {
				Logger.debug("WelcomeActivity", "gdt no ad or failed, errCode:" + errCode);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onNoAD");
				map.put("errcode", "" + errCode);
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
				// 在这里启动GDT开机广告
				Message msg = handler.obtainMessage();
				msg.what = MSG_AD_FAILED;
				// Tagged gdt; MSG_AD_FAILED treats it like a Baidu failure and may fetch the
				// native feed.
				msg.obj = new SplashAdInfo("gdt", startTime);
				handler.sendMessage(msg);
			}
		});
	}

	private void showDuomobGdtSplashAd() {
		Logger.debug("WelcomeActivity", "showDuomobGdtSplashAd");
		adClicked = false;
		adLayout.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(getApplicationContext(), "gdt_splash_show");
		final long startTime = System.currentTimeMillis();
		// The returned ad object is only logged; the listener drives the rest, and failures are
		// tagged gdt.
		Logger.debug("WelcomeActivity", "duomob gdt ad obj:" + DuoMobAdUtils.Ins.GdtIns.getSplashAd(this, adLayout, "GDT_APP_ID", "GDT_SPLASH_POS_ID", new IGdtSplashAdListener() {
			@Override
			public void onADPresent() {
				Logger.debug("WelcomeActivity", "gdt ad onAdPresent");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdPresent");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
			}

			@Override
			public void onADClicked() {
				adClicked = true;
				Logger.debug("WelcomeActivity", "gdt ad onADClicked");
			}

			@Override
			public void onADDismissed() {
				Logger.debug("WelcomeActivity", "gdt ad onAdDismissed");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onAdDismissed");
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
				if (!dialogShown && !destroyed) {
					tryEnterMain();
				}
			}

			@Override
			public void onNoAD(int errCode) {
				Logger.debug("WelcomeActivity", "gdt no ad or failed, errCode:" + errCode);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", "onNoAD");
				map.put("errcode", "" + errCode);
				MobclickAgent.onEvent(WelcomeActivity.this.getApplicationContext(), "GDT_SPLASH_AD", map);
				// 在这里启动GDT开机广告
				Message msg = handler.obtainMessage();
				msg.what = MSG_AD_FAILED;
				msg.obj = new SplashAdInfo("gdt", startTime);
				handler.sendMessage(msg);
			}

			@Override
			public void onADTick(long l) {
			}
		}));
	}

	/**
	 * 广点通原生广告位
	 */
	private void fetchGdtFeed() {
		Logger.debug("WelcomeActivity", "fetchGdtFeed");

		// From a loaded list only the first ad is used: its image fills splashImage, exposure is
		// reported against that view, and clicks are passed to the ad. An empty list shows nothing
		// and leaves the splash to the feed timeout.
		NativeAD feedAd = new NativeAD(this, "GDT_APP_ID", "GDT_NATIVE_POS_ID", new NativeAD.NativeAdListener() {
			@Override
			public void onNoAD(int errCode) {
				// No feed either, so the plain picture is shown unless the activity is gone.
				if (!destroyed) {
					showNormalSplash();
				}
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> adList) {
				if (adList.size() > 0) {
					Logger.debug("WelcomeActivity", "fetchGdtFeed feed, onNativeLoad, ad size:" + adList.size());
					final NativeADDataRef ad = adList.get(0);

					ImageLoader.getInstance().displayImage(ad.getImgUrl(), splashImage, ImageOptions.getInstance().getDisplayOptions());
					splashImage.setVisibility(View.VISIBLE);

					ad.onExposured(splashImage);
					splashImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ad.onClicked(view);
						}
					});
				} else {
					Logger.debug("WelcomeActivity", "fetchGdtFeed feed, onNativeLoad, ad size is 0");
				}
			}

			@Override
			public void onADStatusChanged(NativeADDataRef adData) {

			}

			@Override
			public void onADError(NativeADDataRef adData, int errCode) {

			}
		});
		feedAd.loadAD(1);

        // Set whatever the load result. The splash ends with whichever comes first: this timeout
        // through tryEnterMain, or the plain picture's MSG_ENTER_MAIN. startMainActivity then
        // clears the other.
        handler.sendEmptyMessageDelayed(MSG_FEED_TIMEOUT, 3000L);
	}

	private void fetchDuomobGdtFeed() {
		Logger.debug("WelcomeActivity", "fetchGdtFeed");

		// Same as fetchGdtFeed, but through the wrapper.
		IGdtNativeAd feedAd = DuoMobAdUtils.Ins.GdtIns.getNativeAd(this, "GDT_APP_ID", "GDT_NATIVE_POS_ID", new IGdtNativeAdListener() {
			@Override
			public void onNoAD(int errCode) {
				if (!destroyed) {
					showNormalSplash();
				}
			}

			@Override
			public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {

			}

			@Override
			public void onADLoaded(List<IGdtNativeAdDataRef> adList) {
				if (adList.size() > 0) {
					Logger.debug("WelcomeActivity", "fetchGdtFeed feed, onNativeLoad, ad size:" + adList.size());
					final IGdtNativeAdDataRef ad = adList.get(0);

					ImageLoader.getInstance().displayImage(ad.getImgUrl(), splashImage, ImageOptions.getInstance().getDisplayOptions());
					splashImage.setVisibility(View.VISIBLE);

					ad.onExposured(splashImage);
					splashImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ad.onClicked(view);
						}
					});
				} else {
					Logger.debug("WelcomeActivity", "fetchGdtFeed feed, onNativeLoad, ad size is 0");
				}
			}

			@Override
			public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, int i) {
			}
		});

		// If the wrapper returns no ad object, nothing loads and only the 3000 ms timeout below
		// ends the splash.
		if (feedAd != null) {
			feedAd.loadAD(1);
		}

		handler.sendEmptyMessageDelayed(MSG_FEED_TIMEOUT, 3000L);
	}

	private void showStartAdFromConfig() {
		// The self-served ad is described by the start_ad_new online config string and parsed by
		// MelnodexSplashAd.
		String configStr = OnlineConfigAgent.getInstance().getConfigParams(getApplicationContext(), "start_ad_new");
		Logger.debug("WelcomeActivity", "umeng start ad config:" + configStr);

		final MelnodexSplashAd splashAd = new MelnodexSplashAd(configStr);
		adClicked = false;
		if (splashAd.canShow()) {
			Logger.debug("WelcomeActivity", "canShowStartAd is true");
			if (isAdAppInstalled(splashAd)) { // 如果有apk类广告，并且应用已安装，那么显示缺省开机图或者替换广告
				Logger.debug("WelcomeActivity", "hit start ad, but app is installed, show normal ad!");
				// The substitute comes from online config: empty means baidu, gdt picks the GDT
				// splash, and any other value shows the plain picture.
				String substitute = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "melnodex_splash_ad_substitute");
				if (StringUtils.isEmpty(substitute)) {
					substitute = "baidu";
				}

				if ("baidu".equals(substitute)) {
					showDuomobBaiduSplashAd();
				} else if ("gdt".equals(substitute)) {
					showDuomobGdtSplashAd();
				} else {
					Logger.debug("WelcomeActivity", "show normal pic");
					showNormalSplash();
				}
			} else { // 显示铃声多多原生广告
				Logger.debug("WelcomeActivity", "show melnodex splash ad");
				showMelnodexSplashAd(splashAd);
			}
		} else { // 如果不能显示开机广告，那么就显示缺省图片
			Logger.debug("WelcomeActivity", "can not show melnodex splash, show normal pic");
			showNormalSplash();
		}
	}

	private void showMelnodexSplashAd(final MelnodexSplashAd splashAd) {
		// Shows the ad picture in splashImage and counts one DD_SPLASH_AD view before any click.
		ImageLoader.getInstance().displayImage(splashAd.getPicUrl(), splashImage, ImageOptions.getInstance().getDisplayOptions());
		splashImage.setVisibility(View.VISIBLE);

		MobclickAgent.onEvent(getApplicationContext(), "DD_SPLASH_AD");
		splashImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("WelcomeActivity", "click start ad");

				// A jump URL wins: it opens WebViewActivity from the activity field and marks the
				// ad clicked, so the overtime exit waits.
				String adUrl = splashAd.getJumpUrl();
				if (!StringUtils.isEmpty(adUrl)) {
					Logger.debug("WelcomeActivity", "start ad is jump url ad, url:" + adUrl);

					adClicked = true;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ad_type", "url");
					MobclickAgent.onEvent(getApplicationContext(), "MELNODEX_SPLASH_AD_CLICK", map);

					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url", adUrl);
					activity.startActivity(intent);
				} else {
					// Without a jump URL the ad is handled as an app ad; with no download URL
					// either, a click does nothing.
					String downloadUrl = splashAd.getDownloadUrl();
					String apkName = splashAd.getPackageName();
					Logger.debug("WelcomeActivity", "start ad is down apk ad, down url:" + downloadUrl);

					// 应用已安装时启动或展示，否则下载
					if (!StringUtils.isEmpty(downloadUrl)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("package_name", apkName);

                        // Installed app: it is launched only if splash_support_launch_app is
                        // exactly true, otherwise the click is only counted as apk_show. Not
                        // installed: the download starts in notification-bar mode.
                        if (CarrierUtils.isAppInstalled(apkName)) {
                            String isLaunch = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "splash_support_launch_app");
                            if ("true".equals(isLaunch)) {
                                CarrierUtils.launchApp(RingDDApp.getContext(), apkName);

                                map.put("ad_type", "apk_launch");
                                Logger.debug("WelcomeActivity", "start ad is apk_launch");
                            } else {
                                map.put("ad_type", "apk_show");
                                Logger.debug("WelcomeActivity", "start ad is apk_show");
                            }
                        } else {
                            Logger.debug("WelcomeActivity", "start ad is apk_down");
                            map.put("ad_type", "apk_down");
                            MobclickAgent.onEvent(getApplicationContext(), "CLICK_SPLASH_APK_DOWN");
                            DownloadManager.getInstance(getApplicationContext()).startDownload(downloadUrl,
                                    splashAd.getAppName(), DownloadManager.NotifyMode.notifybar, true);
                        }

						MobclickAgent.onEvent(getApplicationContext(), "MELNODEX_SPLASH_AD_CLICK", map);
					}
				}
			}
		});

        // Display time is the ad's show seconds in ms, with 1500 as fallback; for example, 3
        // seconds gives 3000 ms before MSG_START_AD_TIMEOUT calls tryEnterMain, unless the
        // overtime deadline comes first.
        int timeout = 1500;
        if (splashAd.canShow()) {
            timeout = splashAd.getShowSeconds() * 1000;
        }
        handler.sendEmptyMessageDelayed(MSG_START_AD_TIMEOUT, timeout);
	}

	private void startMainActivity() {
        Logger.debug("WelcomeActivity", "startMainActivity");
        // Every queued message is removed first, so pending timeouts, the config recheck or a
        // second MSG_ENTER_MAIN cannot run after leaving.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

		// Set for the rest of the process; from now on onCreate treats each launch as a return
		// from background.
		mainStarted = true;
		Intent intent = new Intent(WelcomeActivity.this,
				RingToneMelnodexActivity.class);
        // Passes on data, action and extras, so a deep link that landed on the splash reaches the
        // main screen.
        copyIntentData(intent);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing takes the splash out of the back stack, so Back from main does not return
		// here.
		finish();
	}

	/**
	 * Two calls with no onPause between them always enter main, even while paused; a single call
	 * during a pause only sets the flag, and onResume makes the second call.
	 */
	private void tryEnterMain() {
		if (resumed) {
			startMainActivity();
		} else {
			resumed = true;
		}
	}

	/**
	 * Data and action are copied as they are, even when null; extras are copied only when present.
	 */
	private void copyIntentData(Intent intent) {
		intent.setData(getIntent().getData());
		intent.setAction(getIntent().getAction());
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			intent.putExtras(extra);
		}
	}

	/**
	 * True only when the stored path is non-empty and the file still exists, so a deleted cache
	 * falls back to the plain picture.
	 */
	private boolean hasCachedSplashPic() {
		String path = PrefsUtils.getString(getApplicationContext(), "cur_splash_pic", "");
		if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
			return true;
		}

		return false;
	}

	/**
	 * VIP means logged in (status 1) with any non-zero VIP type. For example, status 1 with type 2
	 * gives true, and status 0 with type 2 gives false; both values read as 0 when unset.
	 */
	private boolean isVip() {
		int loginStatus = PrefsUtils.getInt(RingDDApp.getContext(), "user_loginStatus", 0);
		int vipType = PrefsUtils.getInt(RingDDApp.getContext(), "user_vip_type", 0);

		if (loginStatus == 1 && vipType != 0) {
			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Completes a tryEnterMain call that came while paused; the flag is then set, so the next
		// end signal enters main at once.
		if (resumed) {
			tryEnterMain();
		}
		resumed = true;

		ScreenUtil.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clears the gate, so end signals during a pause wait for the next resume.
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Drops queued timeouts so none runs against a destroyed activity; destroyed makes
			// late SDK callbacks do nothing.
			handler.removeCallbacksAndMessages(null);
		}
		destroyed = true;

		Logger.debug("WelcomeActivity", "onDestroy");
	}

	@Override
	protected void onStart() {
		Logger.debug("WelcomeActivity", "onStart");

		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger.debug("WelcomeActivity", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Logger.debug("WelcomeActivity", "onStop");
		super.onStop();
	}

	/**
	 * True only for an app ad with both download URL and package set, whose package is installed,
	 * while show_ad_if_app_is_installed is exactly true; then showStartAdFromConfig shows a
	 * substitute.
	 */
	private boolean isAdAppInstalled(MelnodexSplashAd splashAd) {
		String downUrl = splashAd.getDownloadUrl();
		String apkName = splashAd.getPackageName();
		if (!StringUtils.isEmpty(downUrl) && !StringUtils.isEmpty(apkName)) {
			if (CarrierUtils.isAppInstalled(apkName) &&
                    "true".equals(OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "show_ad_if_app_is_installed"))) {
                return true;
            }
		}
		return false;
	}

    private void showNormalSplash() {
	    // Fades the bundled picture in from 10% to full opacity over 1000 ms and hides the ad
	    // container; main opens after ENTER_MAIN_DELAY_MS.
	    AlphaAnimation alphaAn = new AlphaAnimation(0.1f, 1.0f);
        alphaAn.setDuration(1000);
        splashImage.setImageResource(R.drawable.splash8);
        splashImage.startAnimation(alphaAn);
        splashImage.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.INVISIBLE);

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, ENTER_MAIN_DELAY_MS);
    }

    /**
     * Shows the cached file cropped to fill and hides the bottom layout that the plain splash
     * keeps; it leaves after the same 2000 ms.
     */
    private void showCachedSplashPic() {
	    splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String filePath = PrefsUtils.getString(getApplicationContext(), "cur_splash_pic", "");
        splashImage.setImageDrawable(Drawable.createFromPath(filePath));
        splashImage.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, ENTER_MAIN_DELAY_MS);
    }

	/**
	 * Sent with MSG_AD_FAILED: source tells the handler which SDK failed, and startTime is when
	 * that ad was requested.
	 */
	private class SplashAdInfo {
		public long startTime;
		public String source;

		public SplashAdInfo(String source, long startTime) {
			this.startTime = startTime;
			this.source = source;
		}
	}
}
