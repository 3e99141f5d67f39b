package com.soldaren.wallpaper.kernel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The wallpaper part's sizes and its placeholder thumbnail, set when the app starts. */
public class App {
	public static int dividerHeight;
	public static int thumbWidth, thumbHeight;
	public static int categoryImageWidth, categoryImageHeight;
	public static Drawable defaultThumbDrawable;

	public static void init(Context context) {
		dividerHeight = (int) (4 * context.getResources().getDisplayMetrics().density);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		thumbWidth = screenWidth / 3 - dividerHeight;
		thumbHeight = thumbWidth * 16 / 9;
		categoryImageWidth = screenWidth / 2 - dividerHeight;
		categoryImageHeight = categoryImageWidth * 3 / 4;
		defaultThumbDrawable = new ColorDrawable(0xFF333333);
	}
}
