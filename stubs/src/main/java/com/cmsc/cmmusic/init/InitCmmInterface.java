// Stand-in for the China Mobile music (CMCC) SDK (not on Maven Central): holds no session to release.
package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * Start-up and shut-down calls of the carrier music SDK.
 */
public class InitCmmInterface {

    /** Releases the SDK's session when the app exits. The stand-in holds none, so nothing is done. */
    public static void exitApp(Context context) {
    }
}
