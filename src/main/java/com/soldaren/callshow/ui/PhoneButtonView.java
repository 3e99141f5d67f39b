package com.soldaren.callshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The call show's decline and answer buttons, which act on the ringing call.
 */
class PhoneButtonView extends LinearLayout {

    PhoneButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addButton(context, "挂断", Color.RED, false);
        addButton(context, "接听", Color.GREEN, true);
    }

    private void addButton(Context context, String text, int color, boolean answer) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(v -> act(answer));
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @SuppressLint("MissingPermission")
    private void act(boolean answer) {
        TelecomManager telecom = (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);
        if (telecom == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            if (answer) {
                telecom.acceptRingingCall();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                telecom.endCall();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
