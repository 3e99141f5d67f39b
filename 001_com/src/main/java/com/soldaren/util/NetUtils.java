package com.soldaren.util;

/** Another name of HttpUtils; the work is HttpUtils'. */
public class NetUtils extends HttpUtils {
}
