// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): what went wrong in a player.
package com.aliyun.player.bean;

/**
 * An error a player reports: a code and a message.
 */
public class ErrorInfo {
    private final int code;
    private final String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
