package com.soldaren.util;

/** Another name of StringUtils; the work is StringUtils'. */
public class StringUtil extends StringUtils {
}
