package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.ringtone.R;

/**
 * A text that shows at most a few lines, with a "展开" switch under it when it is longer; the
 * switch opens the whole text and then reads "收起". In a list the open/closed state of each row
 * is kept in a SparseBooleanArray by position (true = collapsed), so a recycled row shows its
 * own state. The text child has the id expandable_text, the switch expand_collapse; a layout
 * may supply both, otherwise they are made here.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 5;
    private static final int COLOR_TOGGLE = 0xFF3B7BD4;

    private TextView textView;
    private TextView toggleView;
    private boolean collapsed = true;
    private boolean relayout;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    private void ensureChildren() {
        if (textView != null) {
            return;
        }
        View text = findViewById(R.id.expandable_text);
        View toggle = findViewById(R.id.expand_collapse);
        if (text instanceof TextView) {
            textView = (TextView) text;
        } else {
            textView = new TextViewFixTouchConsume(getContext());
            textView.setId(R.id.expandable_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (toggle instanceof TextView) {
            toggleView = (TextView) toggle;
        } else {
            toggleView = new TextView(getContext());
            toggleView.setId(R.id.expand_collapse);
            toggleView.setTextColor(COLOR_TOGGLE);
            toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            toggleView.setGravity(Gravity.START);
            int padding = (int) (4 * getResources().getDisplayMetrics().density);
            toggleView.setPadding(0, padding, padding * 4, padding);
            addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        updateToggleText();
    }

    /** The view that shows the text. */
    public TextView getTextView() {
        ensureChildren();
        return textView;
    }

    public CharSequence getText() {
        ensureChildren();
        return textView.getText();
    }

    /** Shows text with the current open/closed state; an empty text hides the view. */
    public void setText(CharSequence text) {
        ensureChildren();
        relayout = true;
        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        requestLayout();
    }

    /**
     * Shows text with the state that states keeps for position (collapsed when none is kept), and
     * keeps later changes there.
     */
    public void setExpandableText(CharSequence text, SparseBooleanArray states, int position) {
        this.collapsedStates = states;
        this.position = position;
        collapsed = states == null || states.get(position, true);
        ensureChildren();
        updateToggleText();
        setText(text);
    }

    private void updateToggleText() {
        toggleView.setText(collapsed ? "展开" : "收起");
    }

    @Override
    public void onClick(View v) {
        if (v != toggleView) {
            return;
        }
        collapsed = !collapsed;
        if (collapsedStates != null) {
            collapsedStates.put(position, collapsed);
        }
        updateToggleText();
        relayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || textView == null || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measures the whole text first to learn whether it needs the switch at all.
        toggleView.setVisibility(GONE);
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setEllipsize(null);
        }
        toggleView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
