package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

/** Shows the offer of the wallpaper app (message 5038) while the list is on screen. */
class InstallDialogHandler extends Handler {
	private final WallpaperListFragment fragment;

	InstallDialogHandler(WallpaperListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 5038 && fragment.getActivity() != null) {
			fragment.showInstallDialog();
		}
	}
}
