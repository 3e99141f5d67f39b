package com.soldaren.util.widget;

/** Another name of the toast helper; the work is ToastUtils'. */
public class ToastUtil extends ToastUtils {
}
