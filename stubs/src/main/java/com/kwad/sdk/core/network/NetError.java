// Stand-in for the Kuaishou content SDK (not served): the errors of its requests.
package com.kwad.sdk.core.network;

public enum NetError {
    NO_DATA(40003, "没有更多数据");

    public final int code;
    public final String msg;

    NetError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
