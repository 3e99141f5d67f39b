/*
 * Handles the on-demand reward-ad fetch started from the reward dialog. The progress dialog shows
 * while the ad loads from remote and is cancelled when the fetch fails or the ad arrives.
 */
package com.soldaren.util;

import android.app.ProgressDialog;

import common.lib.ad.api.AdLoadListener;
import common.lib.ad.api.reward.ObserverHub;
import com.soldaren.ringtone.kernel.Logger;

class AdFetchCallback implements AdLoadListener<ObserverHub> {
	final RewardAdDialogListener owner;
	final ProgressDialog dialog;

	AdFetchCallback(RewardAdDialogListener owner, ProgressDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onFetchError() {
		Logger.d("DownloadRewardManager", "fetch reward ad error");
		dialog.cancel();
	}

	@Override
	public void onFetchFromRemote() {
		Logger.d("DownloadRewardManager", "fetch reward ad from remote");
		dialog.show();
	}

	@Override
	public void onAdFetched(ObserverHub unifiedVideoADDataResult) {
		Logger.d("DownloadRewardManager", "onAdFetched");
		// The ad is stored before showRewardAd is called, because showRewardAd does nothing while
		// the manager's rewardAd is null.
		owner.manager.rewardAd = unifiedVideoADDataResult;
		dialog.cancel();
		owner.manager.showRewardAd(owner.activity);
	}
}
