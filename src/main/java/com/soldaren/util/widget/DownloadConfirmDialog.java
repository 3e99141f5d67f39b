package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The choice shown at the player's download button: download the ring as it is, or the high
 * quality file, which needs a VIP check. It opens above the button that was tapped.
 */
public class DownloadConfirmDialog extends PopupWindow {
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_VIP = 0xFFE8A23A;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    /**
     * What the user picked.
     */
    public interface Callback {
        /** Download the ring as it is. */
        void onConfirm();

        /** Download the high quality file (VIP only). */
        void onCheckVip();
    }

    private final Context context;
    private final Callback callback;

    public DownloadConfirmDialog(Context context, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setContentView(createContent());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private View createContent() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        card.setBackground(background);
        card.setMinimumWidth((int) (180 * density));

        card.addView(createItem("普通下载", COLOR_TEXT, false, v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        }, density));
        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (0.5F * density))));
        card.addView(createItem("高品质下载(VIP)", COLOR_VIP, true, v -> {
            dismiss();
            if (callback != null) {
                callback.onCheckVip();
            }
        }, density));
        return card;
    }

    private TextView createItem(String text, int color, boolean bold, View.OnClickListener listener,
                                float density) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (bold) {
            item.setTypeface(Typeface.DEFAULT_BOLD);
        }
        item.setGravity(Gravity.CENTER);
        int padding = (int) (14 * density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(listener);
        return item;
    }

    /**
     * Opens the choice above anchor, centred on it.
     */
    public void show(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int yOffset = -(anchor.getHeight() + content.getMeasuredHeight());
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
