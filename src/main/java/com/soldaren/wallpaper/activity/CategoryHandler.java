package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.data.ImageCacheManager;

import java.util.ArrayList;

/** Shows the loaded categories (message 2001), or the load-failed view when there are none. */
class CategoryHandler extends Handler {
	private final CategoryFragment fragment;

	CategoryHandler(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (msg.what != 2001 || fragment.rootView == null) {
			return;
		}
		fragment.categories = (ArrayList<ImageCacheManager.CategoryInfo>) msg.obj;
		fragment.loadState = fragment.categories == null ? CategoryFragment.CategoryLoadState.LOAD_FAILED
				: CategoryFragment.CategoryLoadState.CONTENT;
		fragment.updateViewState();
	}
}
