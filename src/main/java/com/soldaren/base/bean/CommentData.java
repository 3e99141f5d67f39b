package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a ring (or a lyric, when islyric is 1), with the comment it replies to (the t*
 * fields). Field names are the server's JSON keys.
 */
public class CommentData implements Parcelable {
    public String cid = "";
    public String rid = "";
    public String uid = "";
    public String ruid = "";
    public String ddid = "";
    public String name = "";
    public String head_url = "";
    public String comment = "";
    public String createtime = "";
    public int upvote;
    public int reply;
    public int islyric;
    public int lyricok;
    public int hasmoreLyric;
    public String songname = "";
    public String artist = "";
    public String catetoryHint = "";
    public String tcid = "";
    public String tuid = "";
    public String tname = "";
    public String tcomment = "";

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes every field, in the order CREATOR reads them. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cid);
        out.writeString(rid);
        out.writeString(uid);
        out.writeString(ruid);
        out.writeString(ddid);
        out.writeString(name);
        out.writeString(head_url);
        out.writeString(comment);
        out.writeString(createtime);
        out.writeInt(upvote);
        out.writeInt(reply);
        out.writeInt(islyric);
        out.writeInt(lyricok);
        out.writeInt(hasmoreLyric);
        out.writeString(songname);
        out.writeString(artist);
        out.writeString(catetoryHint);
        out.writeString(tcid);
        out.writeString(tuid);
        out.writeString(tname);
        out.writeString(tcomment);
    }

    public static final Creator<CommentData> CREATOR = new Creator<CommentData>() {
        @Override
        public CommentData createFromParcel(Parcel in) {
            CommentData c = new CommentData();
            c.cid = in.readString();
            c.rid = in.readString();
            c.uid = in.readString();
            c.ruid = in.readString();
            c.ddid = in.readString();
            c.name = in.readString();
            c.head_url = in.readString();
            c.comment = in.readString();
            c.createtime = in.readString();
            c.upvote = in.readInt();
            c.reply = in.readInt();
            c.islyric = in.readInt();
            c.lyricok = in.readInt();
            c.hasmoreLyric = in.readInt();
            c.songname = in.readString();
            c.artist = in.readString();
            c.catetoryHint = in.readString();
            c.tcid = in.readString();
            c.tuid = in.readString();
            c.tname = in.readString();
            c.tcomment = in.readString();
            return c;
        }

        @Override
        public CommentData[] newArray(int size) {
            return new CommentData[size];
        }
    };
}
