package com.soldaren.util;

/** Another name of DateUtils2; the work is DateUtils2's. */
public class NumberUtils extends DateUtils2 {
}
