package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The common part of a news API answer: ret is 0 on success.
 */
public class BaseBean {

    @SerializedName("ret")
    private int ret;

    public int getRet() {
        return ret;
    }
}
