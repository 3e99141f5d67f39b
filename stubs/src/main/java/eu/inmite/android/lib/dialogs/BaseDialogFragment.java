// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs, 1.x),
// which no served repository has: its BaseDialogFragment.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * A dialog fragment whose subclass fills a builder (build(Builder)): a title, a message, a custom view
 * and up to two buttons, each with its click listener. The dialog is a plain AlertDialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** What the dialog shows, filled by the subclass. */
    public static class Builder {
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        /** The title. */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** The custom view. */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** The message. */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /** The positive button. */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /** The negative button. */
        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }
    }

    /** The subclass fills the builder. */
    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Builder content = build(new Builder());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (content.mTitle != null) {
            builder.setTitle(content.mTitle);
        }
        if (content.mMessage != null) {
            builder.setMessage(content.mMessage);
        }
        if (content.mView != null) {
            builder.setView(content.mView);
        }
        if (content.mPositiveText != null) {
            builder.setPositiveButton(content.mPositiveText, forward(content.mPositiveListener));
        }
        if (content.mNegativeText != null) {
            builder.setNegativeButton(content.mNegativeText, forward(content.mNegativeListener));
        }
        return builder.create();
    }

    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
    }
}
