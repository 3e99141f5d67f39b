package cn.symetix.aichang.rtmpclient;

import cn.symetix.aichang.utils.ULog;

/**
 * RTMP client of the live rooms over the native library rtmp_jni: one connection per cid
 * (rtmp://host[:port]/app), one stream per sid on it. Channels pull decoded audio from it
 * (pulldatatime) and publishers push frames into it (pushdata).
 *
 * When the native library is not on the device, isLoaded() is false and it says so in the log
 * once: connect answers -1, reads give no data and pushes are dropped, so a player reports
 * loading and then an error through its listener, as it does for a dead stream.
 */
public class RtmpClientManager2 {
	private static final String TAG = "RtmpClientManager2";
	private static boolean sLoaded = false;

	static {
		try {
			System.loadLibrary("rtmp_jni");
			sLoaded = true;
		} catch (Throwable e) {
			// UnsatisfiedLinkError or SecurityException: the live module is not installed.
			ULog.e(TAG, "native library rtmp_jni did not load: " + e);
		}
	}

	private static native int jni_connect(String url);

	private static native int jni_play(int cid, String stream, int buffer);

	private static native void jni_close(int cid);

	private static native boolean jni_isconnected(int cid);

	private static native void jni_setbuffer(int cid, int sid, boolean audio, int time);

	private static native void jni_rungetdata(int cid, int sid, boolean audio);

	private static native int jni_pulldatatime(int cid, int sid, byte[] buffer, int size, boolean audio, long[] time);

	private static native void jni_pushdata(int cid, int sid, boolean audio, byte[] data, int size, long timestamp, boolean keyframe);

	/** True when the native RTMP library is loaded and the client can work. */
	public static boolean isLoaded() {
		return sLoaded;
	}

	/** Opens a connection to rtmp://host/app; returns its cid, or -1 when it failed. */
	public int connect(String url) {
		if (!sLoaded || url == null) {
			return -1;
		}
		return jni_connect(url);
	}

	/** Subscribes to a stream on connection cid with the buffer (ms); returns its sid, or -1. */
	public int play(int cid, String stream, int bufferTime) {
		if (!sLoaded || cid < 0) {
			return -1;
		}
		return jni_play(cid, stream, bufferTime);
	}

	/** Closes connection cid with all its streams. */
	public void close(int cid) {
		if (sLoaded && cid >= 0) {
			jni_close(cid);
		}
	}

	public boolean isConnected(int cid) {
		return sLoaded && cid >= 0 && jni_isconnected(cid);
	}

	public void setBuffer(int cid, int sid, boolean audio, int time) {
		if (sLoaded) {
			jni_setbuffer(cid, sid, audio, time);
		}
	}

	/** Lets the client fetch and decode what arrived for the stream; called in a loop. */
	public void rungetdata(int cid, int sid, boolean audio) {
		if (sLoaded) {
			jni_rungetdata(cid, sid, audio);
		}
	}

	/**
	 * Copies up to size bytes of decoded data of the stream into buffer. Returns how many and
	 * their timestamp, or null when the library is not loaded.
	 */
	public DataSizeTime pulldatatime(int cid, int sid, byte[] buffer, int size, boolean audio) {
		if (!sLoaded) {
			return null;
		}
		long[] time = new long[1];
		int got = jni_pulldatatime(cid, sid, buffer, Math.min(size, buffer.length), audio, time);
		return new DataSizeTime(Math.max(0, got), time[0]);
	}

	public void pushdata(int cid, int sid, boolean audio, byte[] data, int size, long timestamp, boolean keyframe) {
		if (sLoaded) {
			jni_pushdata(cid, sid, audio, data, size, timestamp, keyframe);
		}
	}
}
