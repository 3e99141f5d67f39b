// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): plugin file names.
package com.telnenor.mobile.plugin.framework;

/** A plugin file is named {@code <name>-<version>.apk}. */
public class Utils {
    public static boolean isPluginFile(String fileName) {
        return fileName.endsWith(".apk") && fileName.indexOf('-') > 0;
    }

    /** {name, version} of a plugin file name. */
    public static String[] getPluginDesc(String fileName) {
        String base = fileName.substring(0, fileName.length() - ".apk".length());
        int dash = base.indexOf('-');
        return new String[]{base.substring(0, dash), base.substring(dash + 1)};
    }
}
