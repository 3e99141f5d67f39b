package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.data.ImageCacheManager;

/** The categories' load-failed view: loads them again. */
class CategoryRetryListener implements View.OnClickListener {
	private final CategoryFragment fragment;

	CategoryRetryListener(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loadState = CategoryFragment.CategoryLoadState.LOADING;
		fragment.updateViewState();
		ImageCacheManager.getInstance().requestCategoryInfo();
	}
}
