// Stand-in for the Java side of the rooms module's native RTMP library (rtmp_jni, not on this
// device): the library did not load, so every stream answers as unreachable.
package cn.symetix.aichang.rtmpclient;

import com.soldaren.ringtone.kernel.Logger;

/**
 * RTMP client of the live rooms: one connection per cid (rtmp://host[:port]/app), one stream per
 * sid on it; channels pull decoded audio (pulldatatime) and publishers push frames (pushdata).
 * Without the native library, isLoaded() is false: connect answers -1 as for a host that cannot
 * be reached, reads give no data and pushes are dropped, so a mic holder's player reports an
 * error through its listener, as it does for a dead stream.
 */
public class RtmpClientManager2 {
	private static final String TAG = "RtmpClientManager2";

	/** True when the native RTMP library is loaded and the client can work; never here. */
	public static boolean isLoaded() {
		return false;
	}

	/** Opens a connection to rtmp://host/app; returns its cid, or -1 when it failed. */
	public int connect(String url) {
		Logger.e(TAG, "cannot reach " + url + ": native library rtmp_jni did not load");
		return -1;
	}

	/** Subscribes to a stream on connection cid with the buffer (ms); returns its sid, or -1. */
	public int play(int cid, String stream, int bufferTime) {
		return -1;
	}

	/** Closes connection cid with all its streams. */
	public void close(int cid) {
	}

	public boolean isConnected(int cid) {
		return false;
	}

	public void setBuffer(int cid, int sid, boolean audio, int time) {
	}

	/** Lets the client fetch and decode what arrived for the stream; called in a loop. */
	public void rungetdata(int cid, int sid, boolean audio) {
	}

	/** Copies decoded data of the stream into buffer; null: nothing is connected. */
	public DataSizeTime pulldatatime(int cid, int sid, byte[] buffer, int size, boolean audio) {
		return null;
	}

	public void pushdata(int cid, int sid, boolean audio, byte[] data, int size, long timestamp, boolean keyframe) {
	}
}
