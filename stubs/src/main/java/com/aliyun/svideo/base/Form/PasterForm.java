// Stand-in for the Aliyun short-video SDK and its demo modules (not served): one paster (sticker) of a resource pack, as LocalPaster.json holds it.
package com.aliyun.svideo.base.Form;

public class PasterForm {
    private int id;
    private int fontId;
    private String name;

    public int getId() {
        return id;
    }

    public int getFontId() {
        return fontId;
    }

    public String getName() {
        return name;
    }
}
