package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.kernel.App;

/** A favourite's thumbnail shows the placeholder when it cannot be loaded. */
class ThumbDisplayListener extends SimpleImageLoadingListener {

	ThumbDisplayListener(UserListFragment.UserWallpaperAdapter adapter) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageDrawable(App.defaultThumbDrawable);
	}
}
