package com.soldaren.core.incallui;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.View;
import android.widget.TextView;

import com.soldaren.core.incallui.base.TransactionSafeActivity;
import com.soldaren.ringtone.R;

/**
 * The in-call screen: the number of the current call, answer while it rings, and hang up (which
 * rejects a ringing call).
 */
public class InCallActivity extends TransactionSafeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_call);
        CallManager.getInstance().setInCallActivity(this);
        findViewById(R.id.in_call_answer).setOnClickListener(v -> {
            Call call = CallManager.getInstance().getCurrentCall();
            if (call != null) {
                call.answer(VideoProfile.STATE_AUDIO_ONLY);
            }
        });
        findViewById(R.id.in_call_hang_up).setOnClickListener(v -> {
            Call call = CallManager.getInstance().getCurrentCall();
            if (call == null) {
                finish();
            } else if (call.getState() == Call.STATE_RINGING) {
                call.reject(false, null);
            } else {
                call.disconnect();
            }
        });
        requestIncallUiPermissions();
        showCall();
    }

    void showCall() {
        Call call = CallManager.getInstance().getCurrentCall();
        if (call == null) {
            finish();
            return;
        }
        Uri handle = call.getDetails() == null ? null : call.getDetails().getHandle();
        ((TextView) findViewById(R.id.in_call_number)).setText(handle == null ? "" : handle.getSchemeSpecificPart());
        findViewById(R.id.in_call_answer).setVisibility(call.getState() == Call.STATE_RINGING ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CallManager.getInstance().getInCallActivity() == this) {
            CallManager.getInstance().setInCallActivity(null);
        }
    }
}
