// Stand-in for the Kuaishou content SDK (not served): one request to its content server and the parse of its answer.
package com.kwad.sdk.core.network;

import org.json.JSONException;

/** The content server is not part of this build: every request answers {@link NetError#NO_DATA}. */
public abstract class NetworkTask<R extends BaseRequest, T> {

    protected abstract boolean enableCache();

    protected abstract R createRequest();

    protected abstract T parseData(String response) throws JSONException;

    public void request(RequestListener<R, T> listener) {
        listener.onError(createRequest(), NetError.NO_DATA.code, NetError.NO_DATA.msg);
    }

    public void cancel() {
    }
}
