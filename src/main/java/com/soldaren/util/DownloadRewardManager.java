/*
 * Holds back downloads behind a rewarded video once the day's download count, kept in preferences,
 * reaches a server-set limit. checkRewardBeforeDownload either lets a download pass or opens the
 * reward dialog, and countDownload adds one to the count. An ad is prefetched when the count is
 * one short of the limit, and the next ad is fetched as soon as one is shown. A verified reward or
 * a video error sets the count back so that skipCount more downloads pass.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.RewardAdDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import common.lib.ad.api.AdLoadListener;
import common.lib.ad.api.reward.ObserverHub;
import common.lib.ad.api.reward.RewardVideoListener;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.Date;

public class DownloadRewardManager {

	/**
	 * Class initialisation of this holder runs on the first getInstance call, so the single
	 * instance is created lazily and only once.
	 */
	private static class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		private static DownloadRewardManager instance = new DownloadRewardManager();
	}

	public static DownloadRewardManager getInstance() {
		return InstanceHolder.instance;
	}

	private final String logTag = "DownloadRewardManager";

	private final String rewardDayKey = "download_reward_day";
	private final String dailyDownCountKey = "download_reward_daily_down_count";

	private Context context = RingDDApp.getContext();
	private boolean countedDown = false;    // 在尝试显示广告之前，是否记录了一次下载

	/**
	 * The cached ad that is ready to show, or null while none is loaded or a fetch is running.
	 * AdFetchCallback and RewardAdDialogListener also read and write it.
	 */
	ObserverHub rewardAd;



	/**
	 * 定义每天有效免费下载总次数
	 */
	private final int dailyLimit = ServerConfig.getInstance().getInt("reward_ad_down_initial", 20);
	/**
	 * 每次奖励之后需要跳过多少次奖励
	 */
	private final int skipCount = ServerConfig.getInstance().getInt("reward_ad_down_skip", 5);

	private DownloadRewardManager() {

	}

	/**
	 * A stored value of 0 means no day was saved yet. Every count read goes through here, so the
	 * count on a new day starts from zero.
	 */
	private void resetDailyCountIfNewDay() {
		long old = PrefsUtils.getLong(context, rewardDayKey, 0L);
		long current = System.currentTimeMillis();
		if (old == 0 || !CommonUtils.isSameDay(new Date(current), new Date(old))) {
			PrefsUtils.putLong(context, rewardDayKey, current);
			resetDailyDownCount();
		}
	}

	private int getDailyDownCount() {
		resetDailyCountIfNewDay();
		return PrefsUtils.getInt(context, dailyDownCountKey, 0);
	}

	/**
	 * Does nothing when no ad is cached or the activity is finishing. The listener is attached
	 * before the ad is shown, and fetchRewardAd then clears rewardAd and loads the next ad.
	 */
	final void showRewardAd(@NonNull final Activity activity) {
		if (rewardAd != null && !activity.isFinishing()) {
			RewardVideoListener listener = new RewardVideoListener() {
				@Override
				public void onAdClose() {
					Logger.d(logTag, "onAdClose");
					MobclickAgent.onEvent(activity, "down_reward_ad_close");
				}

				@Override
				public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
					Logger.d(logTag, "onRewardVerify : , rewardVerify - " + rewardVerify
							+ ", rewardAmount - " + rewardAmount + ", rewardName - " + rewardName);

					if (rewardVerify) {
						MobclickAgent.onEvent(activity, "down_reward_ad_verify");
						grantFreeDownloads();
						ToastUtils.show("恭喜您已经获取" + skipCount + "次下载机会。");
					}
				}

				@Override
				public void onVideoError() {
					MobclickAgent.onEvent(activity, "down_reward_video_error");
					grantFreeDownloads();
					ToastUtils.show("恭喜您已经获取" + skipCount + "次下载机会。");
				}
			};
			rewardAd.setRewardAdListener(listener);
			rewardAd.showRewardVideoAd(activity);
			MobclickAgent.onEvent(activity, "down_reward_ad_show");
			Logger.d(logTag, "展示了一次激励，预取一条新广告");
			fetchRewardAd();
		}
	}

	/**
	 * rewardAd is cleared first, so it stays null until onAdFetched arrives, and it is still null
	 * after a fetch error.
	 */
	private void fetchRewardAd() {
		rewardAd = null;
		AdLoadListener<ObserverHub> callback = new AdLoadListener<ObserverHub>() {
			@Override
			public void onFetchError() {
				Logger.d(logTag, "fetch reward ad error");
			}

			@Override
			public void onFetchFromRemote() {
				Logger.d(logTag, "fetch reward ad from remote");
			}

			@Override
			public void onAdFetched(ObserverHub ad) {
				Logger.d(logTag, "onAdFetched");
				rewardAd = ad;
			}
		};
		DataManager.getInstance().fetchRewardAd(callback);
	}

	/**
	 * With dailyLimit 20, a fetch starts once the count reaches 19, so an ad can be ready by the
	 * time the count hits 20 and the dialog opens.
	 */
	private void preloadAdIfNeeded() {
		int dayDownCount = getDailyDownCount();
		Logger.d(logTag, "preloadAd : current daily down count - " + dayDownCount + ",daily limit:" + dailyLimit);

		// 预加载的条件是，dayDownCount + 1 >= dailyLimit
		if (dayDownCount >= (dailyLimit - 1)) {
			if (rewardAd == null) {
				Logger.d(logTag, "只剩下不足1次免费下载机会,准备预加载广告");
				fetchRewardAd();
			}
		}
	}

	private void resetDailyDownCount() {
		PrefsUtils.putInt(context, dailyDownCountKey, 0);
	}

	private void addDailyDownCount(int count) {
		int num = getDailyDownCount() + count;
		Logger.d(logTag, "addDailyDownCount : " + num);
		PrefsUtils.putInt(context, dailyDownCountKey, num);
	}

	/**
	 * The count is skipped only when countedDown is true, and the flag is cleared on every call.
	 */
	public void countDownload() {
		if (!countedDown) {
			addDailyDownCount(1);
		}
		countedDown = false;
	}

	/**
	 * Overwrites the count rather than subtracting from it. With the defaults 20 and 5 the count
	 * becomes 15, so downloads at counts 15 to 19 pass before the dialog returns.
	 */
	public void grantFreeDownloads() {
		PrefsUtils.putInt(context, dailyDownCountKey, dailyLimit - skipCount);
	}

	/**
	 * Returns true when the count is at or over dailyLimit, even if a finishing activity gets no
	 * dialog. Returns false when reward ads are disabled or the count is below the limit. The
	 * preload runs before the limit check.
	 */
	public boolean checkRewardBeforeDownload(@NonNull final Activity activity) {
		if (!AdConfig.isRewardAdEnabled()) {
			return false;
		}

		countedDown = false;

		int dailyCount = getDailyDownCount();

		preloadAdIfNeeded();

		if (dailyCount >= dailyLimit) {
			Logger.d(logTag, "show reward ad : down count : " + dailyCount);

			if (!activity.isFinishing()) {
				RewardAdDialogListener dialogListener = new RewardAdDialogListener(this, activity);
				RewardAdDialog dialog = new RewardAdDialog(activity, skipCount, dialogListener);
				dialog.show();
			}

			return true;
		}
		return false;
	}
}
