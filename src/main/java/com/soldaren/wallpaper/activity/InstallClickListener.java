package com.soldaren.wallpaper.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The ad's install button (and the ad itself): the wallpaper app's page in the app market. */
class InstallClickListener implements View.OnClickListener {
	private final MainActivity activity;

	InstallClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldaren.wallpaper")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
