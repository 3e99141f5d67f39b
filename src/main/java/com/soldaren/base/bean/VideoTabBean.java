package com.soldaren.base.bean;

/** A tab of the video home: its name, its kind (0 a video list) and its list id. */
public class VideoTabBean {

    private String name;
    private int type;
    private int id;

    public VideoTabBean(String name, int type, int id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
