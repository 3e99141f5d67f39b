/*
 * Tip dialog that can send the user to the settings screen. It is created only through
 * showIfNeeded, which reads a stored flag. The checkbox writes that flag as soon as it is toggled,
 * so a checked box suppresses later tips even when the dialog is then closed with Cancel.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.util.PrefsUtils;

public class PlayerInterruptTipDialog extends BaseDialog implements View.OnClickListener{
    private static final String PREF_KEY = "player_interrupt_tip";

    private PlayerInterruptTipDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_interrupt_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        CheckBox checkBox = findViewById(R.id.checkBox);
        // Stores 1 when checked and 0 when unchecked, so unchecking before closing keeps the tip
        // enabled.
        checkBox.setOnCheckedChangeListener((checkBox1, isChecked) ->
            PrefsUtils.putInt(getContext(), PREF_KEY, isChecked ? 1 : 0)
        );
    }

    @Override
    public void onClick(View v) {
        // Only OK opens SettingActivity; both buttons then cancel the dialog.
        if (v.getId() == R.id.okButton) {
            Context context = getContext();
            Intent guideIntent = new Intent(context, SettingActivity.class);
            context.startActivity(guideIntent);
        }
        cancel();
    }

    /**
     * 展示提示弹窗，如果用户已勾选不再提示或 activity 正在结束则什么都不会发生
     * @param context activity
     * @return 是否展示弹窗
     */
    public static boolean showIfNeeded(@NonNull Activity context) {
        int showTime = PrefsUtils.getInt(context, PREF_KEY, 0);
        // A missing flag reads as 0, so the tip keeps showing until the box is ticked.
        if (!context.isFinishing() && showTime == 0) {
            new PlayerInterruptTipDialog(context).show();
            return true;
        }
        return false;
    }
}
