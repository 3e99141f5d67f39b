package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.soldaren.wallpaper.data.WallpaperList;

/** A list update (message 5001, status in arg1): loading, failed, or new items to show. */
class CategoryListHandler extends Handler {
	private final CategoryListActivity activity;

	CategoryListHandler(CategoryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 5001 || activity.listAdapter == null) {
			return;
		}
		boolean loading = msg.arg1 == WallpaperList.STATUS_LOADING;
		boolean failed = msg.arg1 == WallpaperList.STATUS_FAILED;
		// a page after the first loads below the rows already shown
		boolean shown = activity.currentList.size() > 0;
		activity.loadingView.setVisibility(loading && !shown ? View.VISIBLE : View.INVISIBLE);
		activity.failedView.setVisibility(failed && !shown ? View.VISIBLE : View.INVISIBLE);
		activity.listView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		activity.listAdapter.notifyDataSetChanged();
	}
}
