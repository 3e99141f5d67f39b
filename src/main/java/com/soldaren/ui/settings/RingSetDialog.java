package com.soldaren.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.util.RingtoneSetter;

/**
 * Asks what to set a ring as (call, message or alarm ringtone) and sets it through RingtoneSetter;
 * the main screen opens it for a ring shared by a link.
 */
public class RingSetDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;
    private final RingData ringData;
    private final String from;

    public RingSetDialog(Activity activity, RingData ringData, boolean fromShare) {
        this(activity, ringData, fromShare ? "share" : "app");
    }

    /** from: where the ring was picked (a list id), reported with the setting. */
    public RingSetDialog(Activity activity, RingData ringData, String from) {
        super(activity, R.style.MelnoDexDialog);
        this.activity = activity;
        this.ringData = ringData;
        this.from = from == null ? "" : from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ring_set);
        ((TextView) findViewById(R.id.ring_set_title)).setText(ringData.name);
        findViewById(R.id.ring_set_call).setOnClickListener(this);
        findViewById(R.id.ring_set_message).setOnClickListener(this);
        findViewById(R.id.ring_set_alarm).setOnClickListener(this);
        findViewById(R.id.ring_set_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int flag = RingtoneSetter.NONE;
        if (id == R.id.ring_set_call) {
            flag = RingtoneSetter.FLAG_CALL;
        } else if (id == R.id.ring_set_message) {
            flag = RingtoneSetter.FLAG_MESSAGE;
        } else if (id == R.id.ring_set_alarm) {
            flag = RingtoneSetter.FLAG_ALARM;
        }
        dismiss();
        if (flag != RingtoneSetter.NONE) {
            RingtoneSetter.setRingtone(activity, ringData, from, flag, 0);
        }
    }
}
