package com.soldaren.ui.video.callshow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialog;

/**
 * The spinner shown while a call show is downloaded and set, with a line saying what is going on.
 */
public class CallShowLoadingDialog extends BaseDialog {
    private TextView loadingText;
    private CharSequence text = "";

    public CallShowLoadingDialog(@NonNull Context context) {
        super(context, R.style.MelnoDexDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callshow_loading);
        loadingText = findViewById(R.id.loadingText);
        loadingText.setText(text);
    }

    /** The line under the spinner, e.g. "下载视频 25 %". */
    public void updateText(CharSequence text) {
        this.text = text;
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }
}
