package com.soldaren.wallpaper.activity;

import android.widget.PopupWindow;

/**
 * Told when a popup of the screen closes; the screen builds one and hands it to no popup, and a
 * close needs nothing undone.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	private final FullScreenPicActivity activity;

	PopupDismissListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
	}
}
