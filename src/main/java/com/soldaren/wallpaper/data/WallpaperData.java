package com.soldaren.wallpaper.data;

/** A list of wallpapers that the full-screen pager swipes through. */
public interface WallpaperData {

	int size();

	UserWallpaperItem get(int index);
}
