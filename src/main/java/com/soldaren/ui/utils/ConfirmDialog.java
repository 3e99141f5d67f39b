package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A yes/no question: the message with a "取消" and a "确定" button. Each button hands the dialog
 * to its listener, which closes it; a button without a listener just closes the dialog. Back
 * or a touch outside counts as "取消".
 */
public class ConfirmDialog extends Dialog {
    private static final int COLOR_MESSAGE = 0xFF333333;
    private static final int COLOR_CANCEL = 0xFF999999;
    private static final int COLOR_CONFIRM = 0xFF3B7BD4;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    private final TextView messageView;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    /** Set once a button or a cancel has been answered, so a listener is called only once. */
    private boolean answered;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        card.setBackground(background);

        messageView = new TextView(context);
        messageView.setTextColor(COLOR_MESSAGE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        card.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int line = Math.max(1, (int) (0.5F * density));
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        card.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelButton = createButton(context, "取消", COLOR_CANCEL);
        cancelButton.setOnClickListener(v -> answerCancel());
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        View split = new View(context);
        split.setBackgroundColor(COLOR_DIVIDER);
        buttons.addView(split, new LinearLayout.LayoutParams(line, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView confirmButton = createButton(context, "确定", COLOR_CONFIRM);
        confirmButton.setOnClickListener(v -> answerConfirm());
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        card.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(card);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8F);
            window.setAttributes(lp);
        }
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answerCancel();
            }
        });
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private void answerConfirm() {
        if (answered) {
            return;
        }
        answered = true;
        if (confirmListener != null) {
            confirmListener.onConfirm(this);
        } else {
            dismiss();
        }
    }

    private void answerCancel() {
        if (answered) {
            return;
        }
        answered = true;
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        } else {
            cancel();
        }
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialog setPositiveButton(ConfirmListener listener) {
        return setConfirmListener(listener);
    }

    public ConfirmDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(CancelListener listener) {
        return setCancelListener(listener);
    }

    @Override
    public void show() {
        answered = false;
        super.show();
    }

    /** Called by "确定" with this dialog; the listener closes it. */
    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
    }

    /** Called by "取消" (and by back) with this dialog; the listener closes it. */
    public interface CancelListener {
        void onCancel(Dialog dialog);
    }
}
