/*
 * Plain holder for one ringtone's id, name and artist.
 */
package com.soldaren.base.bean;

public class SchemeRingData {
    public String rid; //铃声id
    public String name; //铃声名称
    public String artist;
}
