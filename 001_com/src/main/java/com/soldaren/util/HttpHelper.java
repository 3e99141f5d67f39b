package com.soldaren.util;

/** Another name of the request layer; the work is HttpUtils'. */
public class HttpHelper extends HttpUtils {
}
