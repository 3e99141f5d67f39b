package com.soldaren.wallpaper.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.UserWallpaperItem;
import com.soldaren.wallpaper.utils.ResourceUtils;

import java.io.File;

/** Makes the picture on screen the device's wallpaper, once it has loaded. */
class SetWallpaperClickListener implements View.OnClickListener {
	private final WallpaperActivity activity;

	SetWallpaperClickListener(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = currentPicture(activity);
		boolean done = false;
		if (bitmap != null) {
			try {
				WallpaperManager.getInstance(activity).setBitmap(bitmap);
				done = true;
				if (activity.wallpaperList == UserListManager.getInstance()) {
					UserListManager.getInstance().setSelected(activity.wallpaperList.get(activity.serialNo).id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		toast(activity, done ? "wallpaperdd_set_wallpaper_ok" : "wallpaperdd_set_wallpaper_failed");
	}

	/** The page's picture: the favourite's copy, or the downloaded one; null before it loads. */
	static Bitmap currentPicture(WallpaperActivity activity) {
		if (activity.wallpaperList == null || activity.serialNo < 0
				|| activity.serialNo >= activity.wallpaperList.size()) {
			return null;
		}
		UserWallpaperItem item = activity.wallpaperList.get(activity.serialNo);
		File file = item.localPath.length() > 0 ? new File(item.localPath)
				: DiskCacheUtils.findInCache(item.imageUrl, ImageLoader.getInstance().getDiskCache());
		return file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	static void toast(WallpaperActivity activity, String name) {
		Toast.makeText(activity, ResourceUtils.getResId(activity.getPackageName(), "string", name),
				Toast.LENGTH_SHORT).show();
	}
}
