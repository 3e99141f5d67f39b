/*
 * Holds the text fields that describe one video ringback item, and lets that item travel between
 * Android components as a Parcelable. All eleven fields are strings. writeToParcel writes them in
 * one fixed order, and both the Parcel constructor (called by CREATOR) and readFromParcel read
 * them back in that same order.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频彩铃的视频信息。
 */
public class CailingVideo implements Parcelable {
    /**
     * Every field is a nullable string. Price and validDay are kept as text and are never parsed
     * here.
     */
    private String musicId;
    private String contentId;
    private String copyrightId;
    private String name;
    private String price;
    private String type;
    private String validDay;
    private String spName;
    private String spId;
    /**
     * thumblUrl is the cover image that the list adapter in CailingVideoListFragment loads with
     * rounded corners.
     */
    private String thumblUrl;
    private String videoUrl;

    /**
     * Leaves every field null until the setters fill it in.
     */
    public CailingVideo() {

    }

    public String getContentId() {
        return contentId;
    }

    public String getCopyrightId() {
        return copyrightId;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSpId() {
        return spId;
    }

    public String getSpName() {
        return spName;
    }

    public String getThumblUrl() {
        return thumblUrl;
    }

    public String getType() {
        return type;
    }

    public String getValidDay() {
        return validDay;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Overwrites this instance's fields from a parcel. It must read in exactly the order
     * writeToParcel writes, or values land in the wrong fields.
     */
    public void readFromParcel(Parcel in) {
        musicId = in.readString();
        contentId = in.readString();
        copyrightId = in.readString();
        name = in.readString();
        price = in.readString();
        type = in.readString();
        validDay = in.readString();
        spName = in.readString();
        spId = in.readString();
        thumblUrl = in.readString();
        videoUrl = in.readString();
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCopyrightId(String copyrightId) {
        this.copyrightId = copyrightId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public void setThumblUrl(String thumblUrl) {
        this.thumblUrl = thumblUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidDay(String validDay) {
        this.validDay = validDay;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that readFromParcel and the Parcel
        // constructor also follow. A new field has to be added at the same position in all three.
        dest.writeString(musicId);
        dest.writeString(contentId);
        dest.writeString(copyrightId);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(type);
        dest.writeString(validDay);
        dest.writeString(spName);
        dest.writeString(spId);
        dest.writeString(thumblUrl);
        dest.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances, for example the list that
     * CailingVideoPlayActivity.start puts into an Intent extra.
     */
    public static final Creator<CailingVideo> CREATOR = new Creator<CailingVideo>() {
        @Override
        public CailingVideo createFromParcel(Parcel in) {
            return new CailingVideo(in);
        }

        @Override
        public CailingVideo[] newArray(int size) {
            return new CailingVideo[size];
        }
    };

    /**
     * Called by CREATOR. It reads the same eleven strings in the order writeToParcel wrote them.
     */
    protected CailingVideo(Parcel in) {
        musicId = in.readString();
        contentId = in.readString();
        copyrightId = in.readString();
        name = in.readString();
        price = in.readString();
        type = in.readString();
        validDay = in.readString();
        spName = in.readString();
        spId = in.readString();
        thumblUrl = in.readString();
        videoUrl = in.readString();
    }
}
