package com.soldaren.base.bean;

/** The server's common JSON answer: {"result":"success"} or another result with a msg. */
public class HttpJsonRes {

    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
