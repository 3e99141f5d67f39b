// Stand-in for the Aliyun short-video SDK and its demo modules (not served): a resource pack (captions or overlays), as its LocalPaster.json holds it.
package com.aliyun.svideo.base.Form;

import java.util.List;

public class ResourceForm {
    private int id;
    private int isNew;
    private int level;
    private String name;
    private String nameEn;
    private List<PasterForm> pasterList;

    public int getId() {
        return id;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public List<PasterForm> getPasterList() {
        return pasterList;
    }
}
