package com.soldaren.base.bean;

/**
 * A collection (精选集) of rings: id, title, picture, description and favourite count. Keys as the
 * server's.
 */
public class CollectData {
    public String id = "";
    public String title = "";
    public String pic = "";
    public String content = "";
    public String favNum = "";
}
