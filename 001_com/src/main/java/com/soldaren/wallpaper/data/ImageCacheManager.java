package com.soldaren.wallpaper.data;

import android.util.SparseArray;

/** Keeps the server's wallpaper lists, one per list id and sort order, while the sub-app runs. */
public class ImageCacheManager {
	private static ImageCacheManager instance;
	private final SparseArray<WallpaperList> lists = new SparseArray<>();
	private final SparseArray<WallpaperList> hotLists = new SparseArray<>();
	private final SparseArray<WallpaperList> newLists = new SparseArray<>();
	private WallpaperList cacheList;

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
