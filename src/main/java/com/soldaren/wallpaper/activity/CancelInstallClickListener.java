package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.view.View;

/** The offer's cancel button. */
class CancelInstallClickListener implements View.OnClickListener {
	private final AlertDialog dialog;

	CancelInstallClickListener(WallpaperListFragment fragment, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
