package com.umeng.onlineconfig;

import android.content.Context;

import com.soldaren.util.ServerConfig;

/** Stand-in for the online-parameter SDK: parameters are read from the app's server config. */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return ServerConfig.getInstance().getString(key);
    }
}
