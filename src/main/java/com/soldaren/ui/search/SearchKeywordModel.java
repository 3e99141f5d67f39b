/*
 * Loads hot-search keyword results on a background thread and hands them to a single listener on
 * the main thread. The "from" argument picks the source. An empty value first tries a result
 * already held by the search manager; otherwise each source gets its own cache file and request
 * parameters. When the cache is more than an hour old, the network is tried first and the stale
 * cache is the fallback; otherwise the cache is tried first and the network fills in. Network
 * results that contain hot keywords are written back to the cache as JSON with hot, top and tag
 * arrays.
 */
package com.soldaren.ui.search;

import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SearchHistory;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.FileCache;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordModel {
	private static final String TAG = "SearchKeywordModel";

	/**
	 * Called with null when neither the cache nor the network gives a result with at least one hot
	 * keyword.
	 */
	public interface KeywordLoadListener {
		void onKeywordsLoaded(@Nullable SearchHistory.HotKeywordResult result);
	}

	/**
	 * Read only when the posted task runs on the main thread, so the listener set at that moment
	 * receives the result.
	 */
	private KeywordLoadListener keywordListener;


	/**
	 * 大部分情况缓存都有效，只在时间到了后第一次请求时更新，失败了会读取缓存
	 */
	class HotKeywordCache extends FileCache<SearchHistory.HotKeywordResult> {
		HotKeywordCache(String cacheFileName) {
			super(cacheFileName);
		}

		/**
		 * Each keyword becomes an object with txt and trend fields, appended in list order.
		 */
		private void putKeywords(List<HotKeywordData> dataList, JSONArray array) throws JSONException {
			for (HotKeywordData data : dataList) {
				JSONObject obj = new JSONObject();
				obj.put("txt", data.mKeyword);
				obj.put("trend", data.mTrendStr);
				array.put(obj);
			}
		}

		private void putSheetTags(List<SheetTag> tagList, JSONArray array) throws JSONException {
			for (SheetTag tag : tagList) {
				JSONObject obj = new JSONObject();
				obj.put("name", tag.getName());
				obj.put("id", tag.getId());
				obj.put("cate", tag.getCate());
				array.put(obj);
			}
		}

		@Override
		public SearchHistory.HotKeywordResult readCache() {
			try {
				// Any read or parse failure yields null, which loadFromCache treats as no cache.
				String data = FileUtils.readFile(FileCache.CACHE_DIR + fileName);
				return UserDataParser.parseHotKeywords(data);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void writeCache(SearchHistory.HotKeywordResult data) {
			if (data == null) {
				return;
			}

			try {
				JSONObject obj = new JSONObject();
				JSONArray hotArray = new JSONArray();
				JSONArray topArray = new JSONArray();
				JSONArray sheetTagArray = new JSONArray();

				putKeywords(data.getHotKeywords(), hotArray);
				putKeywords(data.getTopKeywords(), topArray);
				putSheetTags(data.getSheetTags(), sheetTagArray);

				obj.put("hot", hotArray);// 大家都在搜
				obj.put("top", topArray);// 热搜榜
				obj.put("tag", sheetTagArray);// 铃声单热搜词
				// Write errors are only printed, and the caller still returns the fresh network
				// result.
				FileUtils.writeString(FileCache.CACHE_DIR + fileName, obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	private void notifyListener(SearchHistory.HotKeywordResult result) {
		RingDDApp.getMainHandler().post(() -> {
			if (keywordListener != null) {
				keywordListener.onKeywordsLoaded(result);
			}
		});
	}

	private SearchHistory.HotKeywordResult loadFromCache(HotKeywordCache cache) {
		SearchHistory.HotKeywordResult result = cache.readCache();
		// A cached result with an empty hot list counts as missing, so the caller falls through to
		// the other source.
		if (result != null && result.getHotKeywords().size() > 0) {
			return result;
		}
		return null;
	}

	private SearchHistory.HotKeywordResult loadFromNetwork(HotKeywordCache cache, String params) {
		String url = "gethotkeywordv2";
		String result = HttpUtils.requestSync(url, params);
		if (result != null) {
			SearchHistory.HotKeywordResult HotKeywordResult = UserDataParser.parseHotKeywords(result);
			// Only results with at least one hot keyword are cached and returned; an empty list
			// leaves the cache file unwritten.
			if (HotKeywordResult.getHotKeywords().size() > 0) {
				// 更新缓存
				cache.writeCache(HotKeywordResult);
				return HotKeywordResult;
			}
		}
		return null;
	}

	public void setKeywordListener(KeywordLoadListener listener) {
		keywordListener = listener;
	}

	/**
	 * 加载热词内容
	 * @param from 载入热词的来源
	 *             <p>
	 *             异步加载，回调在主线程
	 */
	public void loadHotKeywords(String from) {
		// History is read on the calling thread before the task is queued, so the request carries
		// the history as it was at call time.
		String historyData = SearchHistory.getHistory();

		AsyncExecutor.execute(() -> {
			String params = "&history=" + historyData;
			HotKeywordCache cache;
			// A result already held by the search manager skips both cache and network.
			if (StringUtils.isEmpty(from)) {
				SearchHistory.HotKeywordResult modResult = DataManager.getSearchManager().getHotKeywordResult();
				if (modResult != null) {
					Logger.debug(TAG, "startLoadKeyword: loaded form search mod !");
					notifyListener(modResult);
					return;
				}
				//为search的确定缓存地址
				cache = new HotKeywordCache("hotkeyv2.tmp");
			} else if (from.equals("video")) {
				//为video的确定缓存地址
				cache = new HotKeywordCache("hotkey_video_v2.tmp");
				params += "&from=video";
			} else {
				//为sheetSquare页面的确定缓存地址
				cache = new HotKeywordCache("hotkey_sheet_v2.tmp");
				params += "&from=sheetSquare";
			}

			SearchHistory.HotKeywordResult result;
			// 3600000 ms is one hour, so a cache written 90 minutes ago counts as expired and the
			// network is asked first.
			if (cache.isExpired(3600000L)) {//先网络后缓存
				result = loadFromNetwork(cache, params);
				if (result == null) {// 缓存已经过期，只是尝试下载失败了，这里把过期缓存作为兜底使用
					result = loadFromCache(cache);
				}
			} else {//    先缓存后网络
				result = loadFromCache(cache);
				if (result == null) {
					result = loadFromNetwork(cache, params);
				}
			}
			// The result is posted even when it is null, so each call notifies the listener
			// exactly once.
			notifyListener(result);
		});
	}
}
