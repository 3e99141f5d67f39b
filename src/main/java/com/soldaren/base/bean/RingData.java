/*
 * Holds one ringtone's metadata and moves it between Android components through Parcelable, where
 * writeToParcel and CREATOR must handle the same fields in the same order. copy makes a
 * field-by-field duplicate. The play URL getters put an http host taken from MessageCenter's
 * singleton in front of stored relative paths. getRid turns the string rid into an int, adding a
 * fixed offset in one case, and getTags parses the comma-separated tag field. hasMP3Url and
 * hasAACUrl report whether an address and a positive bitrate are both set.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.soldaren.util.MessageCenter;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * String fields start as "" rather than null, so on a freshly constructed object checks such as
 * cid.equals("") and the isEmpty tests run without null guards.
 */
public class RingData implements Parcelable {
    public int ctVip;
    public String ctWavUrl = "";
    public String cuftp = "";
    public String cusid = "";
    public String cuurl = "";
    public int cuvip;
    public String cuvalid = "";
    public String date = "";
    public int duration;
    public int isNew;
    public int lyric;
    public int playcnt;
    public int price;
    public int score;
    public String name = "";
    public String artist = "";
    public String rid = "";
    public String baiduURL = "";
    private String baseUrl = "";
    private String lowAACURL = "";// 低码率AAC URL
    private int lowAACBitrate;// 低码率的AAC的码率
    private String highAACURL = "";// 高码率AAC URL
    private int highAACBitrate;// 高码率的AAC的码率
    private String mp3URL = "";// MP3的URL
    private int mp3Bitrate;// MP3的码率

    public String localPath = "";

    //cmcc
    public String cid = "";
    public String valid = "";//有效期
    /**
     * The default of 1 matters to getRid, which adds its offset only when hasmedia is not 1, so a
     * new object gets no offset unless this is changed.
     */
    public int hasmedia = 1;//是否有效
    public String singerId = "";
    //ctcc
    public String ctcid = "";
    public int cthasmedia = 0;
    public String ctvalid = "";
    //cucc
    public String cucid = "";
    public int hasshow = 0;
    public String uid = "";//上传用户的uid，未上传用户时为""
    public int isHot = 0;
    public String userHead = "";
    public int commentNum = 0;
    public String nameAlpha = "";
    private String playHighAACURL = "";//直接播放的aac url
    public String vurl = "";// 视频URL
    public String vmd5 = "";
    public String vcover = "";// 视频封面
    public double aspect;// 视频宽高比
    public String ringCover = "";
    public String sheetIds = "";
    public String longName = "";
    public int charge;
    public String trend = "";
    public int downQuality;
    public String cate = "";
    public String newOrHot = "";
    public int share;
    public String info = "";
    public String ddid = "";
    public String tags = "";// 标签id，逗号分隔

    /**
     * Android uses this static field to rebuild objects from a Parcel; every read below must match
     * the type and position of the matching write in writeToParcel, or every later field is read
     * from the wrong bytes.
     */
    public static final Parcelable.Creator<RingData> CREATOR =
            new Parcelable.Creator<RingData>() {
                @Override
                public RingData createFromParcel(Parcel in) {
                    // Fields that are never read here keep the defaults from their declarations.
                    RingData data = new RingData();
                    data.name = in.readString();
                    data.artist = in.readString();
                    data.rid = in.readString();
                    data.baiduURL = in.readString();
                    data.score = in.readInt();
                    data.duration = in.readInt();
                    data.playcnt = in.readInt();
                    data.lowAACURL = in.readString();
                    data.lowAACBitrate = in.readInt();
                    data.highAACURL = in.readString();
                    data.highAACBitrate = in.readInt();
                    data.cid = in.readString();
                    data.valid = in.readString();
                    data.price = in.readInt();
                    data.hasmedia = in.readInt();
                    data.singerId = in.readString();
                    data.isNew = in.readInt();
                    data.ctcid = in.readString();
                    data.ctvalid = in.readString();
                    data.ctprice = in.readInt();
                    data.cthasmedia = in.readInt();
                    data.ctVip = in.readInt();
                    data.ctWavUrl = in.readString();
                    data.cuvip = in.readInt();
                    data.cuftp = in.readString();
                    data.cucid = in.readString();
                    data.cusid = in.readString();
                    data.cuvalid = in.readString();
                    data.cuurl = in.readString();
                    data.hasshow = in.readInt();
                    data.uid = in.readString();
                    data.isHot = in.readInt();
                    data.userHead = in.readString();
                    data.commentNum = in.readInt();
                    data.date = in.readString();
                    data.lyric = in.readInt();
                    data.vurl = in.readString();
                    data.vmd5 = in.readString();
                    data.vcover = in.readString();
                    // readDouble pairs with writeDouble for aspect; reading it as an int would
                    // shift the position of every field that follows.
                    data.aspect = in.readDouble();
                    data.ringCover = in.readString();
                    data.sheetIds = in.readString();
                    data.longName = in.readString();
                    data.charge = in.readInt();
                    data.trend = in.readString();
                    data.downQuality = in.readInt();
                    data.cate = in.readString();
                    data.newOrHot = in.readString();
                    data.share = in.readInt();
                    data.info = in.readString();
                    data.ddid = in.readString();
                    data.tags = in.readString();
                    return data;
                }

                @Override
                public RingData[] newArray(int size) {
                    // Parcel calls this to size typed arrays before it fills their slots; the new
                    // slots start as null.
                    return new RingData[size];
                }
            };
    public int ctprice;

    public RingData() {

    }

    /**
     * Shallow copy: Strings are shared, but they are immutable, so later assignments to one
     * object's fields never show up in the other.
     */
    public RingData copy() {
        RingData rd = new RingData();
        rd.name = this.name;
        rd.nameAlpha = this.nameAlpha;
        rd.artist = this.artist;
        rd.rid = this.rid;
        rd.baiduURL = this.baiduURL;
        rd.score = this.score;
        rd.uid = this.uid;
        rd.userHead = this.userHead;
        rd.duration = this.duration;
        rd.playcnt = this.playcnt;

        rd.baseUrl = this.baseUrl;
        rd.lowAACURL = this.lowAACURL;
        rd.lowAACBitrate = this.lowAACBitrate;
        rd.highAACURL = this.highAACURL;
        rd.highAACBitrate = this.highAACBitrate;
        rd.mp3URL = this.mp3URL;
        rd.mp3Bitrate = this.mp3Bitrate;

        rd.playHighAACURL = this.playHighAACURL;

        rd.isNew = this.isNew;

        rd.localPath = this.localPath;

        //cmcc
        rd.cid = this.cid;
        rd.valid = this.valid;
        rd.price = this.price;
        rd.hasmedia = this.hasmedia;
        rd.singerId = this.singerId;
        //ctcc
        rd.ctcid = this.ctcid;
        rd.ctvalid = this.ctvalid;
        rd.ctprice = this.ctprice;
        rd.cthasmedia = this.cthasmedia;
        rd.ctVip = this.ctVip;
        rd.ctWavUrl = this.ctWavUrl;
        //cucc
        rd.cuvip = this.cuvip;
        rd.cuftp = this.cuftp;
        rd.cucid = this.cucid;
        rd.cuvalid = this.cuvalid;
        rd.cusid = this.cusid;
        rd.cuurl = this.cuurl;
        rd.hasshow = this.hasshow;

        rd.isHot = this.isHot;
        rd.commentNum = this.commentNum;
        rd.date = this.date;
        rd.lyric = this.lyric;
        rd.vurl = this.vurl;
        rd.vmd5 = this.vmd5;
        rd.vcover = this.vcover;
        rd.aspect = this.aspect;
        rd.ringCover = this.ringCover;
        rd.sheetIds = this.sheetIds;
        rd.longName = this.longName;
        rd.charge = this.charge;
        rd.trend = this.trend;
        rd.downQuality = this.downQuality;
        rd.cate = this.cate;
        rd.newOrHot = this.newOrHot;
        rd.share = this.share;
        rd.info = this.info;
        rd.ddid = this.ddid;
        rd.tags = this.tags;

        return rd;
    }

    /**
     * The prefix is rebuilt on every call from the host MessageCenter currently holds, so a host
     * change affects all later play URLs.
     */
    public String getBaseUrl() {
        return "http://" + MessageCenter.getInstance().getHost();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPlayHighAACUrl() {
        // Prefers the relative highAACURL joined to the host; only when that is empty does it fall
        // back to the full URL stored through setPlayHighAACURL.
        if (!StringUtils.isEmpty(highAACURL)) {
            return getBaseUrl() + highAACURL;
        } else {
            return playHighAACURL;
        }
    }

    public void setPlayHighAACURL(String url) {
        this.playHighAACURL = url;
    }

    /*
     * 获取高码率的aac的URL，播放要使用getPlayHighAACUrl()
     */
    public String getHighAACURL() {
        return highAACURL;
    }

    public void setHighAACURL(String url) {
        this.highAACURL = url;
    }

    public void setHighAACBitrate(int bitrate) {
        this.highAACBitrate = bitrate;
    }

    public int getHighAACBitrate() {
        return highAACBitrate;
    }

    /*
     * 获取播放用的低码率AAC的地址，供播放使用。
     */
    public String getPlayLowAACURL() {
        return getBaseUrl() + lowAACURL;
    }

    /*
     * 获取低码率的AAC地址。
     */
    public String getLowAACURL() {
        return lowAACURL;
    }

    public void setLowAACURL(String url) {
        this.lowAACURL = url;
    }

    public void setLowAACBitrate(int bitrate) {
        this.lowAACBitrate = bitrate;
    }

    public int getLowAACBitrate() {
        return lowAACBitrate;
    }

    public String getPlayMp3Url() {
        // Built like getPlayLowAACURL: host prefix plus mp3URL, with no emptiness check.
        return getBaseUrl() + mp3URL;
    }

    public String getMp3URL() {
        return mp3URL;
    }

    public void setMp3URL(String mp3URL) {
        this.mp3URL = mp3URL;
    }

    public void setMp3Bitrate(int mp3Bitrate) {
        this.mp3Bitrate = mp3Bitrate;
    }

    public int getMp3Bitrate() {
        return mp3Bitrate;
    }

    public String getVideoUrl() {
        return vurl;
    }

    public String getVideoCoverUrl() {
        return vcover;
    }

    public double getAspect() {
        return aspect;
    }

    public String getTagsString() {
        return tags;
    }

    /** The tag ids of the comma-separated tags field; a part that is no number is skipped. */
    public List<Long> getTags() {
        // For example, tags "3, 7,x" gives [3, 7]: each part is trimmed before parsing and "x" is
        // dropped; an empty tags string splits to one empty part, which fails to parse, so the
        // list is empty.
        List<Long> ids = new ArrayList<>();
        for (String part : tags.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not a tag id
            }
        }
        return ids;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    public boolean hasMP3Url() {
        // Both conditions are needed: a URL with bitrate 0, or a bitrate with no URL, counts as no
        // MP3.
        return !TextUtils.isEmpty(mp3URL) && mp3Bitrate > 0;
    }

    public boolean hasAACUrl(){
        // True if either the high or the low AAC pair is complete; each pair needs a non-empty URL
        // and a bitrate above zero.
        return (!TextUtils.isEmpty(highAACURL) && highAACBitrate>0)
                || (!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only identifying and playback-count fields are printed, which keeps log lines short.
        return builder.append("name: ").append(name)
                .append(", artist: ").append(artist)
                .append(", uid:").append(uid)
                .append(", rid: ").append(rid)
                .append(", duration: ").append(duration)
                .append(", score: ").append(score)
                .append(", playcnt: ").append(playcnt).toString();
    }

    /**
     * Parses rid to an int and, in one case, shifts it into a separate number range.
     */
    public int getRid() {
        int ridInt = 0;
        try {
            // An empty rid becomes 0; a non-numeric rid, or one beyond the int range such as
            // "3000000000", throws and leaves ridInt at 0.
            ridInt = Integer.valueOf(rid.equals("") ? "0" : rid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 有cid且hasmedia不为1时，rid加上偏移量
        if ((!cid.equals("")) && (ridInt <= 900000000) && hasmedia != 1) {
            ridInt += 1000000000;
        }
        return ridInt;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(artist);
        out.writeString(rid);
        out.writeString(baiduURL);
        out.writeInt(score);
        out.writeInt(duration);
        out.writeInt(playcnt);
        out.writeString(lowAACURL);
        out.writeInt(lowAACBitrate);
        out.writeString(highAACURL);
        out.writeInt(highAACBitrate);

        out.writeString(cid);
        out.writeString(valid);
        out.writeInt(price);
        out.writeInt(hasmedia);
        out.writeString(singerId);
        out.writeInt(isNew);

        out.writeString(ctcid);
        out.writeString(ctvalid);
        out.writeInt(ctprice);
        out.writeInt(cthasmedia);
        out.writeInt(ctVip);
        out.writeString(ctWavUrl);

        out.writeInt(cuvip);
        out.writeString(cuftp);
        out.writeString(cucid);
        out.writeString(cusid);
        out.writeString(cuvalid);
        out.writeString(cuurl);
        out.writeInt(hasshow);

        out.writeString(uid);
        out.writeInt(isHot);
        out.writeString(userHead);
        out.writeInt(commentNum);
        out.writeString(date);
        out.writeInt(lyric);
        out.writeString(vurl);
        out.writeString(vmd5);
        out.writeString(vcover);
        out.writeDouble(aspect);
        out.writeString(ringCover);
        out.writeString(sheetIds);
        out.writeString(longName);
        out.writeInt(charge);
        out.writeString(trend);
        out.writeInt(downQuality);
        out.writeString(cate);
        out.writeString(newOrHot);
        out.writeInt(share);
        out.writeString(info);
        out.writeString(ddid);
        out.writeString(tags);
    }

}
