/*
 * Plain data holder for one ring: its metadata, local file, remote download and preview locations,
 * and owner. hasPreview and hasDownload decide availability from a URL or path paired with a
 * positive size. getRidNumber turns the string id into an int and offsets user-owned rings. The
 * Parcelable methods write a fixed ordered subset of the fields for RingDataCreator to read back.
 */
package com.soldaren.ringtone.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RingData implements Parcelable{
	public String name = "";
	public String artist = "";
	public String rid = "";
	public String album = "";
	public int score = 0;
	public int duration = 0;
	public int playCount = 0;

	public String localPath = "";
	public int localSize = 0;
	public String remoteUrl = "";
	public int remoteSize = 0;
	public String previewUrl = "";
	public int previewSize = 0;
	
	public int flag = 0;

	public String extra = "";

	public String userId = "";

	public String tag = "";
	public int dateAdded = 0;

	public int ringType = 1;
	public String extraInfo = "";

	public RingData() {
		flag = 0;
		extra = "";
	}

	public boolean hasPreview() {
		// Both a non-empty URL and a positive size are needed; a URL with size 0 counts as no
		// preview.
		if (!TextUtils.isEmpty(previewUrl) && previewSize > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasDownload() {
		// Either a remote URL with a positive size or a local path with a positive size is enough.
		if ((!TextUtils.isEmpty(remoteUrl) && remoteSize > 0)
				|| (!TextUtils.isEmpty(localPath) && localSize > 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return "name: " + name + ", artist: " + artist + ", rid: " + rid + ", duration: " + duration
				+ ", score: " + score + ", playcnt: " + playCount;
	}

	/**
	 * An empty rid becomes 0, and an unparsable rid is logged and also yields 0. With userId "u",
	 * ringType 2 and rid "123" the result is 1000000123. No offset is added when userId is empty,
	 * the rid exceeds 900000000 or ringType is 1. Offset values reach at most 1900000000, below
	 * the int maximum.
	 */
	public int getRidNumber() {
		int ridNumber = 0;
		String rid_temp = rid;
		if (rid.equals(""))
			rid_temp = "0";
		try {
			ridNumber = Integer.valueOf(rid_temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (userId.equals("") || ridNumber > 900000000 || ringType == 1) {
			return ridNumber;
		} else {
			// 自建彩铃加一个大的偏移量
			ridNumber += 1000000000;
		}

		return ridNumber;
	}

	/**
	 * Android unmarshals a Parcelable through this static CREATOR field.
	 */
	public static final Creator<RingData> CREATOR = new RingDataCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(artist);
		parcel.writeString(rid);
		parcel.writeString(album);
		parcel.writeInt(score);
		parcel.writeInt(duration);
		parcel.writeInt(playCount);

		parcel.writeString(localPath);
		parcel.writeInt(localSize);
		parcel.writeString(remoteUrl);
		parcel.writeInt(remoteSize);

		parcel.writeString(userId);
		parcel.writeString(tag);
		parcel.writeInt(dateAdded);

		parcel.writeInt(ringType);
		parcel.writeString(extraInfo);
		parcel.writeInt(flag);
	}
}
