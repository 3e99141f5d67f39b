/*
 * Static entry points for ring-sheet operations: adding and removing rings, favoriting, deleting,
 * admin hiding, editing, and loading sheet lists and details. Each one builds a JSON body or query
 * string and sends it through HttpUtils. The reply is handled in an anonymous callback or in this
 * package's callback classes. Results then go to the caller's callback, to DataManager's sheet
 * data or to ObserverManager listeners. Sheet lists are cached per type and user in files named by
 * getCacheFileName. A file is written after a successful network load and read back while it is
 * under five minutes old.
 */
package com.soldaren.ui.sheet;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import core.lib.app.listener.SheetHideListener;
import core.lib.app.listener.SheetListListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingSheetListUtil {
	private static final String TAG = "RingSheetListUtil";
	private final static String CACHE_KEY_PREFIX = "ring_sheet_list_";
	private RingSheetListUtil(){

	}

	public interface SheetOperationCallback{
		void onSuccess(@NonNull RingSheetInfo sheetInfo);
		void onError(String msg);
	}

	/**
	 * Receives lists from the list loaders; a single-type load fills only the list it fetched,
	 * leaving the other list of SheetListContent unset.
	 */
	public interface SheetListCallback{
		void onSuccess(@NonNull SheetListContent list);
		void onError(String msg);
	}

	public interface SheetEditCallback {
		void onSuccess(@NonNull RingSheetInfo sheetInfo);
		void onError(String msg);
	}

	/**
	 * Receives the parsed detail from requestRingSheetDetail, or an error message when the request
	 * fails or parsing returns null.
	 */
	public interface SheetDetailCallback {
		void onSuccess(@NonNull RingSheetDetail detail);

		void onError(String msg);
	}

	/**
	 * Non-silent add: toasts are shown and the server is sent order 0.
	 */
	public static void addRingsToSheet(final List<RingData> rings, final RingSheetInfo sheetInfo, final String where) {
		addRingsToSheetOrdered(rings, sheetInfo, where, false);
	}

	/**
	 * Posts the rings' ids to the sheet; AddRingsCallback handles the reply and keeps the full
	 * rings list for observers and statistics. A null or empty list or a null sheet returns
	 * without a request or any notification.
	 */
	public static void addRingsToSheetOrdered(final List<RingData> rings, final RingSheetInfo sheetInfo,
											  final String where,
											  boolean silent) {
		if (null == rings || rings.isEmpty() || null == sheetInfo) {
			return;
		}

		JSONObject postBody = new JSONObject();
		try {
			postBody.put("uid", DataManager.getInstance().getUid());
			JSONArray ridList = new JSONArray();
			for (RingData ring : rings) {
				// Rings with an empty rid are left out of the body but are still passed to
				// AddRingsCallback. Every other rid must parse as a long; a non-numeric one makes
				// Long.parseLong throw NumberFormatException, which this catch does not handle.
				if (!TextUtils.isEmpty(ring.rid)) {
					ridList.put(Long.parseLong(ring.rid));
				}
			}
			postBody.put("rids", ridList);
			// silent sets order to 1 here and, as AddRingsCallback's ordered flag, also suppresses
			// its toasts.
			postBody.put("order", silent ? 1 : 0);
			postBody.put("sheetId", sheetInfo.getSheetId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "addRingsToSheets: post body " + postBody.toString());
		HttpUtils.postAsync("ringSheetAddRing", "", postBody, new AddRingsCallback(silent, sheetInfo, rings, where), true);
	}

	/**
	 * Favorites a sheet for the current user. On resCode 0 the sheet's favorite count goes up by
	 * one locally, the sheet is added to DataManager's favorites and a statistics event is sent;
	 * any failure notifies MY_RING_SHEET_LIST observers instead.
	 */
	public static void addFavoriteSheet(@NonNull final RingSheetInfo item, final String where) {
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("uid", DataManager.getInstance().getUid());
			postBody.put("sheetId", item.getSheetId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "addUserFavoriteSheet: request body = " + postBody);
		HttpUtils.postAsync("favRingSheet", "", postBody, new HttpUtils.HttpCallback() {
			private void notifyFavoriteFailed() {
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
					@Override
					public void notifyObserver() {
						// A null sheet list under the favorite type is how failure reaches
						// SheetListListener; success sends no notification from this method.
						observer.onSheetsAdded("favorite", null);
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "addUserFavoriteSheet: response = " + response);
				try {
					JSONObject resObj = new JSONObject(response);
					int resCode = resObj.optInt("resCode", -1);
					// A nonzero resCode and unparsable JSON both fall through to
					// notifyFavoriteFailed below.
					if (resCode == 0) {
						item.setFavCount(item.getFavCount() + 1);
						DataManager.getSheetData().addFavorite(item);
						StatisticsHelper.reportSheetFavorite(item.getSheetId(), where, "");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyFavoriteFailed();
			}

			@Override
			public void onFailure(String msg, String log) {
				notifyFavoriteFailed();
			}
		}, true);
	}

	/**
	 * Hides a sheet through a GET request with the sheet id as a query parameter. Both outcomes
	 * show a toast and notify ADMIN_HIDE_SHEET observers with the result flag.
	 */
	public static void adminHideSheet(@NonNull final RingSheetInfo sheetInfo) {
		String action = "hideringsheet";
		String param = "&sheetId=" + sheetInfo.getSheetId();
		HttpUtils.get(action, param, new HttpUtils.HttpCallback() {
			private void notifyHideFailed() {
				ToastUtils.showToast("屏蔽失败");
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, new ObserverManager.Callback<SheetHideListener>() {
					@Override
					public void notifyObserver() {
						observer.onSheetHideChanged(false, sheetInfo);
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "adminHideSheet success: " + response);
				// Only a body that is exactly the text success counts; a JSON reply or any other
				// text takes the failure path.
				if ("success".equals(response)) {
					ToastUtils.showToast("屏蔽成功");
					ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, new ObserverManager.Callback<SheetHideListener>() {
						@Override
						public void notifyObserver() {
							observer.onSheetHideChanged(true, sheetInfo);
						}
					});
				} else {
					notifyHideFailed();
				}
			}

			@Override
			public void onFailure(String msg, String log) {
				Logger.d(TAG, "adminHideSheet fail: " + log);
				notifyHideFailed();
			}
		});
	}

	/**
	 * Deletes the given sheets of one type for the current user; an empty list sends nothing. On
	 * resCode 0, DataManager's mine or favorite data drops the sheets, and any other sheetType
	 * changes nothing locally.
	 */
	public static void deleteRingSheets(final String sheetType, @NonNull final List<RingSheetInfo> sheets) {
		if (sheets.isEmpty()) {
			return;
		}
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("uid", DataManager.getInstance().getUid());
			postBody.put("sheetType", sheetType);
			JSONArray infoList = new JSONArray();
			for (RingSheetInfo info : sheets) {
				infoList.put(info.getSheetId());
			}
			postBody.put("sheetIds", infoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "deleteRingSheets: request body - " + postBody);
		HttpUtils.postAsync("deleteRingSheets", "", postBody, new HttpUtils.HttpCallback() {
			private void notifyDeleteFailed() {
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
					@Override
					public void notifyObserver() {
						// Failure is signalled by a null removed list for the sheetType.
						observer.onSheetsRemoved(sheetType, null);
					}
				});
			}

			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "deleteRingSheets: success - " + response);
				try {
					JSONObject resObj = new JSONObject(response);
					int resCode = resObj.optInt("resCode", -1);
					if (resCode == 0) {
						if ("mine".equals(sheetType)) {
							DataManager.getSheetData().removeMines(sheets);
						} else if ("favorite".equals(sheetType)) {
							DataManager.getSheetData().removeFavorites(sheets);
						}
					} else {
						notifyDeleteFailed();
						// The server's resMsg is shown after observers have been told of the
						// failure.
						ToastUtils.showToast(resObj.optString("resMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notifyDeleteFailed();
				}
			}

			@Override
			public void onFailure(String msg, String log) {
				notifyDeleteFailed();
			}
		}, true);
	}

	/**
	 * Loads a user's created and favorited lists in one request with sheetType all. The cache is
	 * consulted only when useCache is true and readCacheFirst is false, and it is used only if
	 * both lists are fresh and non-empty. Otherwise the network result is delivered and, with
	 * useCache, written back to both cache files.
	 */
	public static void getRingSheetList(String userId, boolean useCache, final boolean readCacheFirst, final SheetListCallback callback) {

		List<RingSheetInfo> createList;
		List<RingSheetInfo> favoriteList;

		if (useCache && !readCacheFirst) {
			String mineCacheFileName = getCacheFileName("mine", userId);
			SheetListCache mineCache = new SheetListCache();
			mineCache.setFilePath(mineCacheFileName);

			Date date = mineCache.getCacheTime();
			// Fresh means written less than 5 * 60 * 1000 = 300000 ms ago: a cache saved 4 minutes
			// ago is read, while one saved 6 minutes ago, or one with no time, is ignored.
			if (date != null && (System.currentTimeMillis() - date.getTime() < 5 * 60 * 1000)) {
				createList = mineCache.readCache();
			} else {
				createList = null;
			}

			String favCacheFileName = getCacheFileName("favorite", userId);
			SheetListCache favCache = new SheetListCache();
			favCache.setFilePath(favCacheFileName);
			date = favCache.getCacheTime();
			if (date != null && (System.currentTimeMillis() - date.getTime() < 5 * 60 * 1000)) {
				favoriteList = favCache.readCache();
			} else {
				favoriteList = null;
			}

			// One stale or empty list is enough to skip the cache and reload both lists from the
			// network.
			if (createList != null && !createList.isEmpty() && favoriteList != null && !favoriteList.isEmpty()) {
				SheetListContent content = new SheetListContent();
				content.setCreateList(createList);
				content.setFavoriteList(favoriteList);

				if (callback != null) {
					callback.onSuccess(content);
				}
				return;
			}
		}

		JSONObject postBody = new JSONObject();
		try {
			postBody.put("uid", userId);
			postBody.put("sheetType", "all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "getRingSheetList: request body = " + postBody.toString());
		HttpUtils.postAsync("getRingSheetList", "", postBody, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "onSuccess: " + response);
				try {
					JSONObject resObj = new JSONObject(response);
					int resCode = resObj.optInt("resCode", -1);
					if (resCode == 0) {
						// Both lists are parsed from the reply, and the callback gets them before
						// they are written to the cache files.
						ArrayList<RingSheetInfo> createList = UserDataParser.parseSheetList(resObj.optJSONArray("createList"));
						ArrayList<RingSheetInfo> favoriteList = UserDataParser.parseSheetList(resObj.optJSONArray("favoriteList"));
						SheetListContent content = new SheetListContent();
						content.setCreateList(createList);
						content.setFavoriteList(favoriteList);
						if (callback != null) {
							callback.onSuccess(content);
						}
						if (useCache) {
							cacheRingSheetList("mine", userId, createList);
							cacheRingSheetList("favorite", userId, favoriteList);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for a nonzero resCode or an unparsable reply, giving the same message as
				// a network failure.
				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

			@Override
			public void onFailure(String msg, String log) {
				Logger.d(TAG,"onFailure: " + log);
				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}
		}, true);

	}

	/**
	 * Requires a logged-in user; loads only the current user's created list through
	 * loadRingSheetList with caching on.
	 */
	public static void getMyRingSheetList(boolean readCacheFirst, final SheetListCallback callback) {
		if (!DataManager.getInstance().isLogin()) {
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		loadRingSheetList("mine", DataManager.getInstance().getUid(), true, readCacheFirst, callback);
	}

	/**
	 * Same as getMyRingSheetList, for the favorited list.
	 */
	public static void getFavoriteRingSheetList(boolean readCacheFirst, final SheetListCallback callback) {
		if (!DataManager.getInstance().isLogin()) {
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		loadRingSheetList("favorite", DataManager.getInstance().getUid(), true, readCacheFirst, callback);
	}

	/**
	 * Logged-in variant of getRingSheetList for the current user, loading both lists with caching
	 * on.
	 */
	public static void getUserRingSheetList(boolean readCacheFirst, final SheetListCallback callback) {
		if (!DataManager.getInstance().isLogin()) {
			if (callback != null) {
				callback.onError("用户未登录");
			}
			return;
		}

		getRingSheetList(DataManager.getInstance().getUid(), true, readCacheFirst, callback);
	}

	/**
	 * Example: type mine and user 42 give ring_sheet_list_mine_42.tmp, so each user and type has
	 * its own cache file.
	 */
	private static String getCacheFileName(String type, String userId) {
		String filePath = CACHE_KEY_PREFIX + type + "_" + userId + ".tmp";
		return filePath;
	}

	/**
	 * Requests the given page of a sheet's detail with nocache 0.
	 */
	public static void getRingSheetDetail(final long sheetId, final int page, final SheetDetailCallback callback) {
		requestRingSheetDetail(sheetId, page, false, callback);
	}

	/**
	 * The page number is sent as the type field and noCache as 1 or 0. A detail is delivered only
	 * when UserDataParser returns a non-null result; a null parse and a network failure give the
	 * same error message.
	 */
	public static void requestRingSheetDetail(long sheetId, int page, boolean noCache, final SheetDetailCallback callback) {
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("sheetId", sheetId);
			postBody.put("nocache", noCache ? 1 : 0);
			postBody.put("type", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "getRingSheetDetail: request param = " + postBody.toString());
		HttpUtils.postAsync("getRingSheetDetail", "", postBody, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "getRingSheetDetail: success res = " + response);
				RingSheetDetail detail = UserDataParser.parseRingSheetDetail(response);
				if (detail != null) {
					if (callback != null) {
						callback.onSuccess(detail);
					}
					return;
				}
				if (callback != null) {
					callback.onError("详情获取失败");
				}
			}

			@Override
			public void onFailure(String msg, String log) {
				if (callback != null) {
					callback.onError("详情获取失败");
				}
			}
		}, true);
	}

	/**
	 * 从网络获取
	 */
	public static void fetchSheetDetail(long sheetId, final SheetDetailCallback callback) {
		fetchSheetDetailNoCache(sheetId, false, callback);
	}

	/**
	 * 从网络获取
	 */
	public static void fetchSheetDetailNoCache(long sheetId, boolean noCache, final SheetDetailCallback callback) {
		// Requests page 0, passing noCache through.
		requestRingSheetDetail(sheetId, 0, noCache, callback);
	}

	/**
	 * 获取铃单列表 
	 *  @param useCache 成功获取数据后，是否进行缓存
	 */
	public static void loadRingSheetList(final String type,
										 final String userId,
										 boolean useCache,
										 final boolean readCacheFirst,
										 final SheetListCallback callback) {
		// Single-type version of getRingSheetList's cache check: a fresh, non-empty cache file for
		// this type and user is returned without a request.
		if (useCache && !readCacheFirst) {
			String cacheFileName = getCacheFileName(type, userId);
			SheetListCache sheetCache = new SheetListCache();
			sheetCache.setFilePath(cacheFileName);
			Date date = sheetCache.getCacheTime();
			if (date != null && (System.currentTimeMillis() - date.getTime() < 5 * 60 * 1000)) {
				List<RingSheetInfo> sheetInfoList = sheetCache.readCache();
				if (sheetInfoList != null && !sheetInfoList.isEmpty()) {
					SheetListContent content = new SheetListContent();
					// Type mine fills createList; every other type, favorite included, fills
					// favoriteList.
					if ("mine".equals(type)) {
						content.setCreateList(sheetInfoList);
					} else {
						content.setFavoriteList(sheetInfoList);
					}
					if (callback != null) {
						callback.onSuccess(content);
					}
					return;
				}
			}
		}
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("uid", userId);
			postBody.put("sheetType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "getRingSheetList: request body" + postBody.toString());
		HttpUtils.postAsync("getRingSheetList", "", postBody, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.d(TAG, "onSuccess: " + response);
				try {
					JSONObject resObj = new JSONObject(response);
					int resCode = resObj.optInt("resCode", -1);
					if (resCode == 0) {
						// The reply array is chosen by the same rule: createList for mine,
						// favoriteList otherwise.
						JSONArray resArray = resObj.optJSONArray("mine".equals(type) ? "createList" : "favoriteList");
						ArrayList<RingSheetInfo> sheetList = UserDataParser.parseSheetList(resArray);
						SheetListContent content = new SheetListContent();
						if ("mine".equals(type)) {
							content.setCreateList(sheetList);
						} else {
							content.setFavoriteList(sheetList);
						}
						if (callback != null) {
							callback.onSuccess(content);
						}
						// Only this type's file is rewritten, so the other type's cache keeps its
						// own age.
						if (useCache) {
							cacheRingSheetList(type, userId, sheetList);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}

			@Override
			public void onFailure(String msg, String log) {
				Logger.d(TAG, "onFailure: " + log);
				if (callback != null) {
					callback.onError("获取铃单列表失败");
				}
			}
		}, true);
	}

	/**
	 * Each notify method here posts to MY_RING_SHEET_LIST observers; the listener call runs when
	 * ObserverManager invokes notifyObserver, using the values captured at posting time.
	 */
	public static void notifySheetInfoChanged(final String sheetType, final RingSheetInfo sheetInfo) {
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
			@Override
			public void notifyObserver() {
				observer.onSheetInfoChanged(sheetType, sheetInfo);
			}
		});
	}

	/**
	 * Wraps one sheet in a list so listeners get the same list form as from notifySheetsAdded.
	 */
	public static void notifySheetAdded(final String sheetType, final RingSheetInfo addedSheetInfo) {
		ArrayList<RingSheetInfo> sheetList = new ArrayList<>(1);
		sheetList.add(addedSheetInfo);
		notifySheetsAdded(sheetType, sheetList);
	}

	public static void notifySheetsAdded(final String sheetType, final List<RingSheetInfo> addedSheets) {
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
			@Override
			public void notifyObserver() {
				observer.onSheetsAdded(sheetType, addedSheets);
			}
		});
	}

	public static void notifySheetsRefreshed(final String sheetType, @NonNull final List<RingSheetInfo> updatedSheets) {
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
			@Override
			public void notifyObserver() {
				observer.onSheetsRefreshed(sheetType, updatedSheets);
			}
		});
	}

	public static void notifySheetRemoved(final String sheetType, final RingSheetInfo removedSheetInfo) {
		ArrayList<RingSheetInfo> sheetList = new ArrayList<>(1);
		sheetList.add(removedSheetInfo);
		notifySheetsRemoved(sheetType, sheetList);
	}

	public static void notifySheetsRemoved(final String sheetType, final List<RingSheetInfo> removedSheets) {
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST, new ObserverManager.Callback<SheetListListener>() {
			@Override
			public void notifyObserver() {
				observer.onSheetsRemoved(sheetType, removedSheets);
			}
		});
	}

	public static void removeRingFromSheet(@NonNull final RingData ring, @NonNull final RingSheetInfo sheetInfo) {
		List<RingData> ringList = new ArrayList<>(1);
		ringList.add(ring);
		removeRingsFromSheet(ringList, sheetInfo);
	}

	/**
	 * Removes rings from a sheet for the current user; RemoveRingCallback handles the reply and
	 * alone updates the ring count and observers. Unlike the add path, rids are sent as strings,
	 * empty ones included, and an empty list still sends a request.
	 */
	public static void removeRingsFromSheet(@NonNull final List<RingData> ringList, @NonNull final RingSheetInfo sheetInfo) {
		JSONObject postBody = new JSONObject();
		try {
			JSONArray rids = new JSONArray();
			for (RingData ring : ringList) {
				rids.put(ring.rid);
			}
			postBody.put("uid", DataManager.getInstance().getUid())
					.put("sheetId", sheetInfo.getSheetId())
					.put("rids", rids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "removeRingFromSheet: request body = " + postBody.toString());

		HttpUtils.postAsync("delRingFromSheet", "", postBody, new RemoveRingCallback(sheetInfo, ringList), true);
	}

	/**
	 * Same edit with no room background; null is passed for roomImgPath.
	 */
	public static void saveEditedSheetInfo(final String title, final String desc,
													 final String bkgPath, final List<Long> tags,
													 final RingSheetInfo sheetInfo, final SheetEditCallback callback) {
		saveEditedSheetInfo(title, desc, bkgPath, null, tags, sheetInfo, callback);
	}

	/** As above, with a new room background (roomImgPath, a local file) to upload as well. */
	public static void saveEditedSheetInfo(final String title, final String desc, final String bkgPath,
										   final String roomImgPath, final List<Long> tags,
										   final RingSheetInfo sheetInfo, final SheetEditCallback callback) {
		// SaveSheetInfoTask does the uploads and the blocking request through AsyncExecutor, so
		// this returns at once and the callback runs later on the main handler. bkgPath becomes
		// the task's coverPath.
		AsyncExecutor.execute(new SaveSheetInfoTask(bkgPath, roomImgPath, desc, tags, sheetInfo, title, callback));
	}

	/**
	 * Overwrites the file that the loaders above read for this type and user.
	 */
	public static void cacheRingSheetList(String type, String userId, List<RingSheetInfo> sheetList) {
		String cacheFileName = getCacheFileName(type, userId);
		SheetListCache cache = new SheetListCache();
		cache.setFilePath(cacheFileName);
		cache.writeCache(sheetList);
	}

	/**
	 * Caches under the current user's uid.
	 */
	public static void cacheUserRingSheetList(String type, List<RingSheetInfo> sheetList){
		cacheRingSheetList(type, DataManager.getInstance().getUid(), sheetList);
	}
}
