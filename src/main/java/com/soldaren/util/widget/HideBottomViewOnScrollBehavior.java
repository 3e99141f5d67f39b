/*
 * A CoordinatorLayout behaviour that slides its child down off the bottom edge when a vertical
 * nested scroll consumes positive dy, and slides it back when dy is negative. onLayoutChild works
 * out how far to move it, from its height plus its bottom margin. hide and show cancel any running
 * animation and then animate translationY to that offset or to 0. visibilityState stops a stream
 * of scroll events from restarting the same slide.
 */
package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import android.support.design.animation.AnimationUtils;

public class HideBottomViewOnScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Animation lengths in milliseconds. Hiding is slightly quicker than showing.
     */
    protected static final int HIDE_DURATION = 175;
    protected static final int SHOW_DURATION = 225;

    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDDEN = 1;

    /**
     * Distance in pixels the child slides down to hide. It stays 0 until the first onLayoutChild.
     */
    private int translationOffset = 0;
    private int visibilityState = STATE_SHOWN;
    /**
     * Kept so the next hide or show can cancel a slide still in progress. The end listener clears
     * it.
     */
    private ViewPropertyAnimator animator;

    public HideBottomViewOnScrollBehavior() {
    }

    public HideBottomViewOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        /* Ensure we react to vertical scrolling */
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }

    /**
     * The animation starts from the view's current translation, so reversing midway continues
     * smoothly from where it stopped.
     */
    private void animateTranslation(V view, int translationY, long duration, TimeInterpolator interpolator) {
        animator = view.animate().translationY(translationY).setInterpolator(interpolator).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
    }

    /**
     * Cancels first so two slides never drive the same property at once, then targets
     * translationOffset, for example 72 px for a 56 px child with a 16 px bottom margin.
     */
    protected void hide(V button) {
        if (animator != null) {
            animator.cancel();
            button.clearAnimation();
        }
        visibilityState = STATE_HIDDEN;
        animateTranslation(button, translationOffset, HIDE_DURATION, AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR);
    }

    /**
     * Mirrors hide but returns to translation 0 with a decelerating curve.
     */
    protected void show(V button) {
        if (animator != null) {
            animator.cancel();
            button.clearAnimation();
        }
        visibilityState = STATE_SHOWN;
        animateTranslation(button, 0, SHOW_DURATION, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, V child, int layoutDirection) {
        // Offset the button by its height plus its distance from the bottom of its parent.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // The margin only counts when the params carry margins, and otherwise stays 0.
        int bottomMargin = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) layoutParams);
            bottomMargin = marginLayoutParams.bottomMargin;
        }
        // For example, a 48 px tall child with a 16 px bottom margin gets an offset of 64, enough
        // to clear the parent's bottom edge.
        translationOffset = child.getMeasuredHeight() + bottomMargin;
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Positive dyConsumed hides and negative shows, while zero changes nothing. The state
        // checks mean only the first event in each direction starts an animation.
        if (visibilityState != STATE_HIDDEN && dyConsumed > 0) {
            hide(child);
        } else if (visibilityState != STATE_SHOWN && dyConsumed < 0) {
            show(child);
        }
    }
}
