package com.soldaren.ui.video.local;

import java.util.List;

/** What a loader tells its page: it started, what it found, or that it failed. */
public interface Callback<T> {
	void onLoaded(List<T> items);

	void onLoadFailed();

	void onLoadStart();
}
