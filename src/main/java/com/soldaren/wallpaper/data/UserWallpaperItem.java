package com.soldaren.wallpaper.data;

/** One wallpaper: its picture, its thumbnail, and the copy kept when it is a favourite. */
public class UserWallpaperItem {
	public int id;
	public String name = "";
	public String thumbUrl = "";
	public String imageUrl = "";
	public String localPath = "";
}
