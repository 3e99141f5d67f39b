package com.umeng.umzid.pro;

/**
 * A video on the phone as the scanner go0 finds it, under its short name: a() the album (the
 * media store's bucket) it is in, c() its media store id, h() its path, d() its length in
 * milliseconds.
 */
public class eo0 {
    int id;
    String album;
    String path;
    long duration;

    public String a() {
        return album;
    }

    public int c() {
        return id;
    }

    public long d() {
        return duration;
    }

    public String h() {
        return path;
    }
}
