package com.garretra.kshare.requestobjs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.RingHttpRequest;

import org.json.JSONObject;

/**
 * A paged request of the singing-rooms module to the app's backend (over Volley). The answer goes
 * to the listener on the main thread; the page hands it back to the request's parseJson, which
 * reads statusCode (STATUS_OK is a good answer) and the server's message. One request at a time:
 * a page asked for while another is on its way is not asked again.
 */
public abstract class BaseRequest extends RequestObj {
    public static final int STATUS_OK = -1000;

    private static RequestQueue queue;

    /** The answer's status; STATUS_OK when the server did the job. */
    public int statusCode = 0;
    /** The server's words on a failed answer, if any. */
    public String message;

    private transient JsonResponseListener mListener;
    private transient boolean mLoading;

    public void setListener(JsonResponseListener listener) {
        mListener = listener;
    }

    /** True while an answer is awaited. */
    public boolean isLoading() {
        return mLoading;
    }

    /** Reads status and message of an answer; false when the answer is missing or not a success. */
    protected boolean parseStatus(JSONObject json) {
        if (json == null) {
            statusCode = 0;
            message = null;
            return false;
        }
        statusCode = json.optInt("status", 0);
        message = json.optString("msg", null);
        return statusCode == STATUS_OK;
    }

    /** The url of a backend command with its extra parameters ("&name=value..."). */
    protected static String commandUrl(String cmd, String params) {
        String all = RingHttpRequest.getCommonParams() + "&type=" + cmd + params
                + "&tstamp=" + System.currentTimeMillis();
        return RingHttpRequest.getUrlPrefix(cmd) + RingHttpRequest.encodeParams(all);
    }

    /** Sends a GET for {@code url}; false when another answer is still awaited. */
    protected boolean send(String url) {
        if (mLoading) {
            return false;
        }
        mLoading = true;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        mLoading = false;
                        if (mListener != null) {
                            mListener.onResponse(json);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                        if (mListener != null) {
                            mListener.onErrorResponse(error);
                        }
                    }
                });
        getQueue().add(request);
        return true;
    }

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(RingDDApp.getContext());
        }
        return queue;
    }
}
