package com.soldaren.util.cmcc.video;

/** The carrier's service of each video cailing channel of the app. */
public final class ChannelConfig {

    private ChannelConfig() {
    }

    /** The service id of channelCode; the channel code itself names the service here. */
    public static String getServiceId(String channelCode) {
        return channelCode;
    }
}
