package com.soldaren.ui.video.local;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video asked for from the local video page into the video folder and tells the
 * page the progress in percent (-1 when the download failed); after release nothing is told.
 */
public class LocalVideoPresenter {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean released;

	public interface View {
		void onProgressUpdate(String url, int progress);
	}

	public void startDownload(final String url, int position, final View view) {
		AsyncExecutor.execute(() -> {
			File target = new File(StoragePaths.getDirectory(11) + DeviceUtils.md5(url) + ".mp4");
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				long total = connection.getContentLengthLong();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buffer)) != -1 && !released) {
						out.write(buffer, 0, n);
						done += n;
						post(view, url, total > 0 ? (int) (done * 100 / total) : 0);
					}
					if (n != -1) {
						throw new InterruptedIOException();
					}
				}
				post(view, url, 100);
			} catch (Exception e) {
				target.delete();
				post(view, url, -1);
			}
		});
	}

	private void post(final View view, final String url, final int progress) {
		handler.post(() -> {
			if (!released) {
				view.onProgressUpdate(url, progress);
			}
		});
	}

	public void release() {
		released = true;
		handler.removeCallbacksAndMessages(null);
	}
}
