package com.soldaren.util.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Another name of AlertDialogs; the work is AlertDialogs's. Its AlertDialogBuilder only narrows
 * the return types, so that a chain ends in a CustomDialog.
 */
public class CustomDialog extends CustomAlertDialog {
    protected CustomDialog(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder extends AlertDialogs.AlertDialogBuilder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialogBuilder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public AlertDialogBuilder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public AlertDialogBuilder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        @Override
        public AlertDialogBuilder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public AlertDialogBuilder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public AlertDialogBuilder setContentView(View view) {
            super.setContentView(view);
            return this;
        }

        @Override
        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public CustomDialog create() {
            return build(new CustomDialog(getContext()));
        }
    }
}
