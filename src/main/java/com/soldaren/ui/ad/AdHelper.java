package com.soldaren.ui.ad;

import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;

import common.lib.ad.api.AdLoadListener;
import common.lib.ad.api.reward.ObserverHub;

/** Asks for a screen's reward video ahead of time (the listening rooms' gifts use slot "12"). */
public class AdHelper {
	private static final String TAG = "AdHelper";

	public static void loadAd(String slot) {
		DataManager.getInstance().fetchRewardAd(new AdLoadListener<ObserverHub>() {
			@Override
			public void onFetchError() {
				Logger.d(TAG, "no reward ad for slot " + slot);
			}

			@Override
			public void onFetchFromRemote() {
			}

			@Override
			public void onAdFetched(ObserverHub ad) {
				Logger.d(TAG, "reward ad ready for slot " + slot);
			}
		});
	}
}
