/*
 * Handles the server reply to a remove-rings request. On resCode 0 with a ringCount present, it
 * stores the count, updates the cached own-sheet entry and notifies SHEET_RING_LIST observers
 * through RemoveRingRefresh.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.HttpUtils;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RemoveRingCallback implements HttpUtils.HttpCallback {
	final RingSheetInfo info;
	final List rings;

	RemoveRingCallback(RingSheetInfo sheetInfo, List ringList) {
		this.info = sheetInfo;
		this.rings = ringList;
	}

	@Override
	public void onSuccess(String response) {
		Logger.d("RingSheetListUtil", "removeRingFromSheet: success - " + response);
		try {
			JSONObject resObj = new JSONObject(response);
			int resCode = resObj.optInt("resCode", -1);
			if (resCode == 0) {
				// Without ringCount the -1 is still stored, but nothing is cached or notified; a
				// network failure, a nonzero resCode and bad JSON also notify no one.
				int ringCount = resObj.optInt("ringCount", -1);
				info.setRingCount(ringCount);
				if (ringCount != -1) {
					DataManager.getSheetData().updateMine(info);

					ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST, new RemoveRingRefresh(this));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String msg, String log) {
	}
}
