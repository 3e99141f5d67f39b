package com.soldaren.util.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Another name of AlertDialogs; the work is AlertDialogs's. Its Builder only narrows the
 * return types, so that a chain ends in a CustomAlertDialog.
 */
public class CustomAlertDialog extends AlertDialogs {
    protected CustomAlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public Builder setContentView(View view) {
            super.setContentView(view);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public CustomAlertDialog create() {
            return build(new CustomAlertDialog(getContext()));
        }
    }
}
