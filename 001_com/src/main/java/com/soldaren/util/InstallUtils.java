package com.soldaren.util;

/** Another name of AppMarketUtils; the work is AppMarketUtils'. */
public class InstallUtils extends AppMarketUtils {
}
