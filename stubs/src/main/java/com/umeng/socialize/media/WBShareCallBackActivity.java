// Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central): Weibo's share callback screen.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** The screen Weibo returns to after a share; with no Weibo SDK there is nothing to receive. */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
