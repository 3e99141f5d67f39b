package com.soldaren.util;

/** Another name of ServerConfig; the work is ServerConfig's. */
public class ConfigManager {

    public static ServerConfig getInstance() {
        return ServerConfig.getInstance();
    }
}
