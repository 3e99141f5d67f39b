package com.garretra.kshare.requestobjs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONObject;

/**
 * The answer of a singing-rooms request: the JSON object of a success, or the Volley error. Both
 * sides have a default (nothing, and a log line), so a page overrides only what it shows.
 */
public abstract class JsonResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "JsonResponseListener";

    @Override
    public void onResponse(JSONObject json) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warn(TAG, "request failed: " + error);
    }
}
