package com.soldaren.wallpaper.activity;

import android.view.View;

/** The category list's back button: back to the categories. */
class CategoryListBackListener implements View.OnClickListener {
	private final CategoryListActivity activity;

	CategoryListBackListener(CategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
