package com.soldaren.wallpaper.utils;

/** What the horizontal slider moves: the picture's pan across its full width. */
public interface SliderController {

	void enableFullWidth();

	void scrollToProgress(int x, int min, int max);

	void springBack();
}
