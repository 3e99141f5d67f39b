package com.soldaren.ui.video.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.util.AsyncExecutor;
import com.umeng.umzid.pro.PhoneVideo;
import com.umeng.umzid.pro.PhoneVideoScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's videos in the background (the scanner PhoneVideoScanner) and hands them to
 * the callback on the main thread; after cancel nothing more is handed over.
 */
public class LocalVideoLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Callback<LocalVideoBean> callback;

	public LocalVideoLoader(Callback<LocalVideoBean> callback) {
		this.callback = callback;
	}

	public void load(final Context context) {
		if (callback != null) {
			callback.onLoadStart();
		}
		AsyncExecutor.execute(() -> {
			final List<LocalVideoBean> videos = new ArrayList<>();
			for (PhoneVideo video : new PhoneVideoScanner(context).scanVideos(1)) {
				LocalVideoBean bean = new LocalVideoBean();
				bean.setId(video.getId());
				bean.setPath(video.getPath());
				bean.setDuration((int) video.getDuration());
				videos.add(bean);
			}
			handler.post(() -> {
				if (callback != null) {
					callback.onLoaded(videos);
				}
			});
		});
	}

	public void cancel() {
		callback = null;
		handler.removeCallbacksAndMessages(null);
	}
}
