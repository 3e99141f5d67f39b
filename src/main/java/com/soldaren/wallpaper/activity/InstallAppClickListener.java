package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The offer's install button: opens the wallpaper app's page in the app market. */
class InstallAppClickListener implements View.OnClickListener {
	private final WallpaperListFragment fragment;
	private final AlertDialog dialog;

	InstallAppClickListener(WallpaperListFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		try {
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldaren.wallpaper")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
