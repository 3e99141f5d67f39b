package com.soldaren.wallpaper.activity;

import android.app.WallpaperManager;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.utils.ResourceUtils;

/** Makes the picked picture the device's wallpaper, once it has loaded. */
class SetLocalPaperListener implements View.OnClickListener {
	private final LocalPaperActivity activity;

	SetLocalPaperListener(LocalPaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean done = false;
		if (activity.bitmap != null) {
			try {
				WallpaperManager.getInstance(activity).setBitmap(activity.bitmap);
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(activity, ResourceUtils.getResId(activity.getPackageName(), "string",
				done ? "wallpaperdd_set_wallpaper_ok" : "wallpaperdd_set_wallpaper_failed"), Toast.LENGTH_SHORT).show();
		if (done) {
			activity.finish();
		}
	}
}
