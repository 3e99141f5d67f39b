// Stand-in for the ad library's load callback (reward-ad SDK wrapper, not on Maven Central).
package common.lib.ad.api;

public interface AdLoadListener<T> {
    void onFetchError();

    void onFetchFromRemote();

    void onAdFetched(T ad);
}
