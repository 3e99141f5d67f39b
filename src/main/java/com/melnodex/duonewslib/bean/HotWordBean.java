/*
 * Gson fills this bean from a JSON object with key_word, new and trend keys, and each value gets a
 * plain getter and setter; the new key lands in newX since a Java field cannot be named new.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

public class HotWordBean {

    @SerializedName("key_word")
    private String keyWord;
    @SerializedName("new")
    private int newX;
    @SerializedName("trend")
    private int trend;

    public String getKeyWord() {
        return keyWord;
    }

    public int getNewX() {
        return newX;
    }

    public int getTrend() {
        return trend;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setNewX(int newX) {
        this.newX = newX;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }
}
