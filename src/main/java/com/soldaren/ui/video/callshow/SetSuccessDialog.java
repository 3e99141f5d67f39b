package com.soldaren.ui.video.callshow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.util.ServerConfig;

/**
 * Tells the user that the call show is set.
 */
public class SetSuccessDialog extends BaseDialog {

    public SetSuccessDialog(@NonNull Context context) {
        super(context, R.style.MelnoDexDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callshow_set_success);
        TextView message = findViewById(R.id.message);
        message.setText(ServerConfig.getInstance().getConfig("call_show_title") + "设置成功，来电时就能看到啦");
        findViewById(R.id.okButton).setOnClickListener(v -> dismiss());
    }
}
