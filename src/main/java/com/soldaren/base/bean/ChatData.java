package com.soldaren.base.bean;

/** One private letter between two users: who sent it (uid, name, head), to whom, what and when. */
public class ChatData {
    public String uid = "";
    public String username = "";
    public String headurl = "";
    public String tuid = "";
    public String msg = "";
    public String date = "";
}
