package com.soldaren.ui.video.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.util.AsyncExecutor;
import com.umeng.umzid.pro.eo0;
import com.umeng.umzid.pro.go0;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's videos in the background (the scanner go0) and hands them to the callback on
 * the main thread; after cancel nothing more is handed over.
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
			for (eo0 video : new go0(context).b(1)) {
				LocalVideoBean bean = new LocalVideoBean();
				bean.setId(video.c());
				bean.setPath(video.h());
				bean.setDuration((int) video.d());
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
