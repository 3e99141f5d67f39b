package com.soldaren.ui.utils;

import android.widget.AdapterView;

import com.soldaren.base.bean.DDList;

/** A list's item click listener (ItemClickListeners): the list whose items it plays or opens. */
public abstract class BaseItemClickListener implements AdapterView.OnItemClickListener {
    protected DDList dataList;
}
