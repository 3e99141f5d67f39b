/*
 * Saves edits to a sheet in one blocking pass. It uploads a local cover, and optionally a local
 * room image, to cloud storage. It then posts the title, description, tags and image URLs with a
 * synchronous request. On resCode 0 it copies the edits into the RingSheetInfo and posts
 * SaveSheetSuccessRunnable to the main handler; any other outcome posts an error to the callback
 * there instead. RingSheetListUtil starts it through AsyncExecutor.
 */
package com.soldaren.ui.sheet;

import android.text.TextUtils;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SaveSheetInfoTask implements Runnable {
	/**
	 * Path from the editor; only a local path triggers an upload, and anything else sends an empty
	 * sheetImg.
	 */
	final String coverPath;
	final String roomImgPath;
	final String desc;
	final List tags;
	final RingSheetInfo info;
	final String title;
	final RingSheetListUtil.SheetEditCallback callback;

	SaveSheetInfoTask(String coverPath, String roomImgPath, String desc, List tags, RingSheetInfo info, String title, RingSheetListUtil.SheetEditCallback callback) {
		this.coverPath = coverPath;
		this.roomImgPath = roomImgPath;
		this.desc = desc;
		this.tags = tags;
		this.info = info;
		this.title = title;
		this.callback = callback;
	}

	@Override
	public void run() {
		String bkgUrl = "";
		// A new cover is a local file and is uploaded first. A skipped or failed upload leaves
		// bkgUrl empty.
		if (StringUtils.isLocalPath(coverPath)) {
			if (CloudStorageUtils.upload(coverPath, FileUtils.getFileName(coverPath), CloudStorageUtils.CloudFileType.sheetCover)) {
				bkgUrl = CloudStorageUtils.getUrl(FileUtils.getFileName(coverPath), CloudStorageUtils.CloudFileType.sheetCover);
				Logger.d("RingSheetListUtil", "上传bkg成功， url:" + bkgUrl);
			} else {
				Logger.d("RingSheetListUtil", "上传bkg失败");
			}
		}

		JSONObject postBody = new JSONObject();
		// tmpBkg and tmpDesc turn null or empty into "", so the request and the saved description
		// never carry null.
		String tmpBkg = (TextUtils.isEmpty(bkgUrl) ? "" : bkgUrl);
		String tmpDesc = (TextUtils.isEmpty(desc) ? "" : desc);
		try {
			JSONArray tagList = new JSONArray();
			for (Object tag : tags) {
				tagList.put(tag);
			}
			postBody.put("uid", DataManager.getInstance().getUid())
					.put("sheetId", info.getSheetId())
					.put("title", title)
					.put("desc", tmpDesc)
					.put("tags", tagList)
					.put("sheetImg", tmpBkg);
			// A new room background goes up the same way; the server applies it after its review.
			if (StringUtils.isLocalPath(roomImgPath) && CloudStorageUtils.upload(roomImgPath,
					FileUtils.getFileName(roomImgPath), CloudStorageUtils.CloudFileType.sheetCover)) {
				// roomImg is added only after a successful upload; otherwise the key is left out
				// of the request.
				postBody.put("roomImg", CloudStorageUtils.getUrl(FileUtils.getFileName(roomImgPath), CloudStorageUtils.CloudFileType.sheetCover));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.d("RingSheetListUtil", "saveEditedSheetInfo: request body = " + postBody.toString());

		String res = HttpUtils.request("editRingSheetInfo", "", postBody, true);

		Logger.d("RingSheetListUtil", "saveEditedSheetInfo: response = " + res);
		try {
			JSONObject obj = new JSONObject(res);
			int resCode = obj.optInt("resCode", -1);
			if (resCode == 0) {
				info.setSheetTitle(title);
				info.setSheetDesc(tmpDesc);
				info.setTags(tags);
				// The cover is replaced only when a new URL was obtained, so a skipped or failed
				// upload keeps the old cover locally.
				if (!TextUtils.isEmpty(tmpBkg)) {
					info.setCoverImg(tmpBkg);
				}
				// 到主线程更新
				RingDDApp.getMainHandler().post(new SaveSheetSuccessRunnable(this));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached for a nonzero resCode or an unparsable reply; the sheet's fields were not
		// touched.
		RingDDApp.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError("铃单信息保存失败");
				}
			}
		});
	}
}
