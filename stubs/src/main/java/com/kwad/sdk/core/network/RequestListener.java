// Stand-in for the Kuaishou content SDK (not served): told how a request went.
package com.kwad.sdk.core.network;

public interface RequestListener<R extends BaseRequest, T> {
    void onError(R request, int errorCode, String msg);

    void onSuccess(R request, T result);
}
