package com.soldaren.ringtone.util;

import com.soldaren.util.ServerConfig;

/** Another name of ServerConfig; the work is ServerConfig's. */
public class AdConfigManager {

    public static ServerConfig getInstance() {
        return ServerConfig.getInstance();
    }
}
