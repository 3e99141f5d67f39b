// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): an ad error.
package com.qq.e.comm.util;

/**
 * Why an ad request or a loaded ad failed: a code and a message.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
