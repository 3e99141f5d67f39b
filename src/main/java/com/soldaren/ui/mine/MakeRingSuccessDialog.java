package com.soldaren.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringtone.R;

/** Tells the user that a made ring is saved (its name and length) and where to find it. */
public class MakeRingSuccessDialog extends Dialog {
    private final MakeRingData ring;

    public MakeRingSuccessDialog(Context context, int themeResId, MakeRingData ring) {
        super(context, themeResId);
        this.ring = ring;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        TextView name = new TextView(context);
        name.setTextSize(17);
        name.setTextColor(context.getResources().getColor(R.color.text_black));
        name.setText(ring.name + (ring.duration > 0 ? String.format("  %02d:%02d", ring.duration / 60,
                ring.duration % 60) : ""));
        root.addView(name);

        TextView message = new TextView(context);
        message.setPadding(0, padding / 2, 0, padding / 2);
        message.setTextColor(context.getResources().getColor(R.color.text_gray));
        message.setText(R.string.make_ring_success);
        root.addView(message);

        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok);

        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
