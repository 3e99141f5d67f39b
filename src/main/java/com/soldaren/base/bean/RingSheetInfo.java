/*
 * Song-sheet data bean that Android components pass to each other as a Parcelable. The parcel
 * carries no field names, so writeToParcel and the Parcel constructor must handle the same 22
 * fields in the same order. copyTo duplicates an instance field by field onto another object. The
 * Type and SheetType annotations tell lint which int and string constants are allowed, with no
 * check at runtime.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌单信息
 */

public class RingSheetInfo implements Parcelable {
	@IntDef({TYPE_NORMAL, TYPE_RANK, TYPE_RECOMMEND})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	public static final int TYPE_NORMAL = 0;
	/**
	 * Values are 0, 1 and 2; deriving them from TYPE_NORMAL keeps the three consecutive.
	 */
	public static final int TYPE_RANK = TYPE_NORMAL + 1;
	public static final int TYPE_RECOMMEND = TYPE_NORMAL + 2;

	/**
	 * Lint-only marker for strings that must equal SHEET_TYPE_FAVORITE or SHEET_TYPE_CREATE; no
	 * field in this class carries it.
	 */
	@StringDef({SHEET_TYPE_FAVORITE, SHEET_TYPE_CREATE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface SheetType {
	}

	private long sheetId;
	private String roomId;
	private String coverImg;
	private String roomImg;
	private String authorImg;
	private String authorName;
	private String authorId;
	private String sheetTitle;
	private boolean isPrivate;
	private int ringCount;
	private long createTime;
	private long updateTime;
	private String sheetDesc;
	private int playCount;
	private int favCount;
	/**
	 * Tag ids. Null when never set or set to null, but after unparceling the list always exists,
	 * even if it is empty.
	 */
	private List<Long> tags;
	/**
	 * Defaults to TYPE_NORMAL for sheets built with either public constructor; the Parcel
	 * constructor overwrites it with the parcelled value.
	 */
	private int type = TYPE_NORMAL;
	private List<String> topNameList;
	private String bgImg;
	private int online;
	private boolean ownerOnline;
	/** 1: the room owner has not opened song requests (点歌). */
	private int orderMode;

	public static final String SHEET_TYPE_FAVORITE = "favorite";
	/**
	 * The value sent for created sheets is "mine", not the constant's name.
	 */
	public static final String SHEET_TYPE_CREATE = "mine";

	/**
	 * Copies all 22 fields. A new field must be added here as well as in both parcel methods. tags
	 * and topNameList are passed by reference, so the source and target share the same list
	 * objects. A null target is ignored.
	 */
	public void copyTo(RingSheetInfo target) {
		if (target == null) {
			return;
		}

		target.setSheetId(sheetId);
		target.setRoomId(roomId);
		target.setAuthorName(authorName);
		target.setCoverImg(coverImg);
		target.setRoomImg(roomImg);
		target.setAuthorImg(authorImg);
		target.setSheetDesc(sheetDesc);
		target.setAuthorId(authorId);
		target.setCreateTime(createTime);
		target.setFavCount(favCount);
		target.setPlayCount(playCount);
		target.setPrivate(isPrivate);
		target.setSheetTitle(sheetTitle);
		target.setRingCount(ringCount);
		target.setTags(tags);
		target.setType(type);
		target.setTopNameList(topNameList);
		target.setBgImg(bgImg);
		target.setUpdateTime(updateTime);
		target.setOwnerOnline(ownerOnline);
		target.setOnline(online);
		// Assigned directly because the class has no setter for orderMode.
		target.orderMode = orderMode;
	}

	public int getOrderMode() {
		return orderMode;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getAuthorImg() {
		return authorImg;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getBgImg() {
		return bgImg;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getFavCount() {
		return favCount;
	}

	public int getOnline() {
		return online;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getRingCount() {
		return ringCount;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomImg() {
		return roomImg;
	}

	public String getSheetDesc() {
		return sheetDesc;
	}

	public long getSheetId() {
		return sheetId;
	}

	public String getSheetTitle() {
		return sheetTitle;
	}

	/**
	 * Null only for objects whose tags were never set or were set to null; an unparceled object
	 * returns an empty list instead.
	 */
	@Nullable
	public List<Long> getTags() {
		return tags;
	}

	public List<String> getTopNameList() {
		return topNameList;
	}

	@Type
	public int getType() {
		return type;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isOwnerOnline() {
		return ownerOnline;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setAuthorImg(String authorImg) {
		this.authorImg = authorImg;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setOwnerOnline(boolean ownerOnline) {
		this.ownerOnline = ownerOnline;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setPrivate(boolean aPrivate) {
		isPrivate = aPrivate;
	}

	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRoomImg(String roomImg) {
		this.roomImg = roomImg;
	}

	public void setSheetDesc(String sheetDesc) {
		this.sheetDesc = sheetDesc;
	}

	public void setSheetId(long sheetId) {
		this.sheetId = sheetId;
	}

	public void setSheetTitle(String sheetTitle) {
		this.sheetTitle = sheetTitle;
	}

	public void setTags(List<Long> tags) {
		this.tags = tags;
	}

	public void setTopNameList(List<String> topNameList) {
		this.topNameList = topNameList;
	}

	public void setType(@Type int type) {
		this.type = type;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public RingSheetInfo() {
	}

	/**
	 * Minimal sheet for creating a new one: every other field keeps its default of 0, null or
	 * false, and type stays TYPE_NORMAL.
	 */
	public RingSheetInfo(String authorId, String sheetTitle, boolean isPrivate) {
		this.authorId = authorId;
		this.sheetTitle = sheetTitle;
		this.isPrivate = isPrivate;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes is the parcel format: the Parcel constructor reads the same
		// sequence, so inserting, removing or reordering one write shifts every later read.
		dest.writeLong(this.sheetId);
		dest.writeString(this.roomId);
		dest.writeString(this.coverImg);
		dest.writeString(this.roomImg);
		dest.writeString(this.authorImg);
		dest.writeString(this.authorName);
		dest.writeString(this.authorId);
		dest.writeString(this.sheetTitle);
		// The boolean is stored as one byte and read back with readByte() != 0.
		dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
		dest.writeInt(this.ringCount);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeString(this.sheetDesc);
		dest.writeInt(this.playCount);
		dest.writeInt(this.favCount);
		// writeList tags each Long with its type, which is why the reader passes Long's class
		// loader to readList.
		dest.writeList(this.tags);
		dest.writeInt(this.type);
		// writeStringList writes a length of -1 for a null list, and createStringArrayList turns
		// that back into null, so a null topNameList round-trips as null, unlike tags.
		dest.writeStringList(this.topNameList);
		dest.writeString(this.bgImg);
		dest.writeInt(this.online);
		// ownerOnline is sent as an int 1 or 0, unlike isPrivate's byte; the reader tests == 1, so
		// only the value 1 restores true.
		dest.writeInt(this.ownerOnline ? 1 : 0);
		dest.writeInt(this.orderMode);
	}

	/**
	 * Reads must follow the exact sequence of writeToParcel; one mismatch misreads every field
	 * after it.
	 */
	protected RingSheetInfo(Parcel in) {
		this.sheetId = in.readLong();
		this.roomId = in.readString();
		this.coverImg = in.readString();
		this.roomImg = in.readString();
		this.authorImg = in.readString();
		this.authorName = in.readString();
		this.authorId = in.readString();
		this.sheetTitle = in.readString();
		this.isPrivate = in.readByte() != 0;
		this.ringCount = in.readInt();
		this.createTime = in.readLong();
		this.updateTime = in.readLong();
		this.sheetDesc = in.readString();
		this.playCount = in.readInt();
		this.favCount = in.readInt();
		// A new list is filled in place, so tags is never null after unparceling; a null list
		// written as length -1 just leaves it empty.
		this.tags = new ArrayList<>();
		in.readList(this.tags, Long.class.getClassLoader());
		this.type = in.readInt();
		this.topNameList = in.createStringArrayList();
		this.bgImg = in.readString();
		this.online = in.readInt();
		this.ownerOnline = in.readInt() == 1;
		this.orderMode = in.readInt();
	}

	/**
	 * Parcelable requires this static field: Android uses it to rebuild instances through the
	 * Parcel constructor and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<RingSheetInfo> CREATOR = new Parcelable.Creator<RingSheetInfo>() {
		@Override
		public RingSheetInfo createFromParcel(Parcel source) {
			return new RingSheetInfo(source);
		}

		@Override
		public RingSheetInfo[] newArray(int size) {
			return new RingSheetInfo[size];
		}
	};

}
