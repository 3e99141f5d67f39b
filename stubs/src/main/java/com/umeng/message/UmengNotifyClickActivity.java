// Stand-in for the Umeng push SDK's notification-click activity: once created, it hands the
// intent that opened it (the push's message in its "body" extra) to onMessage, as the SDK does
// when a push notification is tapped.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
