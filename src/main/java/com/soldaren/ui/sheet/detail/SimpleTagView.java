/*
 * A text view used as a tag chip, which switches its text color and background between a normal
 * and a selected look whenever setSelected changes the state.
 */
package com.soldaren.ui.sheet.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.soldaren.ringtone.R;

/**
 * 铃单标签界面
 */
public class SimpleTagView extends AppCompatTextView {

    /**
     * Tracked separately from the view's own selected state; it starts false, matching the normal
     * look set in the constructor.
     */
    private boolean selected;

    public SimpleTagView(Context context) {
        this(context, null);
    }

    public SimpleTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(ContextCompat.getColor(context, R.color.text_black));
        setBackgroundResource(R.drawable.shape_tag_view_bkg_normal);
    }

    @Override
    public void setSelected(boolean selected) {
        // Repeated calls with the same value do not reset the color or background.
        if (this.selected != selected) {
            this.selected = selected;
            setTextColor(ContextCompat.getColor(getContext(),
                    this.selected ? R.color.text_white : R.color.text_black));
            setBackgroundResource(
                    this.selected ? R.drawable.shape_tag_view_bkg_selected : R.drawable.shape_tag_view_bkg_normal);
        }
    }
}
