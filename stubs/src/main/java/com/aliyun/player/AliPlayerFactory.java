// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): makes players.
package com.aliyun.player;

import android.content.Context;

/**
 * Makes players; each one plays through the system's android.media.MediaPlayer.
 */
public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new MediaAliPlayer(context);
    }
}
