package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.ResourceUtils;

import java.io.File;

/**
 * The share choices for a picture of the server (id above 0): the picture's file, when it is on
 * the phone, and the picture's name and address; each goes to the system's share sheet.
 */
class SharePopupWindow extends PopupWindow {

	SharePopupWindow(Context context, final Activity activity, boolean pictureOnly, final String name,
			final String localPath, final String url, int id) {
		super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout content = (LinearLayout) getContentView();
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFFFFFFF);
		setOutsideTouchable(true);
		final String message = activity.getString(ResourceUtils.getResIdByName("R.string.wallpaperdd_text_share_message"));
		if (localPath != null && localPath.length() > 0 && new File(localPath).exists()) {
			addChoice(content, ResourceUtils.getResIdByName("R.string.wallpaperdd_share_picture"), () -> {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				activity.startActivity(Intent.createChooser(intent, null));
			});
		}
		if (!pictureOnly) {
			addChoice(content, ResourceUtils.getResIdByName("R.string.wallpaperdd_share_link"), () -> {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message + " " + name + " " + url);
				activity.startActivity(Intent.createChooser(intent, null));
			});
		}
	}

	private void addChoice(LinearLayout content, int textId, final Runnable share) {
		TextView choice = new TextView(content.getContext());
		choice.setText(textId);
		int padding = (int) (12 * content.getResources().getDisplayMetrics().density);
		choice.setPadding(padding, padding, padding, padding);
		choice.setOnClickListener(v -> {
			dismiss();
			share.run();
		});
		content.addView(choice);
	}
}
