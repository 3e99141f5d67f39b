package com.soldaren.util;

/**
 * Reports what users do to the log server, through HttpUtils.logEvent: actions on rings and
 * videos by action code (the callers' codes, e.g. 0 favourite, 20 comments, 21 download), and
 * clicks and favourites of ring sheets. The extras are "&key=value" pairs the caller built.
 */
public class StatisticsHelper {

    /**
     * True once the sheet square has been opened from the fun page; its sheet clicks are then
     * reported under "fun_square_" list tags instead of "square_".
     */
    public static boolean funSquareEnabled = false;

    /** An action on a ring. */
    public static void logRingAction(String rid, int action, String params) {
        HttpUtils.logEvent("ring_action", String.valueOf(action), "&rid=" + rid + nonNull(params));
    }

    /** The same as logRingAction. */
    public static void report(String rid, int action, String params) {
        logRingAction(rid, action, params);
    }

    /** An action on a short video (0/1 favourite added/removed, 2 share, 5 set, 6 wallpaper …). */
    public static void logVideoEvent(String rid, int action, String params) {
        HttpUtils.logEvent("video_action", String.valueOf(action), "&rid=" + rid + nonNull(params));
    }

    /** A ring sheet opened from a list: from is the list (page) it was opened from. */
    public static void reportSheetClick(long sheetId, String from, String params) {
        HttpUtils.logEvent("sheet_click", nonNull(from), "&sheetid=" + sheetId + nonNull(params));
    }

    /** A ring sheet added to the user's favourites. */
    public static void reportSheetFavorite(long sheetId, String from, String params) {
        HttpUtils.logEvent("sheet_favorite", nonNull(from), "&sheetid=" + sheetId + nonNull(params));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
