package com.soldaren.base.bean;

/** A carrier ring's playable link with its format and bitrate. */
public class RingAntiStealData {

    public String url;
    public String format;
    public int bitrate;

    public RingAntiStealData(String url, String format, int bitrate) {
        this.url = url;
        this.format = format;
        this.bitrate = bitrate;
    }
}
