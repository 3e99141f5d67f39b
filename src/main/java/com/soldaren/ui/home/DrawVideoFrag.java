/*
 * Hosts a short-video feed from one of two SDKs, chosen from server config in onCreateView, with
 * dy as the default and ks as the alternative. loadData runs at most once, on the first call while
 * the tab is visible. On the dy path, SDK init completes asynchronously and the callback builds a
 * draw or grid widget, chosen by "small_videody_style", and swaps its fragment into
 * draw_style1_frame. On the ks path, the SDK is initialized and a content page is loaded at once.
 * Hidden, pause, resume and visibility changes are forwarded to the dy widget's fragment, and
 * video plays are reported through HttpUtils.
 */
package com.soldaren.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPGridListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.LazyFragment;
import com.soldaren.util.AdSdkManager;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;

import java.util.Map;

/**
 * 小视频 fragment
 */

public class DrawVideoFrag extends LazyFragment {
	private static final String TAG = "DrawVideoFrag";
	/**
	 * Set only on the dy path inside the SDK init callback, so it stays null for ks and until init
	 * completes; every forwarding method checks it for null.
	 */
	private IDPWidget dpWidget;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * The SDK fragment currently placed in draw_style1_frame, from either source.
	 */
	private Fragment currentFragment;
	/**
	 * Set once the first visible loadData has started a load, so later calls return early.
	 */
	private boolean loaded;

	private enum VideoSource {
		dy,
		ks,
	}

	/**
	 * Defaults to dy; onCreateView overwrites it only for the config values "dy" or "ks", so any
	 * other value keeps the current one.
	 */
	private VideoSource videoSource = VideoSource.dy;

	private static void logDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	static void logEvent(String event) {
		logDebug(event);
	}

	private void initDouyinDrawAd() {
		String drawCodeId = ServerConfig.getInstance().getConfig("tt_ad2_small_video_id");
		Logger.debug("dpsdk", "init douyin ad, 广告位：" + drawCodeId);
		dpWidget = AdSdkManager.getInstance().createDrawWidget(DPWidgetDrawParams.obtain()
				.adCodeId(drawCodeId)
				.hideClose(true, null)
				.listener(new IDPDrawListener() {
					@Override
					public void onDPVideoOver(Map<String, Object> map) {
						logEvent("onDPVideoOver");
					}

					@Override
					public void onDPVideoPlay(Map<String, Object> map) {
						logEvent(map.toString());
						logEvent("onDPVideoPlay");
						// group_id is used only when the SDK passes it as a Long; a missing key or
						// another type leaves 0, so the report then carries
						// "&group_id=0&video_type=dy".
						long groupId = 0;
						if (map.containsKey("group_id")) {
							Object object = map.get("group_id");
							if (object instanceof Long) {
								groupId = (long) object;
							}
						}
						HttpUtils.reportEvent("play_draw_video", "success", "&group_id=" + groupId
								+ "&video_type=dy");
					}

					@Override
					public void onDPPageChange(int position) {
						logEvent("onDPPageChange: " + position);
					}

					@Override
					public void onDPClose() {
						logEvent("onDPClose");
					}

					@Override
					public void onDPRefreshFinish() {
						Logger.debug(TAG, "onDPRefreshFinish");
						// Stops the spinner shown while a refresh was running.
						swipeLayout.setRefreshing(false);
					}
				}));
	}

	// 抖音网格视频广告位
	private void initDouyinGridAd() {
		// Reads the same config key as the draw widget for its ad code.
		String mGridCodeId = ServerConfig.getInstance().getConfig("tt_ad2_small_video_id");
		Logger.debug("dpsdk", "init douyin ad, 广告位：" + mGridCodeId);
		dpWidget = AdSdkManager.getInstance().createGridWidget(DPWidgetGridParams.obtain()
				.adDrawCodeId(mGridCodeId)
				.listener(new IDPGridListener() {
					@Override
					public void onDPGridItemClick(Map<String, Object> map) {
						logEvent("onDPGridItemClick");
					}

					@Override
					public void onDPRefreshFinish() {
						Logger.debug(TAG, "onDPRefreshFinish");
						swipeLayout.setRefreshing(false);
					}
				}));
	}

	/**
	 * 抖音sdk初始化完成后，显示界面
	 */
	private void showDouyinContent() {
		String videoStyle = ServerConfig.getInstance().getConfig("small_videody_style");
		// The comparison ignores case, so "Grid" or "GRID" also pick the grid widget; any other
		// value picks the draw widget.
		if (videoStyle.equalsIgnoreCase("grid")) {
			// 网格模式
			initDouyinGridAd();
		} else {
			// 沉浸滑动
			initDouyinDrawAd();
		}

		// Runs from the SDK init callback, possibly after this fragment has left its activity;
		// with no activity, nothing is committed.
		FragmentManager fragmentManager = getActivity() != null ? getActivity().getSupportFragmentManager() : null;
		if (fragmentManager != null) {
			currentFragment = dpWidget.getFragment();
			// The widget fragment goes into the activity's fragment manager under the tag
			// "tt_draw_frag"; commitAllowingStateLoss keeps the commit from throwing if the
			// activity state was already saved.
			fragmentManager.beginTransaction()
					.replace(R.id.draw_style1_frame, currentFragment, "tt_draw_frag")
					.commitAllowingStateLoss();
		}
		if (currentFragment != null) {
			// Marks the fragment as visible to the user once it has been placed.
			currentFragment.setUserVisibleHint(true);
		}
	}

	private void initDouyinSdk(DPSdkConfig.InitListener listener) {
		prepareDouyinSdk();
		Logger.debug("dpsdk", "init dy sdk");
		// The listener's onInitComplete later calls showDouyinContent; nothing is displayed before
		// then.
		AdSdkManager.getInstance().init(RingDDApp.getRxContext(), listener);
	}

	private void initKuaishouSdk() {
		// Any init exception is printed and swallowed, so loadKuaishouContent still runs.
		try {
			KsAdSDK.init(RingDDApp.getRxContext(), new SdkConfig.Builder()
					.appId("KS_APP_ID")
					.appName("Demo App")
					.showNotification(true)
					.debug(false)
					.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadKuaishouContent() {
		KsScene scene = new KsScene.Builder(5203000002L).build();
		KsContentPage page = KsAdSDK.getLoadManager().loadContentPage(scene);
		// When no page is returned, nothing is added to the frame and currentFragment keeps its
		// previous value.
		if (page != null) {
			page.setVideoListener(new KsContentPage.VideoListener() {
				@Override
				public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
					Logger.debug(TAG, "ks video, play start，" + " content id:" + contentItem.id);
					// Reports each play start with the item id, tagged as ks.
					HttpUtils.reportEvent("play_draw_video", "success", "&video_id=" + contentItem.id +
							"&video_type=ks");
				}

				@Override
				public void onVideoPlayError(KsContentPage.ContentItem contentItem, int i, int i1) {

				}

				@Override
				public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {

				}

				@Override
				public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {

				}

				@Override
				public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
					Logger.debug(TAG, "ks video, play completed，" + " content id:" + contentItem.id);
				}
			});
			currentFragment = page.getFragment();
			if (getActivity() != null) {
				// Unlike the dy path, no tag is given and no visibility hint is set.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.draw_style1_frame, currentFragment)
						.commitAllowingStateLoss();
			}

		}
	}

	private void prepareDouyinSdk() {
		// Only obtains the manager singleton; the returned instance is not kept.
		AdSdkManager.getInstance();
	}

	@Override
	protected void loadData() {
		// visibleToUser comes from LazyFragment; loading waits until the tab is actually shown.
		if (!visibleToUser || loaded) {
			return;
		}
		Logger.debug(TAG, "lazyLoad in");
		if (videoSource == VideoSource.dy) {
			// 抖音内容
			initDouyinSdk(new DPSdkConfig.InitListener() {
				@Override
				public void onInitComplete(boolean b) {
					// Called whatever flag the callback passes, so content is requested even when
					// b is false.
					showDouyinContent();
				}
			});
		} else {
			// 快手内容
			initKuaishouSdk();
			loadKuaishouContent();
		}
		// Set straight after the load starts and before the dy init callback arrives, so a repeat
		// call while init is pending also returns early.
		loaded = true;
	}

	@Override
	protected void onInvisible() {
		Logger.debug(TAG, "onInvisible");
		super.onInvisible();
		// The page name must match the one passed to onPageStart in lazyLoad so the analytics
		// start and end pair up.
		MobclickAgent.onPageEnd("DrawVideoFrag");
	}

	@Override
	protected void lazyLoad() {
		Logger.debug(TAG, "onVisible");
		super.lazyLoad();

		// Pauses audio from the player service, when one exists, as the video tab becomes visible.
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			ps.pause();
		}

		MobclickAgent.onPageStart("DrawVideoFrag");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		String videoType = ServerConfig.getInstance().getConfig("small_video_type");
		if (videoType.equals("dy")) {
			videoSource = VideoSource.dy;
		} else if (videoType.equals("ks")) {
			videoSource = VideoSource.ks;
		}

		View frameView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tt_draw_video,
				container, false);

		swipeLayout = frameView.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// Disabled so a pull gesture does not start a refresh; refresh() can still be called
		// directly, and onDPRefreshFinish then clears the spinner.
		swipeLayout.setEnabled(false);
		return frameView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the dy widget's fragment receives forwarded calls; a ks page fragment gets none of
		// these from here.
		if (dpWidget != null && dpWidget.getFragment() != null) {
			dpWidget.getFragment().onHiddenChanged(hidden);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause");
		if (dpWidget != null && dpWidget.getFragment() != null) {
			dpWidget.getFragment().onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume");
		if (dpWidget != null && dpWidget.getFragment() != null) {
			dpWidget.getFragment().onResume();
		}
	}

	public void refresh() {
		if (dpWidget != null) {
			dpWidget.refresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// May run before loadData; the null check skips forwarding until the widget exists.
		if (dpWidget != null && dpWidget.getFragment() != null) {
			dpWidget.getFragment().setUserVisibleHint(isVisibleToUser);
		}
	}
}
