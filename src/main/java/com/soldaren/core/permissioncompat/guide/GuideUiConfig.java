package com.soldaren.core.permissioncompat.guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the permission guide shows: the permission type and the tip, with the span of the
 * permission's name in it.
 */
public class GuideUiConfig implements Parcelable {
    int type;
    String title;
    int titleSpanStart = -1;
    int titleSpanEnd = -1;

    public GuideUiConfig() {
    }

    public GuideUiConfig setType(int type) {
        this.type = type;
        return this;
    }

    public GuideUiConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public GuideUiConfig setTitleSpanStart(int start) {
        this.titleSpanStart = start;
        return this;
    }

    public GuideUiConfig setTitleSpanEnd(int end) {
        this.titleSpanEnd = end;
        return this;
    }

    protected GuideUiConfig(Parcel in) {
        type = in.readInt();
        title = in.readString();
        titleSpanStart = in.readInt();
        titleSpanEnd = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(titleSpanStart);
        dest.writeInt(titleSpanEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuideUiConfig> CREATOR = new Creator<GuideUiConfig>() {
        @Override
        public GuideUiConfig createFromParcel(Parcel in) {
            return new GuideUiConfig(in);
        }

        @Override
        public GuideUiConfig[] newArray(int size) {
            return new GuideUiConfig[size];
        }
    };
}
