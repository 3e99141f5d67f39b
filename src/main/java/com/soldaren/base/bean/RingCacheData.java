/*
 * Holds a cached ring's download state (name, artist, rid, downSize against totalSize, bitrate,
 * format, url) together with its local path, carrier ids and media URLs. The AAC and MP3 URLs are
 * stored as relative paths, and the getPlay methods prefix them with a base URL. getBaseUrl()
 * builds that base URL on every call from MessageCenter's current host. The has methods count a
 * format as usable only when its URL is non-empty and its bitrate is positive.
 */
package com.soldaren.base.bean;

import android.text.TextUtils;

import com.soldaren.util.FileUtils;
import com.soldaren.util.MessageCenter;

public class RingCacheData {
	public String name;
	public String artist;
	public int rid;
	public int downSize;
	public int totalSize;
	public int bitrate;
	public String format;

	public String url;

	/**
	 * Sets path, cid, ctcid, cucid, cuurl and baseUrl to "" and the hasmedia flags to 0. The AAC
	 * and MP3 URLs stay null and their bitrates stay 0 until their setters are called.
	 */
	public RingCacheData(String name, String artist, int rid, int downsize,
			int totalSize, int bitrate, String format, String url) {
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		this.downSize = downsize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;

		this.path = "";
		this.cid = "";
		this.hasmedia = 0;
		this.ctcid = "";
		this.cthasmedia = 0;
		this.cucid = "";
		this.cuurl = "";
		this.baseUrl = "";
	}

	private String path ; // 铃声存储的路径

	public String cid;
	public int hasmedia;
	public String ctcid;
	public int cthasmedia;
	public String cucid;
	public String cuurl;
	private String baseUrl;

	public String getBaseUrl() {
		return "http://" + MessageCenter.getInstance().getHost();
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getPlayHighAACURL() {
		return getBaseUrl() + highAACURL;
	}

	public String getHighAACURL() {
		return highAACURL;
	}

	public void setHighAACURL(String highAACURL) {
		this.highAACURL = highAACURL;
	}

	public void setHighAACBitrate(int bitrate) {
		this.highAACBitrate = bitrate;
	}

	public int getHighAACBitrate() {
		return highAACBitrate;
	}

	public String getPlayLowAACURL() {
		return getBaseUrl() + lowAACURL;
	}

	public String getLowAACURL() {
		return lowAACURL;
	}

	public void setLowAACURL(String lowAACURL) {
		this.lowAACURL = lowAACURL;
	}

	public void setLowAACBitrate(int bitrate) {
		this.lowAACBitrate = bitrate;
	}

	public int getLowAACBitrate() {
		return lowAACBitrate;
	}

	public String getPlayMp3Url() {
		return getBaseUrl() + mp3URL;
	}

	public String getMp3URL() {
		return mp3URL;
	}


	public void setMp3URL(String mp3URL) {
		this.mp3URL = mp3URL;
	}

	public void setMp3Bitrate(int bitrate) { this.mp3Bitrate = bitrate; }

	public int getMp3Bitrate() { return mp3Bitrate; }


	public boolean hasMP3Url() {
		// Example: mp3URL "/x.mp3" with mp3Bitrate 0 gives false.
		return !TextUtils.isEmpty(mp3URL) && mp3Bitrate > 0;
	}

	public boolean hasAACUrl() {
		// True when either AAC variant is usable; hasHighAACUrl() and hasLowAACUrl() test each
		// variant alone.
		return (!TextUtils.isEmpty(highAACURL) && highAACBitrate > 0) ||
				(!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0) ;
	}

	public boolean hasHighAACUrl() {
		return (!TextUtils.isEmpty(highAACURL) && highAACBitrate > 0);
	}
	public boolean hasLowAACUrl() {
		return (!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0) ;
	}


	private String highAACURL;
	private int highAACBitrate;
	private String lowAACURL;
	private int lowAACBitrate;
	private String mp3URL;
	private int mp3Bitrate;


	public void setPath(String path) {
		this.path = path;
	}

	public String getSongPath() {
		return path;
	}


	/**
	 * Builds a path from rid alone and ignores path. A null or empty ext becomes "mp3". Example:
	 * rid 5 with ext null gives the song directory followed by "5.mp3".
	 */
	public static String oldGetSongPath(int rid,String ext)
	{
		if(ext == null || ext.length() == 0)
			ext = "mp3";
		return FileUtils.getSongDir() + rid + "." + ext;
	}
}
