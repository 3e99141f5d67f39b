/*
 * Describes one chart entry and lets it be written to and rebuilt from an Android Parcel. Its
 * public fields hold a name, a type string, a numeric id, a url, three optional sheet-list ids and
 * a fixed flag. isSheetHeadList counts an entry as a sheet-head list when any of the three
 * sheet-list ids differs from -1. writeToParcel and the Parcel constructor handle the fields in
 * the same order, and CREATOR relies on that order to rebuild instances.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 榜单的数据结构
 */

public class TopListData implements Parcelable {
    public static final int CONCERN_ID = Integer.MAX_VALUE;
    public static final long SHEET_LIST_ID_NONE = -1L;
    public static final int ID_COPYWRITING_LIST = 117;
    public static final int ID_HOT_LIST = 1;

    public String name;
    public String type;
    public int id;
    public String url;
    /**
     * Each sheet-list id starts at SHEET_LIST_ID_NONE, so a freshly built instance is not a
     * sheet-head list.
     */
    public long sheetListId = SHEET_LIST_ID_NONE;
    public long sheetListIdv2 = SHEET_LIST_ID_NONE;
    public long sheetListIdv3 = SHEET_LIST_ID_NONE;
    public int fixed;// 是否是固定在榜单首位:0为不是，1为是

    // 榜单的type值
    public static String list_type = "list"; //榜单
    public static String artist_type = "artist"; //歌手分类
    public static String html_type = "html";
    public static String collect_type = "collect"; //收藏
    public static String concern_type = "concern"; //关注
    public static String video_type = "video"; //视频
    public static String taglist_type = "tagList"; //标签分类


    public static boolean isSheetHeadList(TopListData listData) {
        if (listData == null) {
            return false;
        }
        // Returns true if any single id is set. For example, sheetListId -1 with sheetListIdv2 5
        // gives true. The literal -1L is the same value as SHEET_LIST_ID_NONE.
        return listData.sheetListIdv2 != -1L|| listData.sheetListId != -1L ||listData.sheetListIdv3 != -1L;
    }

    @Override
    public String toString() {
        return "TopListData{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", sheetListId=" + sheetListId +
                ", sheetListIdv2=" + sheetListIdv2 +
                ", sheetListIdv3=" + sheetListIdv3 +
                ", fixed=" + fixed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly; swapping two
        // writes would put values into the wrong fields on read.
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeLong(this.sheetListId);
        dest.writeLong(this.sheetListIdv2);
        dest.writeLong(this.sheetListIdv3);
        dest.writeInt(this.fixed);
    }

    public TopListData() {
    }

    protected TopListData(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.id = in.readInt();
        this.url = in.readString();
        this.sheetListId = in.readLong();
        this.sheetListIdv2 = in.readLong();
        this.sheetListIdv3 = in.readLong();
        this.fixed = in.readInt();
    }

    /**
     * Parcel readers use CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TopListData> CREATOR = new Parcelable.Creator<TopListData>() {
        @Override
        public TopListData createFromParcel(Parcel source) {
            return new TopListData(source);
        }

        @Override
        public TopListData[] newArray(int size) {
            return new TopListData[size];
        }
    };
}
