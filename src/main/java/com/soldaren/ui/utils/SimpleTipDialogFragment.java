/*
 * Shows a modal tip with a message, an optional close button and cancel and ok buttons whose texts
 * and callbacks are set by chained setters. The message and close-button flag travel in the
 * fragment arguments built by newInstance and are read back in onCreate, while button texts and
 * listeners live only in instance fields. onViewCreated applies whichever of these were set and
 * wires each button so that it runs its listener, if any, and then dismisses the dialog.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.ringtone.R;

/**
 * 一个简单弹框
 */
public class SimpleTipDialogFragment extends BaseDialogFragment {


    /**
     * Argument key for the message; newInstance writes it and onCreate reads it.
     */
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_SHOW_CLOSE_BUTTON = "extra_show_close_button";

    /**
     * Filled from the arguments in onCreate; an empty or null value leaves the layout's own text
     * in place.
     */
    private String message;
    private boolean showCloseButton;

    private CancelListener cancelListener;

    /**
     * The cancel button always dismisses the dialog, so a null listener only skips the callback.
     */
    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onClick(this);
        }
        dismiss();
    }

    private OkListener okListener;

    /**
     * Only attached when okListener is non-null (see onViewCreated), so the call needs no null
     * check here.
     */
    private void onOkClick(View view) {
        okListener.onClick(this);
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 参见{@link #newInstance(String, boolean)}
     */
    public static SimpleTipDialogFragment newInstanceWithMessage(String message) {
        // Same as newInstance with the close button hidden.
        return newInstance(message, false);
    }

    /**
     * 创建一个简单弹框
     * @param message 弹框上的提示内容
     * @param showCloseButton 是否展示关闭按钮
     */
    public static SimpleTipDialogFragment newInstance(String message, boolean showCloseButton) {
        // Only the message and the close flag go into the Bundle; button texts and listeners must
        // be set afterwards through the setters.
        SimpleTipDialogFragment fragment = new SimpleTipDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putBoolean(EXTRA_SHOW_CLOSE_BUTTON, showCloseButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String cancelText;
    /**
     * Returns this so calls chain after newInstance, and must run before the view is created for
     * the text to be applied.
     */
    public SimpleTipDialogFragment setCancelButton(String cancelText, CancelListener listener) {
        this.cancelText = cancelText;
        this.cancelListener = listener;
        return this;
    }

    private String okText;
    public SimpleTipDialogFragment setOkButton(String okText, OkListener listener) {
        this.okText = okText;
        this.okListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // getBoolean falls back to false when the key is absent, so the close button stays
            // hidden.
            message = arguments.getString(EXTRA_MESSAGE);
            showCloseButton = arguments.getBoolean(EXTRA_SHOW_CLOSE_BUTTON);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_tip_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each text is applied only when non-empty, otherwise the layout default is kept.
        if (!TextUtils.isEmpty(message)) {
            ((TextView)findRequiredView(com.kwad.sdk.R.id.message)).setText(message);
        }
        if (!TextUtils.isEmpty(okText)) {
            ((TextView)findRequiredView(R.id.okButton)).setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            ((TextView)findRequiredView(R.id.cancelButton)).setText(cancelText);
        }
        findRequiredView(R.id.cancelButton).setOnClickListener(v -> onCancelClick(v));
        // Without an ok listener the ok button gets no click handler, so tapping it neither calls
        // back nor dismisses.
        if (okListener != null) {
            findRequiredView(R.id.okButton).setOnClickListener(v -> onOkClick(v));
        }
        View closeButton = findRequiredView(R.id.closeButton);
        // GONE rather than INVISIBLE, so a hidden close button takes no room in the layout.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the fixed TAG, so every instance shown this way shares one fragment tag.
        super.show(fragmentManager, TAG);
    }

    public interface OkListener {
        void onClick(DialogFragment dialog);
    }

    public interface CancelListener {
        void onClick(DialogFragment dialog);
    }

    public final static String TAG = "simple_tip_dialog";
}
