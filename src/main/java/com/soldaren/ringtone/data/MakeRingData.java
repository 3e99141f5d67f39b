/*
 * Extends the general ring record with fields for user-made rings: a state, a count, a
 * creation-time string and a source type, all defaulting to 0 or empty.
 */
package com.soldaren.ringtone.data;

public class MakeRingData extends RingData {
	public int extraState = 0;

	public int extraCount = 0;
	public String createTime = "";
	public int sourceType = 0;

	/**
	 * Copies every base field by assignment, so string fields share references; the four subclass
	 * fields are copied only when the source is itself a MakeRingData. Otherwise they keep their
	 * current values. Returns this so it can be chained right after construction.
	 */
	public MakeRingData copyFrom(RingData ringData) {
		this.artist = ringData.artist;
		this.album = ringData.album;
		this.userId = ringData.userId;
		this.rid = ringData.rid;
		this.duration = ringData.duration;
		this.ringType = ringData.ringType;
		this.remoteSize = ringData.remoteSize;
		this.remoteUrl = ringData.remoteUrl;
		this.previewUrl = ringData.previewUrl;
		this.previewSize = ringData.previewSize;
		this.flag = ringData.flag;
		this.localSize = ringData.localSize;
		this.localPath = ringData.localPath;
		this.extraInfo = ringData.extraInfo;
		this.name = ringData.name;
		this.playCount = ringData.playCount;
		this.dateAdded = ringData.dateAdded;
		this.score = ringData.score;
		this.tag = ringData.tag;
		this.extra = ringData.extra;
		if (ringData instanceof MakeRingData) {
			this.extraState = ((MakeRingData) ringData).extraState;
			this.extraCount = ((MakeRingData) ringData).extraCount;
			this.createTime = ((MakeRingData) ringData).createTime;
			this.sourceType = ((MakeRingData) ringData).sourceType;
		}
		return this;
	}
}
