package com.soldaren.util.widget;

/** Another name of the toast helper; the work is ToastUtils'. */
public class ToastUtils2 extends ToastUtils {
}
