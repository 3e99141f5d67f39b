package com.soldaren.wallpaper.activity;

import android.view.View;

/** The picture's album (the similar pictures): the screen's own onAlbumClick. */
class AlbumClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	AlbumClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onAlbumClick();
	}
}
