package com.soldaren.wallpaper.data;

import com.google.gson.Gson;
import com.soldaren.util.FileUtils;
import com.soldaren.wallpaper.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * My wallpapers: the favourites, in the order they were added, and the one that is the device's
 * wallpaper; kept in favorate/list.json beside the favourites' pictures.
 */
public class UserListManager implements WallpaperData {
	private static UserListManager instance;
	private List<UserWallpaperItem> items = new ArrayList<>();
	private transient UserWallpaperListener listener;
	private int selectedId = -1;

	/** Told when a wallpaper is added to or taken out of my wallpapers. */
	public interface UserWallpaperListener {
		void onUserListChanged();
	}

	public void setListener(UserWallpaperListener listener) {
		this.listener = listener;
	}

	public static synchronized UserListManager getInstance() {
		if (instance == null) {
			String saved = FileUtils.readFile(file().getPath());
			instance = saved == null || saved.isEmpty() ? null : new Gson().fromJson(saved, UserListManager.class);
			if (instance == null) {
				instance = new UserListManager();
			}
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
			changed();
		}
	}

	public void remove(int id) {
		if (items.remove(find(id))) {
			changed();
		}
	}

	/** Marks the favourite that is now the device's wallpaper. */
	public void setSelected(int id) {
		selectedId = id;
		changed();
	}

	/** The position of the favourite that is the device's wallpaper, or -1. */
	public int getSelectedIndex() {
		return items.indexOf(find(selectedId));
	}

	/** The lists' screen is closing: no one is left to tell of changes. */
	public void release() {
		listener = null;
	}

	private static File file() {
		return new File(ResourceUtils.getFavoriteRoot(), "favorate/list.json");
	}

	private void changed() {
		FileUtils.writeString(file().getPath(), new Gson().toJson(this));
		if (listener != null) {
			listener.onUserListChanged();
		}
	}

	/** Records the copy of a favourite's picture kept on the device. */
	public void setLocalPath(int id, String path) {
		UserWallpaperItem item = find(id);
		if (item != null) {
			item.localPath = path;
			changed();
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
