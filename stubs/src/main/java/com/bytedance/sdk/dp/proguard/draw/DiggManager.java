// Stand-in for the Douyin content (DP) SDK (not served): the videos the user liked (digged).
package com.bytedance.sdk.dp.proguard.draw;

/** The user is not signed in to the content SDK, so no video is liked. */
public final class DiggManager {

    private DiggManager() {
    }

    public static boolean isDigged(long groupId) {
        return false;
    }
}
