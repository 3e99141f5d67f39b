package com.soldaren.wallpaper.data;

import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One wallpaper list of the server (command getwallpaperlist), read a page at a time: refresh
 * loads the first page, loadMore the next while the server has more.
 */
public class WallpaperList implements WallpaperData {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILED = 1;
	public static final int STATUS_LOADING = 31;

	public enum SortType {
		SORT_BY_HOT, SORT_BY_NEW
	}

	private final int listId;
	private final String name;
	private SortType sortType;
	private String searchParams = "";
	private final List<UserWallpaperItem> items = new ArrayList<>();
	private ListUpdateListener listener;
	private int page;
	private boolean hasMore = true;
	private boolean loading;

	public WallpaperList(int listId, String name) {
		this.listId = listId;
		this.name = name;
	}

	WallpaperList(int listId, SortType sortType) {
		this(listId, "");
		this.sortType = sortType;
	}

	public int getListId() {
		return listId;
	}

	public SortType getSortType() {
		return sortType;
	}

	/** Makes this a search list: the search's query part ("&keyword=..") goes with every request. */
	public void setSearchType(String params) {
		searchParams = params == null ? "" : params;
	}

	public void setListUpdateListener(ListUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public UserWallpaperItem get(int index) {
		return items.get(index);
	}

	public boolean hasMore() {
		return hasMore;
	}

	/** Loads the first page, unless the list is already loaded. */
	public void refresh() {
		if (items.isEmpty()) {
			load(0);
		} else {
			notify(STATUS_OK);
		}
	}

	public void loadMore() {
		if (hasMore && !items.isEmpty()) {
			load(page + 1);
		}
	}

	private void load(final int newPage) {
		if (loading) {
			return;
		}
		loading = true;
		notify(STATUS_LOADING);
		String params = "&listid=" + listId + searchParams + "&page=" + newPage + "&pagesize=30"
				+ (sortType == null ? "" : "&sort=" + (sortType == SortType.SORT_BY_HOT ? "hot" : "new"));
		HttpUtils.request(RingHttpRequest.GET_WALLPAPER_LIST, params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				loading = false;
				try {
					JSONObject json = new JSONObject(response);
					JSONArray list = json.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						UserWallpaperItem item = new UserWallpaperItem();
						item.id = o.getInt("id");
						item.name = o.optString("name");
						item.thumbUrl = o.optString("thumb");
						item.imageUrl = o.optString("url");
						items.add(item);
					}
					hasMore = json.optInt("hasmore") == 1;
					page = newPage;
					WallpaperList.this.notify(STATUS_OK);
				} catch (Exception e) {
					WallpaperList.this.notify(STATUS_FAILED);
				}
			}

			@Override
			public void onFailure(String result, String msg) {
				loading = false;
				WallpaperList.this.notify(STATUS_FAILED);
			}
		});
	}

	private void notify(int status) {
		if (listener != null) {
			listener.onListUpdate(this, status);
		}
	}
}
