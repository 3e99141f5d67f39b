package com.soldaren.base.bean;

/** A ring sheet's tag: its id, name and category. */
public class SheetTag {

    private long id;
    private String name;
    private String cate;

    public SheetTag(long id, String name, String cate) {
        this.id = id;
        this.name = name;
        this.cate = cate;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCate() {
        return cate;
    }
}
