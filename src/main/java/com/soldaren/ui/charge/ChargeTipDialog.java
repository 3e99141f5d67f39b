/*
 * Dialog where the user picks which charge events get a ringtone: connected, disconnected, battery
 * ok and battery low. The checked boxes are combined with bitwise OR into one int and passed to
 * ChargeTypeListener. It also opens a help screen and offers a reset to the system default, which
 * asks for confirmation first. setListener returns the dialog so calls can be chained, and every
 * button is handled in onClick.
 */
package com.soldaren.ui.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.SimpleTipDialog;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.util.widget.ToastUtils;

/**
 * 充电铃声音提示
 */

public class ChargeTipDialog extends BaseDialog implements View.OnClickListener {
    /**
     * May be null; the OK button then closes the dialog without reporting a selection.
     */
    private ChargeTypeListener listener;

    public ChargeTipDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    public ChargeTipDialog setListener(ChargeTypeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_ringtone_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.helpButton).setOnClickListener(this);
        findViewById(R.id.resetButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpButton:
                Intent intent = new Intent(getContext(), WhiteListExplainActivity.class);
                // The dialog stays open while the help activity is shown.
                getContext().startActivity(intent);
                break;
            case R.id.resetButton:
                SimpleTipDialog dialog = new SimpleTipDialog(getContext());
                dialog.setMessage("恢复系统默认充电提示音").setCancelListener((d) -> d.cancel())
                        .setConfirmListener(d -> {
                    // Reset clears the sound with empty strings for all four event flags, and then
                    // disables the charge ringtone.
                    DuoChargeReceiver.setChargeRingtone(getContext(), "", "",
                            ChargeRingtoneHelper.CHARGE_FLAG | ChargeRingtoneHelper.UNCHARGE_FLAG
                                    | ChargeRingtoneHelper.BATTERY_LOW_FLAG | ChargeRingtoneHelper.BATTERY_OK_FLAG, false, 0f);
                    DuoChargeReceiver.setChargeRingtoneEnable(getContext(), false);
                    d.cancel();
                }).show();
                break;
            case R.id.okButton:
                if (listener != null) {
                    CheckBox checkBox = findViewById(R.id.connected);
                    // Example: if only connected and battery low are checked, type becomes
                    // CHARGE_FLAG | BATTERY_LOW_FLAG.
                    int type = 0;
                    if (checkBox.isChecked()) {
                        type |= ChargeRingtoneHelper.CHARGE_FLAG;
                    }
                    checkBox = findViewById(R.id.unconnected);
                    if (checkBox.isChecked()) {
                        type |= ChargeRingtoneHelper.UNCHARGE_FLAG;
                    }
                    checkBox = findViewById(R.id.battery_ok);
                    if (checkBox.isChecked()) {
                        type |= ChargeRingtoneHelper.BATTERY_OK_FLAG;
                    }
                    checkBox = findViewById(R.id.battery_low);
                    if (checkBox.isChecked()) {
                        type |= ChargeRingtoneHelper.BATTERY_LOW_FLAG;
                    }
                    if (type == 0) {
                        ToastUtils.showToast("请选择一个提示类型");
                        // The break skips cancel(), so the dialog stays open until at least one
                        // box is checked.
                        break;
                    }
                    listener.onTypesSelected(type);
                }
                // This also runs when listener is null, so OK always closes the dialog in that
                // case.
                cancel();
                break;
        }
    }

    /**
     * Receives the event bit mask when the user presses OK; it is never 0.
     */
    public interface ChargeTypeListener {
        void onTypesSelected(int types);
    }
}
