package com.soldaren.ui.utils;

/** Another name of BaseListAdapter; the work is BaseListAdapter's. */
public abstract class BaseCommentAdapter extends BaseListAdapter {
}
