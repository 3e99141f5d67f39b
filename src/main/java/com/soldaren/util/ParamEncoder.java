package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Encodes a value for a request's query string. */
public class ParamEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
