package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.data.WallpaperList;

/** Shows the category newest first. */
class SortByNewClickListener implements View.OnClickListener {
	private final CategoryListActivity activity;

	SortByNewClickListener(CategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onSortChanged(WallpaperList.SortType.SORT_BY_NEW);
	}
}
