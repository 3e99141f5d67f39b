package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.kernel.App;

/** A category's cover shows the placeholder while it loads and when it fails. */
class CategoryThumbLoadingListener extends SimpleImageLoadingListener {

	CategoryThumbLoadingListener(CategoryFragment.CategoryAdapter adapter) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view).setImageDrawable(App.defaultThumbDrawable);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageDrawable(App.defaultThumbDrawable);
	}
}
