package com.soldaren.wallpaper.activity;

import android.view.View;

/** The category list's load-failed view: loads the list again. */
class CategoryListRetryListener implements View.OnClickListener {
	private final CategoryListActivity activity;

	CategoryListRetryListener(CategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.currentList.refresh();
	}
}
