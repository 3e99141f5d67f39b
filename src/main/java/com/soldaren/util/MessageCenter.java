package com.soldaren.util;

import android.os.Handler;

/** The ring file host from the server config, and the main screen's handler. */
public class MessageCenter {

    private static final MessageCenter INSTANCE = new MessageCenter();

    private Handler handler;

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /** The host that ring files are fetched from: the config's first dns value. */
    public String getHost() {
        String host = ServerConfig.getInstance().getString(ServerConfig.DNS_VALUE1_TAG);
        return StringUtils.isEmpty(host) ? ServerConfig.DNS_VALUE1_DEFAULT : host;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
