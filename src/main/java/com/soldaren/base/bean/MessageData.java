/*
 * Holds one message-center entry as 20 strings, defaulting to empty, and two ints, duration and
 * upvote. The entry travels through a Parcel as a Parcelable: writeToParcel writes all 22 fields,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order. Field
 * names are kept exactly as the data uses them.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息中心的数据bean
 */
public class MessageData implements Parcelable{

	public String name = "";
	public String uid = "";
	public String artist = "";
	public int duration = 0;
	public String head_url = "";
	public String hurl = "";
	public String lurl = "";
	public String lbr = "";
	public String hbr = "";
	public String date = "";
	public String rid = ""; // 铃声id
	public String desc = ""; // 描述
	public String feedtype = ""; // 消息类型
	public String ruid = "";
	public String tuid = "";
	public String ddid = "";
	public String tcid = "";
	public String cid = "";
	public String comment = "";
	public String tcomment = "";
	public String createtime = "";
	public int upvote = 0;

	/**
	 * Reads must follow writeToParcel's order exactly, because a Parcel carries no field names. A
	 * new field has to be added at the same position in both methods, or every later value shifts.
	 * A null string written there comes back as null, not as "".
	 */
	protected MessageData(Parcel in) {
		name = in.readString();
		uid = in.readString();
		artist = in.readString();
		duration = in.readInt();
		head_url = in.readString();
		hurl = in.readString();
		lurl = in.readString();
		lbr = in.readString();
		hbr = in.readString();
		date = in.readString();
		rid = in.readString();
		desc = in.readString();
		feedtype = in.readString();
		ruid = in.readString();
		tuid = in.readString();
		ddid = in.readString();
		tcid = in.readString();
		cid = in.readString();
		comment = in.readString();
		tcomment = in.readString();
		createtime = in.readString();
		upvote = in.readInt();
	}

	/**
	 * Android finds the Creator through this static field named CREATOR; newArray returns an array
	 * whose slots are all null.
	 */
	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
		@Override
		public MessageData createFromParcel(Parcel in) {
			return new MessageData(in);
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcelled form holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(name);
		parcel.writeString(uid);
		parcel.writeString(artist);
		parcel.writeInt(duration);
		parcel.writeString(head_url);
		parcel.writeString(hurl);
		parcel.writeString(lurl);
		parcel.writeString(lbr);
		parcel.writeString(hbr);
		parcel.writeString(date);
		parcel.writeString(rid);
		parcel.writeString(desc);
		parcel.writeString(feedtype);
		parcel.writeString(ruid);
		parcel.writeString(tuid);
		parcel.writeString(ddid);
		parcel.writeString(tcid);
		parcel.writeString(cid);
		parcel.writeString(comment);
		parcel.writeString(tcomment);
		parcel.writeString(createtime);
		parcel.writeInt(upvote);
	}

	/**
	 * Keeps the field defaults: empty strings and zero ints.
	 */
	public MessageData() {
		super();
	}
}
