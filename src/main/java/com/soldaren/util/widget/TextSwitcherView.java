/*
 * A TextSwitcher whose children are TextViews styled from layout attributes for color, pixel size
 * and max lines, and which slides each new text up into place. setText drops null and text equal
 * to the one shown, and applies the rest after a 500 ms delay through updateText. Animations are
 * built in a posted call so the measured height is known. currentText is also used by makeView, so
 * any view the factory makes later starts with the latest text.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soldaren.ringtone.R;

/**
 * 美化了一下的TextSwitcher，加入了文字颜色大小等参数的设置。
 *
 */
public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {


    private int textColor;

    /**
     * 0 means the attribute was not given; makeView then uses 12 sp.
     */
    private int textSize;

    private int maxLines;

    private String currentText;

    public TextSwitcherView(Context context) {
        this(context, null);
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = null;
        try {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            array = context.obtainStyledAttributes(attrs, R.styleable.TextSwitcherView);
            textColor = array.getColor(R.styleable.TextSwitcherView_tsTextColor,
                    Color.parseColor("#616670"));
            textSize = array.getDimensionPixelSize(R.styleable.TextSwitcherView_tsTextSize, 0);
            maxLines = array.getInt(R.styleable.TextSwitcherView_tsMaxLines, 1);
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

        setFactory(this);
        setupAnimationsLater();
    }

    /**
     * 更新文字
     *
     * @param text 要设置的文字
     */
    private void updateText(String text) {
        currentText = text;
        super.setText(text);
    }

    /**
     * The new text slides in from one full height below and the old one leaves one height above; a
     * height of 0 at this point makes both translations zero. setupAnimationsLater can be called
     * again after a size change to rebuild them.
     */
    private void setupAnimations() {
        int height = getMeasuredHeight();
        try {
            Animation in = new TranslateAnimation(0, 0, height, 0);
            Animation out = new TranslateAnimation(0, 0, 0, -height);
            in.setDuration(300);
            out.setDuration(300);
            in.setInterpolator(new LinearInterpolator());
            out.setInterpolator(new LinearInterpolator());
            setInAnimation(in);
            setOutAnimation(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupAnimationsLater() {
        post(() -> setupAnimations());
    }

    /**
     * 得到当前的文字
     *
     * @return 当前的文字
     */
    @Nullable
    public String getCurrentText() {
        return currentText;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setTextColor(textColor);
        if (textSize == 0) {
            // The one-argument setTextSize uses scaled pixels, unlike the pixel size from the
            // attribute below.
            textView.setTextSize(12);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setMaxLines(maxLines);
        if (currentText != null) {
            textView.setText(currentText);
        }
        return textView;
    }

    @Override
    public void setText(CharSequence text) {
        if (text == null)
            return;
        String t = text.toString();

        // currentText changes only when the delayed update runs, so the same text sent twice
        // within 500 ms passes this check both times and is posted twice.
        if (t.equals(currentText))
            return;

        // 延迟执行显示标签动画
        this.postDelayed(() -> {
            updateText(t);
        }, 500);
    }
}
