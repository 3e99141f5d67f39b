/*
 * Groups an audio channel and a video channel under one stream name and a sid. It passes a manager
 * to both and stops either or both. Each method skips a channel that is null.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;

public class NetStream {
	public String name;
	Channel audioChannel = null;
	Channel videoChannel = null;
	public RtmpClientManager2 manager2;
	public boolean isInput = false;
	public int sid = 0;
	
	public NetStream(String streamName, Channel vc, Channel ac) {
		name = streamName;
		isInput = false;
		// The second argument is stored as the audio channel and the third as the video channel.
		audioChannel = vc;
		videoChannel = ac;
	}
	
	public NetStream(String streamName, Channel vc, Channel ac, int sid) {
		name = streamName;
		isInput = false;
		audioChannel = vc;
		videoChannel = ac;
		this.sid = sid;
	}
	
	public NetStream(String streamName, Channel vc, Channel ac, boolean output) {
		name = streamName;
		// The boolean argument is stored as isInput.
		isInput = output;
		audioChannel = vc;
		videoChannel = ac;
	}
	
	public void setSid(int sid) {
		this.sid = sid;
	}
	
	public int getSid() {
		return sid;
	}
	
	public void setChannel(boolean video, Channel channel) {
		if (video) {
			videoChannel = channel;
		} else {
			audioChannel = channel;
		}
	}
	
	public void stopChannel() {
		Logger.d("luoleixxxxxxxxx", "stopChannel: ");
		if (audioChannel != null) {
			Logger.d("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
		
		if (videoChannel != null) {
			Logger.d("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}
	
	public void stopAudioChannel() {
		if (audioChannel != null) {
			Logger.d("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
	}
	
	public void stopVideoChannel() {
		if (videoChannel != null) {
			Logger.d("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}
	
	public boolean equal(NetStream other) {
		// Streams with a null or empty name never compare equal.
		if (other == null || TextUtils.isEmpty(other.name) || TextUtils.isEmpty(this.name)) {
			return false;
		}
		return this.name.equals(other.name);
	}
	
	/**
	 * Only channels present at this call get the manager. A channel set later through setChannel
	 * needs this call again.
	 */
	public void updateManager(RtmpClientManager2 m) {
		this.manager2 = m;
		if (audioChannel != null) {
			audioChannel.updateManager(m);
		}
		if (videoChannel != null) {
			videoChannel.updateManager(m);
		}
	}
}
