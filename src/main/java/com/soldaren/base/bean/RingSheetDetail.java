package com.soldaren.base.bean;

import java.util.ArrayList;
import java.util.List;

/** A ring sheet as its detail page shows it: the sheet's info and its rings, in order. */
public class RingSheetDetail {
    private RingSheetInfo info;
    private List<RingData> list = new ArrayList<>();

    public RingSheetInfo getInfo() {
        return info;
    }

    public void setInfo(RingSheetInfo info) {
        this.info = info;
    }

    public List<RingData> getList() {
        return list;
    }

    public void setList(List<RingData> list) {
        this.list = list;
    }
}
