package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Shown once a video has been set as the live wallpaper. The user picks how the videos go on
 * playing ({@link #MODE_AUTO}: on to the next one; {@link #MODE_SINGLE}: the current one again)
 * and closes with "完成" ({@link Listener#onConfirm}). "同时设为铃声", back or a touch outside
 * cancel the dialog, and the callers' cancel listener then goes on to set the ring.
 */
public class WallpaperSettingDialog extends Dialog {
    public static final String MODE_AUTO = "wp_video_mode_auto";
    public static final String MODE_SINGLE = "wp_video_mode_single";

    private static final int COLOR_TITLE = 0xFF333333;
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_POSITIVE = 0xFF3B7BD4;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    /**
     * The user's choices.
     */
    public interface Listener {
        void onConfirm();

        /** {@link #MODE_AUTO} or {@link #MODE_SINGLE}. */
        void onModeSelected(String mode);
    }

    private Listener listener;

    public WallpaperSettingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContent(context));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8F);
            window.setAttributes(lp);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private View createContent(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        card.setBackground(background);

        TextView title = new TextView(context);
        title.setText("动态壁纸设置成功");
        title.setTextColor(COLOR_TITLE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, padding / 2);
        card.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RadioGroup modes = new RadioGroup(context);
        modes.setOrientation(RadioGroup.VERTICAL);
        modes.setPadding(padding, 0, padding, padding / 2);
        RadioButton auto = createMode(context, "自动播放下一个");
        RadioButton single = createMode(context, "循环播放当前视频");
        modes.addView(auto);
        modes.addView(single);
        modes.check(auto.getId());
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onModeSelected(checkedId == auto.getId() ? MODE_AUTO : MODE_SINGLE);
                }
            }
        });
        card.addView(modes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (0.5F * density))));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView ringButton = createButton(context, "同时设为铃声", COLOR_TEXT);
        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        TextView doneButton = createButton(context, "完成", COLOR_POSITIVE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        buttons.addView(ringButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        View split = new View(context);
        split.setBackgroundColor(COLOR_DIVIDER);
        buttons.addView(split, new LinearLayout.LayoutParams(Math.max(1, (int) (0.5F * density)),
                ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(doneButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    private RadioButton createMode(Context context, String text) {
        RadioButton button = new RadioButton(context);
        button.setId(View.generateViewId());
        button.setText(text);
        button.setTextColor(COLOR_TEXT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return button;
    }

    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }
}
