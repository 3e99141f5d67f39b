package com.soldaren.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;

/**
 * The title bar of the app's screens: a back button on the left, the title in the middle and
 * an optional text button on the right. The title and the button text come from the layout
 * ({@code app:title}, {@code app:optionText}) or from {@link #setTitle}.
 */
public class DuoAppBar extends FrameLayout {
    private static final int COLOR_TEXT = 0xFF333333;

    private final ImageView backView;
    private final TextView titleView;
    private final TextView optionView;
    private OnBackClickListener backClickListener;
    private OnOptionClickListener optionClickListener;

    public DuoAppBar(Context context) {
        this(context, null);
    }

    public DuoAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoAppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int barHeight = (int) (48 * density);
        int sidePadding = (int) (12 * density);
        setMinimumHeight(barHeight);

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.icon_title_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setContentDescription("返回");
        backView.setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        });
        addView(backView, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(COLOR_TEXT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Keeps the centred title clear of the buttons on both sides.
        titleParams.leftMargin = barHeight;
        titleParams.rightMargin = barHeight;
        addView(titleView, titleParams);

        optionView = new TextView(context);
        optionView.setTextColor(COLOR_TEXT);
        optionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        optionView.setGravity(Gravity.CENTER);
        optionView.setPadding(sidePadding, 0, sidePadding, 0);
        optionView.setOnClickListener(v -> {
            if (optionClickListener != null) {
                optionClickListener.onOptionClick();
            }
        });
        addView(optionView, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.END | Gravity.CENTER_VERTICAL));

        CharSequence title = null;
        CharSequence optionText = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoAppBar, defStyleAttr, 0);
            title = a.getText(R.styleable.DuoAppBar_title);
            optionText = a.getText(R.styleable.DuoAppBar_optionText);
            a.recycle();
        }
        titleView.setText(title);
        optionView.setText(optionText);
        optionView.setVisibility(TextUtils.isEmpty(optionText) ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Called when the back button is tapped. */
    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    /** Called when the button on the right is tapped. */
    public void setOnOptionClickListener(OnOptionClickListener listener) {
        optionClickListener = listener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnOptionClickListener {
        void onOptionClick();
    }
}
