// Stand-in for the GDT (com.qq.e) ad SDK (not on Maven Central): the screen that plays its reward
// video. No reward video is handed out here, so it is never started.
package com.qq.e.ads;

import android.app.Activity;

public class RewardvideoPortraitADActivity extends Activity {
}
