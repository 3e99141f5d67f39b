package com.soldaren.wallpaper.data;

import android.util.SparseArray;

import com.soldaren.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Keeps the server's wallpaper lists, one per list id and sort order, while the sub-app runs. */
public class ImageCacheManager {
	private static ImageCacheManager instance;
	private final SparseArray<WallpaperList> lists = new SparseArray<>();
	private final SparseArray<WallpaperList> hotLists = new SparseArray<>();
	private final SparseArray<WallpaperList> newLists = new SparseArray<>();
	private WallpaperList cacheList;
	private CategoryInfoListener categoryInfoListener;

	/** A wallpaper category: its list id, name, cover and how many pictures it holds. */
	public static class CategoryInfo {
		public int id;
		public String name;
		public String thumbUrl;
		public int updateCount;
	}

	/** Gets the categories, or null when they could not be loaded. */
	public interface CategoryInfoListener {
		void onCategoriesLoaded(ArrayList<CategoryInfo> categories);
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public WallpaperList getList(int listId) {
		return get(lists, listId, null);
	}

	public WallpaperList getList(int listId, WallpaperList.SortType sortType) {
		return get(sortType == WallpaperList.SortType.SORT_BY_HOT ? hotLists : newLists, listId, sortType);
	}

	private static WallpaperList get(SparseArray<WallpaperList> lists, int listId, WallpaperList.SortType sortType) {
		WallpaperList list = lists.get(listId);
		if (list == null) {
			list = new WallpaperList(listId, sortType);
			lists.put(listId, list);
		}
		return list;
	}

	public void setCategoryInfoListener(CategoryInfoListener listener) {
		categoryInfoListener = listener;
	}

	/** Loads the categories from the server (getwallpapercategory) and hands them to the listener. */
	public void requestCategoryInfo() {
		HttpUtils.request("getwallpapercategory", "", new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				ArrayList<CategoryInfo> categories = new ArrayList<>();
				try {
					JSONArray list = new JSONObject(response).getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						CategoryInfo info = new CategoryInfo();
						info.id = o.getInt("id");
						info.name = o.optString("name");
						info.thumbUrl = o.optString("thumb");
						info.updateCount = o.optInt("update");
						categories.add(info);
					}
				} catch (Exception e) {
					categories = null;
				}
				deliver(categories);
			}

			@Override
			public void onFailure(String result, String msg) {
				deliver(null);
			}

			private void deliver(ArrayList<CategoryInfo> categories) {
				if (categoryInfoListener != null) {
					categoryInfoListener.onCategoriesLoaded(categories);
				}
			}
		});
	}

	/** The search list last opened; the pager finds it under the id 999999998. */
	public void addList(WallpaperList list) {
		cacheList = list;
	}

	public WallpaperList getCacheList() {
		return cacheList;
	}

	public void clear() {
		cacheList = null;
		lists.clear();
		hotLists.clear();
		newLists.clear();
	}
}
