package com.soldaren.base.bean;

/**
 * A list that screens show and the player plays: items by position, its id and kind, and paging
 * from the server (retrieve the next page, refresh, reload).
 */
public interface DDList {

    Object get(int pos);

    int size();

    void del(int pos);

    String getListId();

    ListType.LIST_TYPE getListType();

    String getBaseURL();

    boolean isRetrieving();

    boolean hasMoreData();

    void retrieveData();

    void refreshData();

    void reloadData();
}
