package com.soldaren.util;

/** Another name of ScreenUtil; the work is ScreenUtil's. */
public class ConfigHelper extends ScreenUtil {
}
