/*
 * Holds the two lists of RingSheetInfo that are loaded together: sheets the user created and
 * sheets the user favorited. Each list stays null until its setter is called.
 */
package com.soldaren.base.bean;

import java.util.List;

/**
 * 用于加载自己创建的歌单和收藏的歌单的bean
 */

public class SheetListContent {
    private List<RingSheetInfo> createList;
    private List<RingSheetInfo> favoriteList;

    public List<RingSheetInfo> getCreateList() {
        return createList;
    }

    public List<RingSheetInfo> getFavoriteList() {
        return favoriteList;
    }

    public void setCreateList(List<RingSheetInfo> createList) {
        this.createList = createList;
    }

    public void setFavoriteList(List<RingSheetInfo> favoriteList) {
        this.favoriteList = favoriteList;
    }
}
