// Stand-in for the Kuaishou content SDK (not served): the request of a page of live rooms.
package com.kwad.sdk.live.request;

import com.kwad.sdk.core.network.BaseRequest;

/** The first page, or the page after {@code cursor}. */
public class LiveInfoRequest extends BaseRequest {
    final String cursor;

    public LiveInfoRequest() {
        this(null);
    }

    public LiveInfoRequest(String cursor) {
        this.cursor = cursor;
    }
}
