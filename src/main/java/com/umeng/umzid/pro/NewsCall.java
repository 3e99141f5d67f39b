package com.umeng.umzid.pro;

/** A running news library request (made by NewsRequests.get); cancel() drops its answer. */
public interface NewsCall {

    void cancel();
}
