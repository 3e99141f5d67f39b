/*
 * Base class for stream channels. It holds the name, the parameters, both manager references and
 * the in and out video sizes. mFinger keeps "sid" and "cid" as decimal strings. Subclasses parse
 * these back to ints, using 0 when one is missing or not numeric. Subclasses poll shouldStop in
 * their loops.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Channel {
	public String mChannelName = "";
	public String[] mChannelParams = null;
	public RtmpClientManager manager;
	public RtmpClientManager2 manager2;
	public Map<String, String> mFinger = new HashMap<String, String>();
	
	public int width = 0;
	public int height = 0;
	
	public int owidth = 0;
	public int oheight = 0;
	
	
	/**
	 * Defaults to 300000, that is, 300 kbit/s if the unit is bits per second.
	 */
	public int bitrate = 300 * 1000;
    public int quality = 0;
    
    /**
     * -1 until setBuffer is called.
     */
    public int mBufferTime = -1;
    
	public Channel(String name, String[] params) {
		mChannelName = name;
		mChannelParams = params;
	}
	
	public void setInOutSize(int width, int height, int owidth, int oheight) {
		this.width = width;
		this.height = height;
		this.owidth = owidth;
		this.oheight = oheight;
	}
	
	public void setOutQuality(int bitrate, int quality) {
		this.bitrate = bitrate;
		this.quality = quality;
	}
	
	public boolean isSetInOutSize() {
		// True only when all four sizes are positive.
		return width > 0 && height > 0 && owidth> 0 && oheight > 0;
	}
	
	/**
	 * Nothing here resets the flag, so a stopped channel stays stopped.
	 */
	public boolean shouldStop = false;
	public abstract void startChannel();
	public abstract void stopChannel();
	
	/**
	 * The time is always stored. It reaches the native side only when manager2 is already set, so
	 * calling this before updateManager only records it.
	 */
	public void setBuffer(int time) {
		mBufferTime = time;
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
		
		if (manager2 != null) {
			manager2.setBuffer(cid, sid, true, time);
		}
	}
	
	public void setSid(int sid) {
		// Stored as text. getSid and getCid return null until these setters are called.
		mFinger.put("sid",sid + "");
	}
	
	public void setCid(int cid) {
		mFinger.put("cid",cid + "");
	}
	
	public String getCid() {
		return mFinger.get("cid");
	}
	
	public String getSid() {
		return mFinger.get("sid");
	}
	
	public boolean equal(Channel other) {
		// Channels with a null or empty name never compare equal, not even to themselves.
		if (other == null || TextUtils.isEmpty(other.mChannelName) || TextUtils.isEmpty(this.mChannelName)) {
			return false;
		}
		
		return this.mChannelName.equals(other.mChannelName);
	}
	
	public void updateManager(RtmpClientManager m) {
		this.manager = m;
	}
	
	public void updateManager(RtmpClientManager2 m) {
		this.manager2 = m;
	}

}
