/*
 * A follow button built as a FrameLayout with two children: a centred label and an end-aligned
 * spinner that uses a tinted CircularProgressDrawable. The label is styled for the unfollowed
 * state while any other non-loading state gets the followed style. The loading state hides the
 * label, clears the background and spins the drawable. initView builds both children and renders
 * the starting unfollowed look. setState is the single entry for changing state, and it swaps
 * visibility, starts or stops the spinner and re-renders the label. onDetachedFromWindow stops the
 * spinner so it does not keep animating off screen.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 带有加载动画效果的关注按钮
 */

public class AnimFollowButton extends FrameLayout {
    @Retention(RetentionPolicy.SOURCE)
    @interface FollowState {
    }

    public static final int STATE_FOLLOWED = 0;
    public static final int STATE_UNFOLLOWED = 1;
    public static final int STATE_LOADING = 2;

    private TextView textView;
    private ImageView imageView;
    private CircularProgressDrawable progressDrawable;

    /**
     * Starts as unfollowed, so updateView at the end of initView draws the pink "关注" look. A first
     * setState(STATE_UNFOLLOWED) returns early without redrawing.
     */
    private int followState = STATE_UNFOLLOWED;

    public int getFollowState() {
        return followState;
    }

    public AnimFollowButton(@NonNull Context context) {
        this(context, null);
    }

    public AnimFollowButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimFollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Layout params for the label, which is centred inside the button.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DeviceUtils.dp2px(12f), 0, DeviceUtils.dp2px(12f), 0);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner is anchored to the end edge, so once it is resized to a square it sits at
        // the right side of a wide button.
        imageParams.gravity = Gravity.END;
        imageView = new ImageView(context);
        progressDrawable = new CircularProgressDrawable(context);
        progressDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.bkg_green), PorterDuff.Mode.SRC_IN));
        progressDrawable.setArrowEnabled(false);
        imageView.setImageDrawable(progressDrawable);
        // Posted so it runs after the first layout, when getWidth and getHeight are real. It makes
        // the spinner a square of the shorter side, for example 60×60 in a 200×60 button. By then
        // imageView holds the imageParams set below, so their gravity is kept.
        post(new Runnable() {
            @Override
            public void run() {
                int edge = Math.min(getWidth(), getHeight());
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = edge;
                layoutParams.width = edge;
                imageView.setLayoutParams(layoutParams);
            }
        });
        int padding = DeviceUtils.dp2px(5f);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(imageParams);
        // INVISIBLE rather than GONE, so the spinner keeps its place in layout while hidden.
        imageView.setVisibility(View.INVISIBLE);

        // The spinner is added first and the label second, so the label is drawn on top when both
        // are visible.
        addView(imageView);
        addView(textView, params);

        updateView();
    }

    /**
     * Any state other than STATE_UNFOLLOWED gets the grey "已关注" followed look. setState never
     * calls this for STATE_LOADING, so in practice that branch means followed.
     */
    private void updateView() {
        if (followState == STATE_UNFOLLOWED) {
            textView.setText("关注");
            textView.setTextColor(Color.parseColor("#FA3A70"));
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_copywriting_follow);
            if (drawable != null) {
                // Bounds must be set because setCompoundDrawables uses the drawable's existing
                // bounds, and without them the icon would not show.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablePadding(DeviceUtils.dp2px(1f));
                textView.setCompoundDrawables(drawable, null, null, null);
            }
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_copywriting_follow_bkg));
        } else {
            textView.setText("已关注");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
            textView.setCompoundDrawables(null, null, null, null);
            // The background is replaced on every render, which also restores it after loading
            // made it transparent.
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_copywriting_unfollow_bkg));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }

    /**
     * Returns early when the state is unchanged, so a repeated STATE_LOADING does not restart the
     * spinner. Any value other than STATE_LOADING goes through updateView, where anything other
     * than STATE_UNFOLLOWED is drawn as followed.
     */
    public void setState(int state) {
        if (followState == state) {
            return;
        }
        followState = state;
        if (state == STATE_LOADING) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The background is dropped while loading so only the spinner shows. Leaving loading
            // calls updateView, which sets it again.
            setBackgroundColor(Color.TRANSPARENT);
            progressDrawable.start();
        } else {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            progressDrawable.stop();
            updateView();
        }
    }
}
