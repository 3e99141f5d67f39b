/*
 * Adds ringtone-making fields to RingData: the date, progress, upload flag, make state and a local
 * cover path. copy() overwrites this object's ring fields from another RingData, copies the making
 * fields as well when the source is itself a MakeRingData, and returns this so the call can be
 * chained.
 */
package com.soldaren.base.bean;

/**
 * 手机铃声信息
 */
public class MakeRingData extends RingData {
    // 制作的时间
    public String makeDate = "";

    // 制作的进度
    public int percent;

    // 上传到服务器的标志
    public int upload;

    // 制作状态
    public int makeType;

    // 封面图片的本地路径
    public String coverPath = "";

    /**
     * Fields not assigned here keep their current values. coverPath is left unchanged in both
     * cases.
     */
    public MakeRingData copy(RingData ringData) {
        this.artist = ringData.artist;
        this.baiduURL = ringData.baiduURL;
        this.cid = ringData.cid;
        this.rid = ringData.rid;
        this.duration = ringData.duration;
        this.hasmedia = ringData.hasmedia;
        // The base URL, the URLs and the bitrates are copied through RingData's accessors rather
        // than as direct fields.
        setBaseUrl(ringData.getBaseUrl());
        setHighAACBitrate(ringData.getHighAACBitrate());
        setHighAACURL(ringData.getHighAACURL());
        this.isNew = ringData.isNew;
        setLowAACBitrate(ringData.getLowAACBitrate());
        setLowAACURL(ringData.getLowAACURL());
        this.singerId = ringData.singerId;
        this.name = ringData.name;
        this.playcnt = ringData.playcnt;
        this.price = ringData.price;
        this.score = ringData.score;
        this.valid = ringData.valid;
        this.localPath = ringData.localPath;

        // When the source is a plain RingData, percent, upload, makeDate and makeType keep their
        // current values.
        if (ringData instanceof MakeRingData) {
            this.percent = ((MakeRingData) ringData).percent;
            this.upload = ((MakeRingData) ringData).upload;
            this.makeDate = ((MakeRingData) ringData).makeDate;
            this.makeType = ((MakeRingData) ringData).makeType;
        }
        return this;
    }
}
