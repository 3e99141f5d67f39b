package com.soldaren.core.permissioncompat.guide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The permission guide's card: the tip with the permission's name marked, a switch that keeps
 * turning on to show what to do, and a close button.
 */
public class GuideView extends LinearLayout {

    public interface GuideViewCallback {
        void onProgressChanged(float progress);

        void onCloseClicked();
    }

    private final TextView titleView;
    private final TextView switchView;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private GuideViewCallback listener;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        addView(titleView);
        switchView = new TextView(context);
        switchView.setText("●");
        addView(switchView);
        TextView closeView = new TextView(context);
        closeView.setText("知道了");
        closeView.setGravity(Gravity.END);
        closeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClicked();
            }
        });
        addView(closeView);
        animator.setDuration(1500);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            switchView.setTranslationX(progress * 40 * getResources().getDisplayMetrics().density);
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        });
    }

    public void applyConfig(GuideUiConfig config) {
        SpannableString text = new SpannableString(config.title == null ? "" : config.title);
        if (config.titleSpanStart >= 0 && config.titleSpanEnd <= text.length() && config.titleSpanStart < config.titleSpanEnd) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2BB673")), config.titleSpanStart,
                    config.titleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(text);
    }

    public void setAutoRepeat(boolean repeat) {
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
    }

    public void setListener(GuideViewCallback listener) {
        this.listener = listener;
    }

    public void startAnimation() {
        animator.start();
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void resumeAnimation() {
        animator.resume();
    }

    public void cancelAnimation() {
        animator.cancel();
    }
}
