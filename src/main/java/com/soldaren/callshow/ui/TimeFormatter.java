package com.soldaren.callshow.ui;

/**
 * How long ago, for the after-call card: "刚刚", minutes, hours or days.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    static String format(long seconds) {
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        }
        return seconds / 86400 + "天前";
    }
}
