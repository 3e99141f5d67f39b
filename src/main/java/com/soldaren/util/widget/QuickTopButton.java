/*
 * Shows and hides an image button with a 250 ms grow-and-fade animation. show() makes the button
 * visible and animates scale from 0.5 to 1 and alpha from 0 to 1. hide() animates from whatever
 * scale and alpha the button has down to scale 0.5 and alpha 0, then sets it GONE. Each one
 * cancels the other's running animator, and the showing and hiding flags stop a repeated call from
 * starting a second animation.
 */
package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class QuickTopButton extends AppCompatImageView {
    private boolean showing;
    private ValueAnimator showAnimator;
    private boolean hiding;
    private ValueAnimator hideAnimator;

    public QuickTopButton(Context context) {
        this(context, null);
    }

    public QuickTopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickTopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyShowFraction(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // For example, fraction 0.4 gives scale 0.7 and alpha 0.4.
        float scale = animatedFraction * 0.5f + 0.5f;
        setScaleX(scale);
        setScaleY(scale);
        setAlpha(animatedFraction);
    }

    private void applyHideFraction(float startScaleX, float startScaleY, float startAlpha, ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // Interpolates linearly from the start values. Hiding from scale 0.8 and alpha 0.6,
        // fraction 0.5 gives scale 0.65 and alpha 0.3.
        setScaleX((0.5f - startScaleX) * animatedFraction + startScaleX);
        setScaleY((0.5f - startScaleY) * animatedFraction + startScaleY);
        setAlpha(startAlpha - animatedFraction * startAlpha);
    }

    public void show() {
        // Acts only while the button is not VISIBLE or is hiding, and not already showing. Starts
        // from scale 0.5 to match the first animation frame.
        if ((getVisibility() != VISIBLE || hiding) && !showing) {
            // The cancel must come before setVisibility, because the hide animator's cancel
            // listener sets the view GONE.
            if (hideAnimator != null && hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            setVisibility(VISIBLE);
            setScaleX(0.5f);
            setScaleY(0.5f);
            showAnimator = ValueAnimator.ofFloat(0, 1f);
            showAnimator
                    .setDuration(250)
                    .addUpdateListener(this::applyShowFraction);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    showing = false;
                }
            });
            showAnimator.start();
            showing = true;
        }
    }

    public void hide() {
        // Does nothing while the button is GONE or already hiding; hiding in the middle of a show
        // is allowed.
        if (getVisibility() != GONE && !hiding) {
            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            // An INVISIBLE button becomes visible so the fade-out can be seen.
            setVisibility(VISIBLE);
            // Captures the start values so that a hide which interrupts a show continues from the
            // partial scale and alpha.
            float startScaleX = getScaleX();
            float startScaleY = getScaleY();
            float startAlpha = getAlpha();
            hideAnimator = ValueAnimator.ofFloat(0, 1f);
            hideAnimator
                    .setDuration(250)
                    .addUpdateListener(animator -> applyHideFraction(startScaleX, startScaleY, startAlpha, animator));
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hiding = false;
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hiding = false;
                    setVisibility(GONE);
                }
            });
            hideAnimator.start();
            hiding = true;
        }
    }
}
