/*
 * Publishing side of a channel: pushdata forwards encoded data to manager2, keyed by the cid and
 * sid stored in mFinger. Nothing runs in the background; start does nothing, and stop only raises
 * shouldStop. isConnected asks manager2 about this channel's cid.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

public class AudioPubChannel extends Channel implements PubInterface {

	public AudioPubChannel(String name, String[] params) {
		super(name, params);
	}

	@Override
	public void stopChannel() {
		int sid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		
		int cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		
		// Once set, pushdata drops all further data.
		shouldStop= true;
	}

	@Override
	public void pushdata(byte[] data, int size) {
		// Sends with timestamp 0 and no key frame.
		pushdata(data, size, 0, false);
	}

	@Override
	public void pushdata(byte[] data, int size, long timestamp, boolean keyframe) {
		// A missing or non-numeric sid or cid is sent as 0.
		int sid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		
		int cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		
		if (manager2 != null && !shouldStop) {
			manager2.pushdata(cid, sid, true, data, size, timestamp, keyframe);
		}
	}

	@Override
	public void startChannel() {
		
	}

	@Override
	public void start() {
		startChannel();
	}

	@Override
	public void stop() {
		stopChannel();
	}

	@Override
	public boolean isConnected() {
		// Returns false without manager2 or when cid is not numeric. A missing cid queries cid 0.
		boolean ret = false;
		if (manager2 != null) {
			int cid = 0;
			if (!TextUtils.isEmpty(mFinger.get("cid"))) {
				try {
					cid = Integer.parseInt(mFinger.get("cid"));
				} catch (Exception e) {
					return false;
				}
			}
			
			ret = manager2.isConnected(cid);
		}
		
		return ret;
	}

	@Override
	public void updateVideoSize(VideoSize inSize, VideoSize outSize,
			int bitrate, int quality) {
		
	}

}
