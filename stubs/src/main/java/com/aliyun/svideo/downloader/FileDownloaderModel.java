// Stand-in for the Aliyun short-video SDK and its demo modules (not served): a row of the resource downloader's table.
package com.aliyun.svideo.downloader;

/** A downloaded (or bundled) resource: its pack, its place on disk and its paster. */
public class FileDownloaderModel {
    private int id;
    private int taskId;
    private int isnew;
    private int level;
    private int effectType;
    private int subid;
    private int fontid;
    private int isunzip;
    private String path;
    private String icon;
    private String description;
    private String name;
    private String nameEn;
    private String url;
    private String subicon;
    private String subname;

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setSubid(int subid) {
        this.subid = subid;
    }

    public void setFontid(int fontid) {
        this.fontid = fontid;
    }

    public void setIsunzip(int isunzip) {
        this.isunzip = isunzip;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubicon(String subicon) {
        this.subicon = subicon;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }
}
