package com.soldaren.util.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The comment input field. Besides the system clipboard it keeps the last text the app copied
 * for it ({@link #setTextInClipborad}), and a paste in this field inserts that text when the
 * system clipboard holds no text.
 */
public class MyEditText extends EditText {
    private CharSequence clipText;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps text as this field's own copy of the clipboard.
     */
    public void setTextInClipborad(CharSequence text) {
        clipText = text;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText)
                && clipText != null && !systemClipboardHasText()) {
            Editable editable = getEditableText();
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
            editable.replace(start, end, clipText);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    private boolean systemClipboardHasText() {
        try {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) {
                return false;
            }
            ClipData clip = cm.getPrimaryClip();
            return clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null;
        } catch (RuntimeException e) {
            // Some systems refuse clipboard reads; the field's own copy is used then.
            return false;
        }
    }
}
