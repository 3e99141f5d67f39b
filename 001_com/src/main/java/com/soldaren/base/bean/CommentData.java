package com.soldaren.base.bean;

/**
 * A comment on a ring (or a lyric, when islyric is 1), with the comment it replies to (the t*
 * fields). Field names are the server's JSON keys.
 */
public class CommentData {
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
}
