package app.lib.ad.feed.loader;

/**
 * Loads one batch of ads for one ad position; each call of {@link #loadAd()} is one request, and
 * its result goes to the listener the loader was made with.
 */
public interface AdLoader {

    void loadAd();
}
