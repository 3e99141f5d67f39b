// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): the screen that plays its
// reward video. No reward video is handed out here, so it is never started.
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
