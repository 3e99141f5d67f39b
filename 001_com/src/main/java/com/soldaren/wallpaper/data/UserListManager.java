package com.soldaren.wallpaper.data;

import java.util.ArrayList;
import java.util.List;

/** My wallpapers: the favourites, in the order they were added. */
public class UserListManager implements WallpaperData {
	private static UserListManager instance;
	private final List<UserWallpaperItem> items = new ArrayList<>();

	public static synchronized UserListManager getInstance() {
		if (instance == null) {
			instance = new UserListManager();
		}
		return instance;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public UserWallpaperItem get(int index) {
		return items.get(index);
	}

	public boolean contains(int id) {
		return find(id) != null;
	}

	public void add(UserWallpaperItem item) {
		if (!contains(item.id)) {
			items.add(item);
		}
	}

	public void remove(int id) {
		items.remove(find(id));
	}

	/** Records the copy of a favourite's picture kept on the device. */
	public void setLocalPath(int id, String path) {
		UserWallpaperItem item = find(id);
		if (item != null) {
			item.localPath = path;
		}
	}

	private UserWallpaperItem find(int id) {
		for (UserWallpaperItem item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
}
