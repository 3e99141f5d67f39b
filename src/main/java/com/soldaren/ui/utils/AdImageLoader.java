/*
 * Loads an ad image from a disk cache, or from the network when the cache misses. loadAdImage
 * builds a cache path from the URL's encoded key plus its lowercased extension. A readable cached
 * file is decoded and returned at once. Otherwise it returns null and a background thread runs
 * loadImageFromUrl, which downloads the bytes, writes them to that path and decodes the file. The
 * result comes back through a Handler, so DrawableCallback runs on the thread that called
 * loadAdImage.
 */
package com.soldaren.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldaren.util.CacheKeyUtils;
import com.soldaren.util.StreamUtils;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AdImageLoader {
	private static final String TAG = AdImageLoader.class.getSimpleName();

	public interface DrawableCallback{
		void onDrawableLoaded(Drawable d, String url);
	}

	/**
	 * Callers must handle two outcomes: a non-null cache hit with no callback, or null now and a
	 * callback later, possibly with a null Drawable. For "…/banner.PNG" the suffix is ".png". A
	 * URL with no '.' makes lastIndexOf return -1, and substring then throws.
	 */
	public static Drawable loadAdImage(final String url, final DrawableCallback callback){
		String spec = null;
		String path = "";

		//图片后缀名
		spec = url.substring(url.lastIndexOf('.')).toLowerCase();
		String cacheRoot = com.soldaren.util.FileCache.getCacheDir();

		Logger.log(TAG, "Cache Path = " + cacheRoot);
        if (cacheRoot.length() != 0) {
			String fileName = CacheKeyUtils.encode(url, "UTF-8", "mobile");
			path = cacheRoot + fileName + spec;

			Logger.log(TAG, url);
			Logger.log(TAG, path);

			File file = new File(path);
			if (file.exists() && file.canRead()) {
				Logger.log(TAG, "Cache File Exist!");
				Drawable ret = Drawable.createFromPath(path);
				if(ret == null) {
					logError("Load AdImage from cache Failed! cachePath = " + path + "; url = " + url);
				}
				return ret;
			}
        }
		final String p = path;
		// The Handler is created on the calling thread, so that thread needs a Looper.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				Drawable d = (Drawable)message.obj;
				callback.onDrawableLoaded(d, url);
			}
		};
	
        new Thread(){
        	public void run(){
        		Drawable d = loadImageFromUrl(url,p);
				Logger.log(TAG, "drawable = " + d);
        		Message msg = handler.obtainMessage(0,d);
        		handler.sendMessage(msg);
        	}
        }.start();
		
		return null;
	}

	public static Drawable loadImageFromUrl(String urlAddr, String path){
		Logger.log(TAG + ":loadImageFromUrl", "savePath = " + path);

		boolean aborted = false;
		Drawable da = null;
		Object content = null;
		InputStream i = null;
		try {
			
			URL url = new URL(urlAddr);
			content = url.getContent();
			i = (InputStream) content;
			
			// With an empty path, which happens when there is no cache dir, nothing is saved, yet
			// the Drawable is still decoded from path rather than from the downloaded bytes.
			if(path.length() > 0){
				byte[] data = StreamUtils.readBytes(i);
				Logger.log(TAG + ":loadImageFromUrl", path);
				FileOutputStream o = new FileOutputStream(path);
				// written stays false if write or close throws, so the finally closes the stream
				// and deletes the partial file before the exception reaches the outer catch.
				boolean written = false;
				try {
					o.write(data);
					o.close();
					written = true;
				} finally {
					if(!written) {
						try {
							o.close();
						} finally {
							new File(path).delete();
						}
					}
				}
			}
			da = Drawable.createFromPath(path);	
		} catch (Exception e){
			logError("Load AdImage from network failed, Exception caught! url = " + urlAddr + "; path = " + path + "\n" + android.util.Log.getStackTraceString(e));
			aborted = true;
		} finally {
			if(i != null) {
				try {
					i.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		if(da == null && !aborted) {
			logError("Load AdImage from network failed, da = 0! url = " + urlAddr + "; path = " + path);
		}
		return da;
	}

	private static void logError(String message) {
		// No-op: load errors are not reported.
	}
}
