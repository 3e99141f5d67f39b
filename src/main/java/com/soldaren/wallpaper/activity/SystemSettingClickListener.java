package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.utils.MyImageSlider.SlideListener.LoadState;

import java.io.File;

/**
 * Hands the loaded picture's file to the system's "set as" (ACTION_ATTACH_DATA), whose wallpaper
 * app sets it.
 */
class SystemSettingClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	SystemSettingClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.setWallpaperPopup != null) {
			activity.setWallpaperPopup.dismiss();
		}
		if (activity.loadState == LoadState.LOAD_FINISHED && activity.picInfo != null) {
			activity.loadPicInfo(activity.picInfo);
			String path = activity.picInfo.localPath;
			if (path != null && path.length() > 0 && new File(path).exists()) {
				Intent intent = FullScreenPicActivity.buildAttachIntent(Uri.fromFile(new File(path)), "image/*");
				activity.startActivity(Intent.createChooser(intent, null));
				return;
			}
		}
		Toast.makeText(activity, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
	}
}
