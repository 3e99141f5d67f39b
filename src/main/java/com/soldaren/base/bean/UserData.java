/*
 * Carries one user's profile across components through Android's Parcel mechanism. writeToParcel
 * flattens the fields in a fixed sequence, the Parcel constructor reads them back in that same
 * sequence, and CREATOR routes unparceling to that constructor. The sequence is not the
 * declaration order, so adding, removing or retyping a field means changing both methods at the
 * same position.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User profile passed between components as a Parcelable. Every field is public and mutable.
 */
public class UserData implements Parcelable {
    public String userName;//用户姓名
    public String headUrl;

    public String uid;
    public String sex;
    public String bgurl;
    public String intro;
    public String ddid;
    public boolean followed;
    public int ringsNum;
    public int followerNum;//粉丝数量
    public int followingNum;//关注数量
    public int uploadEnable;
    public int isSuperUser;
    public int illegal;
    public String phone;
    public String followings;
    public String mood;
    public String horoscope;
    public String area;
    public boolean following;
    public int level;
    public int verify;


    /**
     * Android finds this static field by name when unparceling. createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates, leaving every slot null.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Leaves every String null, both booleans false and every int 0. writeString accepts null, so
     * such an instance still parcels and reads back with its nulls.
     */
    public UserData() {

    }


    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor; every value written is a string, int or
        // byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.headUrl);
        dest.writeString(this.uid);
        dest.writeString(this.sex);
        dest.writeString(this.bgurl);
        dest.writeString(this.intro);
        dest.writeString(this.ddid);
        // followed is written as a single byte, 1 or 0. The reader treats any nonzero byte as
        // true.
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ringsNum);
        dest.writeInt(this.followerNum);
        dest.writeInt(this.followingNum);
        // From here the order departs from declaration: isSuperUser, illegal, followings,
        // uploadEnable, then phone. The constructor repeats this exact order, so a swap on one
        // side alone shifts every later value into the wrong field.
        dest.writeInt(this.isSuperUser);
        dest.writeInt(this.illegal);
        dest.writeString(this.followings);
        dest.writeInt(this.uploadEnable);
        dest.writeString(this.phone);
        dest.writeString(this.mood);
        dest.writeString(this.horoscope);
        dest.writeString(this.area);
        // following uses the same one-byte encoding as followed.
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeInt(this.verify);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    protected UserData(Parcel in) {
        this.userName = in.readString();
        this.headUrl = in.readString();
        this.uid = in.readString();
        this.sex = in.readString();
        this.bgurl = in.readString();
        this.intro = in.readString();
        this.ddid = in.readString();
        this.followed = in.readByte() != 0;
        this.ringsNum = in.readInt();
        this.followerNum = in.readInt();
        this.followingNum = in.readInt();
        this.isSuperUser = in.readInt();
        this.illegal = in.readInt();
        this.followings = in.readString();
        this.uploadEnable = in.readInt();
        this.phone = in.readString();
        this.mood = in.readString();
        this.horoscope = in.readString();
        this.area = in.readString();
        this.following = in.readByte() != 0;
        this.level = in.readInt();
        this.verify = in.readInt();
    }
}
