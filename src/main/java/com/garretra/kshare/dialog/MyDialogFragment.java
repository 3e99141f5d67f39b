/*
 * Shows a simple dialog with an optional title, message, custom layout and up to two buttons, and
 * reports clicks and cancellation back to the caller. Builder holds the chosen values in fields.
 * prepareArguments() packs them into a Bundle under the shared keys, and the fragment's getters
 * read that Bundle back from getArguments() when build() configures the base dialog builder. Each
 * button click and each cancel is passed to a listener together with requestCode, which
 * onActivityCreated() fills in before the dialog can be used. The listener is found when the event
 * happens: an explicitly set one first, otherwise the target fragment, the parent fragment or the
 * activity.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.common.res.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class MyDialogFragment extends BaseDialogFragment {
    /**
     * These keys are shared by Builder.prepareArguments() and the getters below; writer and reader must use the
     * same key.
     */
    protected static String messageKey = "message";
    protected static String titleKey = "title";
    protected static String layoutIdKey="layout_id";
    protected static String positiveButtonKey = "positive_button";
    protected static String negativeButtonKey = "negative_button";

    /**
     * Fluent builder whose int overloads resolve resource text through mContext at the moment they
     * are called, so the text is fixed before prepareArguments() runs.
     */
    public static class Builder extends eu.inmite.android.lib.dialogs.BaseDialogBuilder {
        private CharSequence message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * With the default true and no button text set, prepareArguments() adds the close button
         * as the positive button.
         */
        private boolean cancelable = true;
        /**
         * A value of -1 means no custom layout; build() inflates a layout only when the id is
         * greater than 0.
         */
        private int layoutId = -1;

        @Override
        protected eu.inmite.android.lib.dialogs.BaseDialogBuilder self() {
            return getSelf();
        }

        /**
         * Protected, so instances come from builder() or from subclasses; cls is handed on
         * unchanged to the base builder.
         */
        protected Builder(Context context, FragmentManager fm, Class<?> cls) {
            super(context, fm, cls);
        }

        protected Builder getSelf() {
            return this;
        }

        public Builder setTitle(int textResId) {
            title = mContext.getString(textResId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int textResId) {
            message = mContext.getText(textResId);
            return this;
        }
        public Builder setMessage (int textResId, Object... formatArgs){
            // The resource text, styling included, is turned into HTML so that String.format keeps
            // the markup, and the result is parsed back into styled text. For example, a resource
            // "Hi <b>%s</b>" with the argument "there" gives "Hi there", with "there" in bold.
            String template = Html.toHtml(new SpannedString(mContext.getText(textResId)));
            message = Html.fromHtml(String.format(template,formatArgs));
            return this;
        }
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setLayoutId(int resId){
            this.layoutId = resId;
            return this;
        }

        public Builder setPositiveButton(int textResId) {
            positiveButtonText = mContext.getString(textResId);
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButton(int textResId) {
            negativeButtonText = mContext.getString(textResId);
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // Without any button a default close button is added
        @Override
        protected Bundle prepareArguments() {
            // The close button is filled in only when the cancelable flag is set and neither
            // button has text. Because the field is assigned here, later calls to prepareArguments() find it
            // already set.
            if (cancelable && (positiveButtonText == null) && (negativeButtonText == null)) {
                positiveButtonText = mContext.getString(R.string.dialog_close);
            }
            // Every key is written even when its value is null, and layoutId is written as -1 when
            // unset; the getters rely on these keys being present.
            Bundle args = new Bundle();
            args.putCharSequence(messageKey, message);
            args.putString(titleKey, title);
            args.putString(positiveButtonKey, positiveButtonText);
            args.putString(negativeButtonKey, negativeButtonText);
            args.putInt(layoutIdKey,layoutId);
            return args;
        }
    }

    /**
     * Create new instance of builder
     *
     * @param context         context
     * @param fragmentManager fragmentManager can be a support fragmentManager
     */
    public static Builder builder(Context context, FragmentManager fragmentManager) {
        // Fixes the fragment class to MyDialogFragment, so the Bundle from prepareArguments()
        // reaches this class's getters.
        return new Builder(context, fragmentManager, MyDialogFragment.class);
    }

    /**
     * Stays 0 until onActivityCreated() runs, then is passed unchanged to every button and cancel
     * callback.
     */
    protected int requestCode;

    /**
     * Retrieves parent's targetRequestCode if set, or original requestCode passed
     * to arguments (when directly called from support Activity)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A target fragment takes precedence, and its target request code is used. Otherwise the
        // code comes from the arguments, and it falls back to 0 when the key is absent.
        if (getTargetFragment() != null) {
            requestCode = getTargetRequestCode();
        } else {
            final Bundle arg = getArguments();
            if (arg != null) {
                requestCode = arg.getInt(eu.inmite.android.lib.dialogs.BaseDialogBuilder.ARG_REQUEST_CODE, 0); // request code
            }
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Each part is added only when it is non-empty, so a null or "" title, message or button
        // text leaves that part out of the dialog.
        final String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        int layId = getLayoutId();
        // Both the builder's unset value of -1 and getInt's 0 for a missing key skip inflation.
        if(layId > 0){
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with no parent, so layout parameters set on the root element of the layout
            // are not applied.
            View view = inflater.inflate(layId,null);
            builder.setView(view);
        }

        final CharSequence message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        final String positiveButtonText = getPositiveButtonText();
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time rather than when the dialog is
                    // built, so a listener assigned after build() is still reached.
                    ISimpleDialogListener listener = getButtonListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(requestCode);
                    }
                    // The dialog is dismissed whether or not a listener was found. Dismissing does
                    // not call onCancel(), so the cancel listener is not notified for button
                    // clicks.
                    dismiss();
                }
            });
        }

        final String negativeButtonText = getNegativeButtonText();
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getButtonListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(requestCode);
                    }
                    dismiss();
                }
            });
        }

        return builder;
    }

    /**
     * Every getter dereferences getArguments(), so the fragment must have been created with the
     * builder's Bundle; with no arguments these calls throw NullPointerException.
     */
    protected CharSequence getMessage() {            //message
        final Bundle args = getArguments();
        return args.getCharSequence(messageKey);
    }
    protected int getLayoutId() {
        final Bundle args = getArguments();
        // Returns 0 when the key is absent, and build() treats 0 as "no layout".
        return args.getInt(layoutIdKey);
    }
    protected String getTitle() {
        final Bundle args = getArguments();
        return args.getString(titleKey);
    }
    protected String getPositiveButtonText() {
        final Bundle args = getArguments();
        return args.getString(positiveButtonKey);
    }
    protected String getNegativeButtonText() {
        final Bundle args = getArguments();
        return args.getString(negativeButtonKey);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by back or an outside touch, and not
        // after a button click.
        super.onCancel(dialog);
        ISimpleDialogCancelListener listener = getCancelListener();
        if (listener != null) {
            listener.onCancelled(requestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * These are ordinary fields, not arguments, so they are not kept when the system recreates the
     * fragment; after recreation the lookup falls back to the target fragment, the parent fragment
     * or the activity.
     */
    private ISimpleDialogCancelListener cancelListener;
    private ISimpleDialogListener buttonListener;

    public void setButtonListener(ISimpleDialogListener listener) {
        this.buttonListener = listener;
    }

    public void setCancelListener(ISimpleDialogCancelListener listener) {
        this.cancelListener = listener;
    }

    // An explicitly set listener wins; otherwise the target fragment, parent fragment or activity is used
    protected ISimpleDialogListener getButtonListener() {
        if (buttonListener != null) {
            return buttonListener;
        }
        ISimpleDialogListener listener = null;
        // If a target fragment is set but does not implement the interface, the result is null;
        // the parent fragment and the activity are not checked in that case.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof ISimpleDialogListener) {
                listener = (ISimpleDialogListener) targetFragment;
            }
        } else if (getParentFragment() != null && getParentFragment() instanceof ISimpleDialogListener) {
            listener = (ISimpleDialogListener) getParentFragment();
        } else if (getActivity() instanceof ISimpleDialogListener) {
            listener = (ISimpleDialogListener) getActivity();
        }
        return listener;
    }

    protected ISimpleDialogCancelListener getCancelListener() {

        if (cancelListener != null) {
            return cancelListener;
        }
        ISimpleDialogCancelListener listener = null;
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof ISimpleDialogCancelListener) {
                listener = (ISimpleDialogCancelListener) targetFragment;
            }
        } else if (getParentFragment() != null && getParentFragment() instanceof ISimpleDialogCancelListener) {
            listener = (ISimpleDialogCancelListener) getParentFragment();
        } else if (getActivity() instanceof ISimpleDialogCancelListener) {
            listener = (ISimpleDialogCancelListener) getActivity();
        }
        return listener;
    }
}
