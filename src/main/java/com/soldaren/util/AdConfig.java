package com.soldaren.util;

/** The ad and tab switches of the server config (ServerConfig). */
public class AdConfig {

    private static ServerConfig config() {
        return ServerConfig.getInstance();
    }

    /**
     * Whether a splash ad may show: the config enables it and, unless a cached config is good
     * enough (orCached), this start has loaded the server's config.
     */
    public static boolean canShowAd(boolean orCached) {
        return config().getBoolean(ServerConfig.SPLASH_AD_ENABLE_TAG) && (orCached || config().isLoaded());
    }

    public static boolean canShowAd() {
        return canShowAd(true);
    }

    /** Whether the main screen has the navigation-ad tab (shop, news or video). */
    public static boolean canShowNaviAd() {
        return config().getBoolean(ServerConfig.NAVI_AD_ENABLE_TAG);
    }

    public static String getNaviAdType() {
        return config().getString(ServerConfig.NAVI_AD_TYPE_TAG);
    }

    /** Whether the extra tab is the children's audio-book page rather than the singing rooms. */
    public static boolean isChildLearnMode() {
        return config().getBoolean(ServerConfig.CHILD_APP_ENABLE_TAG);
    }

    /** Whether the main screen has the extra tab: the singing rooms, or the children's page. */
    public static boolean canShowAiChang() {
        return config().getBoolean(ServerConfig.FEED_AD_V3_AICHANG_ENABLE_TAG) || isChildLearnMode();
    }

    public static boolean isVipEnabled() {
        return config().getBoolean("vip_enable");
    }

    public static boolean isFeedAdEnabled() {
        return config().getBoolean(ServerConfig.FEED_AD_V3_ENABLE_TAG);
    }

    /** Whether the day's free downloads are limited, with a reward video for more. */
    public static boolean isRewardAdEnabled() {
        return config().getBoolean(ServerConfig.REWARD_AD_DOWN_ENABLE_TAG);
    }

    /** Whether the list ads' shows are counted for the analytics. */
    public static boolean isShowStatEnabled() {
        return config().getBoolean("ad_show_stat_enable");
    }
}
