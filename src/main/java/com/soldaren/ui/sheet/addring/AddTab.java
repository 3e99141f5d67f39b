/*
 * Parcelable value holder for one tab of the add-ring screen: a title, a type that TYPE_UPLOAD or
 * TYPE_FAVORITE names, and a string key. writeToParcel writes title, type and key in that order,
 * and the Parcel constructor reads them back in the same order, so a field added or moved on one
 * side must be matched on the other.
 */
package com.soldaren.ui.sheet.addring;

import android.os.Parcel;
import android.os.Parcelable;

class AddTab implements Parcelable {
    // 将从我的上传中选择
    public static final int TYPE_UPLOAD = 1;
    // 将从我的收藏中选择铃声列表
    public static final int TYPE_FAVORITE = 2;

    private String title;
    private int type;
    private String key;


    AddTab(String title, int type, String key) {
        this.title = title;
        this.type = type;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // ============================ 下面是实现Parcelable需要实现的方法 =============================
    public static final Parcelable.Creator<AddTab> CREATOR = new Parcelable.Creator<AddTab>() {
        // Android looks up this static CREATOR when it unparcels an AddTab; it delegates to the
        // Parcel constructor.
        @Override
        public AddTab createFromParcel(Parcel in) {
            return new AddTab(in);
        }

        @Override
        public AddTab[] newArray(int size) {
            return new AddTab[size];
        }
    };

    /**
     * The tab holds no file descriptors, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the reads in the Parcel constructor, or fields come back mixed up.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.key);
    }

    protected AddTab(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.key = in.readString();
    }
}
