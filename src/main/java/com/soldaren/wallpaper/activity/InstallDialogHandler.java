package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

/** Shows the offer of the wallpaper app while the list is on screen. */
class InstallDialogHandler extends Handler {
	private final WallpaperListFragment fragment;

	InstallDialogHandler(WallpaperListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == fragment.MSG_SHOW_DIALOG && fragment.getActivity() != null) {
			fragment.showInstallDialog();
		}
	}
}
