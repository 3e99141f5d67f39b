package com.soldaren.base.bean;

/** One of the app's own ads: an app to install, with its name, picture and download address. */
public class MelnodexSoftData {
    public String mSoftName = "";
    public String mPicURL = "";
    public String mSoftURL = "";
}
