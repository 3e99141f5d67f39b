package com.umeng.umzid.pro;

/**
 * A video on the phone as the scanner PhoneVideoScanner finds it: getAlbum() the album (the
 * media store's bucket) it is in, getId() its media store id, getPath() its path, getDuration()
 * its length in milliseconds.
 */
public class PhoneVideo {
    int id;
    String album;
    String path;
    long duration;

    public String getAlbum() {
        return album;
    }

    public int getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
