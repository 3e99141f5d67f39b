package com.soldaren.core.callback;

/** Told when an ad view has its first ad to show. */
public interface AdListener {
    void onAdReady();
}
