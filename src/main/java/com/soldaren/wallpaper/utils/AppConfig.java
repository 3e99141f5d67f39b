package com.soldaren.wallpaper.utils;

/** The wallpaper lists' settings object; the lists' screen drops it when it closes. */
public class AppConfig {
	public static AppConfig instance;
}
