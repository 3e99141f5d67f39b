package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.data.WallpaperList;

/** Shows the category by hotness. */
class SortByHotClickListener implements View.OnClickListener {
	private final CategoryListActivity activity;

	SortByHotClickListener(CategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onSortChanged(WallpaperList.SortType.SORT_BY_HOT);
	}
}
