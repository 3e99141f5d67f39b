package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * The action button of a ring row: an icon left of the text, the two centred together in the
 * button (a plain Button keeps the icon at its left edge).
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left == null) {
            super.onDraw(canvas);
            return;
        }
        int gravity = getGravity();
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT) {
            // Laid out from the left, the icon and text can then be shifted as one block.
            setGravity(Gravity.LEFT | (gravity & Gravity.VERTICAL_GRAVITY_MASK));
        }
        CharSequence text = getText();
        float textWidth = text == null ? 0 : getPaint().measureText(text.toString());
        float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
        float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2;
        canvas.save();
        canvas.translate(Math.max(0, offset), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
