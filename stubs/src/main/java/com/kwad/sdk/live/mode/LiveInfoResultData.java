// Stand-in for the Kuaishou content SDK (not served): a page of live rooms as the server answers it.
package com.kwad.sdk.live.mode;

import org.json.JSONObject;

/** The page's cursor ("no_more" after the last page). */
public class LiveInfoResultData {
    public String pcursor;

    public void parseJson(JSONObject json) {
        pcursor = json.optString("pcursor", null);
    }
}
