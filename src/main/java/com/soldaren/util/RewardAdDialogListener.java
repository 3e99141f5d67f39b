package com.soldaren.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.soldaren.ui.utils.RewardAdDialog;
import com.soldaren.core.data.DataManager;

/**
 * Reacts to confirmation in the reward dialog. A cached ad is shown at once; otherwise a
 * non-cancelable progress dialog is built and an on-demand fetch starts, and AdFetchCallback shows
 * and dismisses that dialog.
 */
class RewardAdDialogListener implements RewardAdDialog.RewardDialogListener {
	final DownloadRewardManager manager;
	final Activity activity;

	RewardAdDialogListener(DownloadRewardManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		if (manager.rewardAd != null) {
			manager.showRewardAd(activity);
		} else {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			DataManager.getInstance().fetchRewardAd(new AdFetchCallback(this, dialog));
		}
	}
}
