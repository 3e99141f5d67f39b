package com.soldaren.util;

/**
 * Counts of what users do with the rings of a list, reported to the log server through
 * HttpUtils.logEvent: a ring chosen for the favourites, a ring played from a list.
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** The user chose to add ring {@code rid} to a favourites sheet. */
    public void logFavorite(String rid) {
        HttpUtils.logEvent("ring_favorite", rid == null ? "" : rid);
    }

    /** The user started ring {@code rid} from a list. */
    public void logPlay(String rid) {
        HttpUtils.logEvent("ring_play", rid == null ? "" : rid);
    }
}
