package com.umeng.umzid.pro;

/** A running news library request (made by nm.a); cancel() drops its answer. */
public interface rm {

    void cancel();
}
