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

    /**
     * Would fetch the latest parameters. Here they are read live from the server config, which the
     * app loads and refreshes itself at start, so there is nothing more to fetch.
     */
    public void updateOnlineConfig(Context context) {
    }
}
