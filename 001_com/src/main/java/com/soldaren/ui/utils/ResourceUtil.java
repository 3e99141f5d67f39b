package com.soldaren.ui.utils;

/** Another name of ColorUtils; the work is ColorUtils'. */
public class ResourceUtil extends ColorUtils {
}
