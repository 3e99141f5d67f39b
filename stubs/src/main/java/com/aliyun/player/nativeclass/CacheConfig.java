// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): the player's cache settings.
package com.aliyun.player.nativeclass;

/**
 * Cache settings: on or off, the folder, and the limits of one cached item and of the whole cache.
 */
public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public int mMaxSizeMB;
}
