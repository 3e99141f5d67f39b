package com.soldaren.wallpaper.data;

/** Told when a list starts loading (31), fails (1) or has new items (0). */
public interface ListUpdateListener {

	void onListUpdate(WallpaperList wallpaperList, int status);
}
