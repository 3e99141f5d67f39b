package com.garretra.kshare.requestobjs;

import java.io.Serializable;

/**
 * A song as a shared post: who shares it and what (song, singer, picture url, lyrics), and
 * whether it is audio, video or both.
 */
public class Weibo implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum MEDIA_TYPE {
        Audio, Video, Both
    }

    public String userId;
    public String accountName;
    public String shareSource;
    public String title;
    public String fcid;
    public String songId;
    public String url;
    public String lrcPath;
    public String songName;
    public String singer;

    @Override
    public String toString() {
        return "songId=" + songId + " song=" + songName + " singer=" + singer + " fcid=" + fcid
                + " account=" + accountName;
    }
}
