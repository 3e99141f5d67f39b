/*
 * Shows a dialog where the user types a sheet title and ticks a private box, then reports the
 * result through a DialogListener. onCreate loads the layout, finds the views, and wires up the
 * buttons and the text watcher. The watcher keeps a "length/18" counter and the clear button's
 * visibility in step with the input. Confirm checks the title before passing it on, and either
 * button then closes the dialog. With no listener set, a button click only closes it.
 */
package com.soldaren.ui.sheet.create;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.util.widget.ToastUtils;

public class CreateSheetDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    private EditText titleInput;
    private CheckBox privateCheck;
    private TextView countText;
    private ImageView clearButton;
    private DialogListener listener;

    public CreateSheetDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    /**
     * Returns the dialog itself, so a caller can chain show() onto it.
     */
    public Dialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sureBtn) {
            // check text first.
            Editable editable = titleInput.getText();

            // A title made only of spaces counts as empty. The return skips cancel(), so the
            // dialog stays open and the user can correct it.
            if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
                ToastUtils.showToast("请填写铃单名称");
                return;
            }

            if (listener != null) {
                // The untrimmed text is passed on, so "  a " arrives with its spaces.
                listener.onConfirm(titleInput.getText().toString(), privateCheck.isChecked());
            }
        } else if (v.getId() == R.id.cancelBtn) {
            if (listener != null) {
                listener.onCancelClicked();
            }
        }
        // Runs for both buttons once confirm passes the check. Since back presses and outside
        // touches are turned off, these buttons are the only way the dialog closes.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_sheet);
        titleInput = (EditText) findViewById(R.id.sheetTitleEt);
        countText = (TextView) findViewById(R.id.textNum);
        clearButton = (ImageView) findViewById(R.id.clearTextBtn);
        // These lookups are null-checked, so a layout lacking one of these views just loses that
        // feature.
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleInput != null) {
                        // Clearing the text also fires onTextChanged, which resets the counter and
                        // hides this button.
                        titleInput.setText("");
                    }
                    if (countText != null) {
                        countText.setText("0/18");
                    }
                }
            });
        }
        View cancelBtn = findViewById(R.id.cancelBtn);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this);
        }
        View sureBtn = findViewById(R.id.sureBtn);
        if (sureBtn != null) {
            sureBtn.setOnClickListener(this);
        }
        if (titleInput != null) {
            titleInput.setFocusable(true);
            titleInput.setFocusableInTouchMode(true);
            // Focus is requested so the title field is active when the dialog opens.
            titleInput.requestFocus();
            titleInput.addTextChangedListener(this);
        }

        privateCheck = (CheckBox) findViewById(R.id.checkPrivate);
        // With both flags off, back presses and outside touches do not dismiss the dialog, leaving
        // cancelBtn and sureBtn as the only exits.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (countText != null) {
            // Counts raw characters, spaces included: "ab c" shows "4/18". The 18 is only
            // displayed here, not enforced.
            String countStr = TextUtils.isEmpty(s) ? "0/18" : s.length() + "/18";
            countText.setText(countStr);
        }

        if (clearButton != null) {
            // The clear button is visible only while there is text to clear.
            clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Called from onClick: onConfirm gets the entered title and checkbox state, and
     * onCancelClicked is called for the cancel button. The dialog closes right after either one.
     */
    public interface DialogListener {
        void onConfirm(String title, boolean isPrivate);

        void onCancelClicked();
    }
}
