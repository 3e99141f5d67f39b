/*
 * Dialog that shows a message with optional OK and Cancel buttons. The setters store their values
 * and apply them at once only after onCreate has found the views. onCreate applies whatever was
 * set before it ran, so the setters and show can come in either order. Each button is visible only
 * while its listener is non-null, and a click hands the dialog to that listener. onClick calls no
 * dismiss, so the listener decides whether to close the dialog.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringtone.R;

public class SimpleTipDialog extends BaseDialog implements View.OnClickListener {
    private String message;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private TextView tipMessage;
    private View okButton;
    private View cancelButton;

    public SimpleTipDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    /**
     * Returns this for chaining. Before onCreate the text is only stored.
     */
    public SimpleTipDialog setMessage(String message) {
        this.message = message;
        if(this.tipMessage != null) {
            this.tipMessage.setText(message);
        }
        return this;
    }

    public SimpleTipDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        if(this.cancelButton != null) {
            // Passing null hides the button, so a dialog with no listeners shows no buttons at
            // all.
            this.cancelButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SimpleTipDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        if(this.okButton != null) {
            this.okButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // A click on a button whose listener is null does nothing, though that button is hidden
        // then anyway.
        switch (v.getId()) {
            case R.id.okButton:
                if(this.confirmListener != null) {
                    this.confirmListener.onConfirm(this);
                }
                break;
            case R.id.cancelButton:
                if(this.cancelListener != null) {
                    this.cancelListener.onCancel(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_tip);

        this.tipMessage = findViewById(R.id.tipMessage);
        // A null or empty message leaves the text that the layout defines.
        if(!TextUtils.isEmpty(this.message)) {
            this.tipMessage.setText(this.message);
        }

        this.okButton = findViewById(R.id.okButton);
        this.okButton.setVisibility(this.confirmListener == null ? View.GONE : View.VISIBLE);
        this.okButton.setOnClickListener(this);

        this.cancelButton = findViewById(R.id.cancelButton);
        this.cancelButton.setVisibility(this.cancelListener == null ? View.GONE : View.VISIBLE);
        this.cancelButton.setOnClickListener(this);
    }

    // 取消按钮点击事件回调接口
    public interface CancelListener {
        void onCancel(Dialog dialog);
    }

    // 确定按钮点击事件回调接口
    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
