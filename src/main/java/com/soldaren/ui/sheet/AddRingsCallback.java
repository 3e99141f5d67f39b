/*
 * Handles the server reply to an add-rings-to-sheet request. On resCode 0 it stores the returned
 * ring count on the sheet, refreshes the cached own-sheet entry, tells SHEET_RING_LIST observers
 * through AddRingsRefreshSuccess and logs a statistics event. A network failure, a nonzero resCode
 * or unparsable JSON notifies AddRingsRefreshFailure instead. The ordered flag suppresses all
 * toasts when true.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AddRingsCallback implements HttpUtils.HttpCallback {
	/**
	 * True suppresses toasts; RingSheetListUtil passes its silent argument here.
	 */
	final boolean ordered;
	final RingSheetInfo info;
	final List rings;
	final String from;

	AddRingsCallback(boolean silent, RingSheetInfo sheetInfo, List ringList, String where) {
		this.ordered = silent;
		this.info = sheetInfo;
		this.rings = ringList;
		this.from = where;
	}

	private void notifyAddFailed() {
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST, new AddRingsRefreshFailure(this));
	}
	
	@Override
	public void onFailure(String msg, String log) {
		if (!ordered) {
			ToastUtils.showToast("添加铃声失败");
		}
		notifyAddFailed();
	}

	@Override
	public void onSuccess(String response) {
		Logger.d("RingSheetListUtil", "addRingsToSheets: success - " + response);
		try {
			JSONObject resObj = new JSONObject(response);
			int resCode = resObj.optInt("resCode", -1);
			if (resCode == 0) {
				if (!ordered) {
					ToastUtils.showToast("成功添加到铃单");
				}
				// A missing ringCount reads as -1 and is still stored on info, but the cache
				// update and success notification happen only for a real count, so such a reply
				// notifies no observer.
				int ringCount = resObj.optInt("ringCount", -1);
				info.setRingCount(ringCount);
				if (ringCount != -1) {
					DataManager.getSheetData().updateMine(info);

					ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST, new AddRingsRefreshSuccess(this));
				}
				if (rings.isEmpty()) {
					return;
				}
				RingData firstRing = (RingData) rings.get(0);
				List<String> ridList = new ArrayList<>();
				for (Object rd : rings) {
					RingData ring = (RingData) rd;
					ridList.add(ring.rid);
				}
				// Falls back to the first rid if encoding fails. ridList.toString() gives the
				// bracketed list form: rids 11 and 22 become "[11, 22]", encoded as
				// %5B11%2C+22%5D.
				String encodedRids = firstRing.rid;
				try {
					encodedRids = URLEncoder.encode(ridList.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String extra = "&rids=" + encodedRids + "&sheetId=" + info.getSheetId() + "&from=" + from;
				StatisticsHelper.logRingAction(firstRing.rid, 24, extra);

				return;
			}
			notifyAddFailed();
			if (!ordered) {
				ToastUtils.showToast(resObj.optString("resMsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyAddFailed();
			if (!ordered) {
				ToastUtils.showToast("添加铃声失败");
			}
		}
	}
}
