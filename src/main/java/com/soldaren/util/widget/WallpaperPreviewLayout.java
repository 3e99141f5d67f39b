/*
 * A frame layout with exactly one child that can be dragged to close it, like a photo preview. A
 * GestureDetector feeds scroll gestures to onScroll, which moves and scales the child around the
 * touch point and fades the black background. On finger up, onTouchEvent either animates the child
 * back to full size or, once the drag shrank it below 0.8, calls dismiss to shrink it into
 * targetRect. expandFromRect and animateToRect run the open and close animations from and to that
 * rect. dismiss and animateToRect do nothing until a target rect is set, and the shared animating
 * flag stops a second animation from starting while one runs.
 */
package com.soldaren.util.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soldaren.util.DeviceUtils;

public class WallpaperPreviewLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private final float initialScale = 0.8f;
    private View childView;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Updated by each scroll; at 0.8 it is not below the dismiss threshold, so a tap with no drag
     * animates back instead of dismissing.
     */
    private float scale = 0.8f;
    /**
     * Set just after an animation starts and cleared by its update listener at fraction 1.0.
     */
    private boolean animating;
    private AnimationListener animationListener;
    /**
     * Last background colour set by a drag; the return and dismiss animations fade from it.
     */
    private int backgroundColor = Color.BLACK;
    /**
     * Screen rectangle the child shrinks into or grows out of, in pixels.
     */
    private Rect targetRect;
    private int statusBarHeight;
    /**
     * When set, dismiss and animateToRect move the rect's top up by statusBarHeight.
     */
    private boolean compactStatusBar;
    /**
     * Interpolates each ARGB channel linearly and truncates to int, e.g. fraction 0.5 from
     * TRANSPARENT to BLACK gives alpha (int) 127.5 = 127 and zero colour channels.
     */
    private TypeEvaluator<Integer> argbEvaluator = new TypeEvaluator<Integer>() {
        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startColor = startValue;
            int endColor = endValue;
            return Color.argb((int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * fraction),
                    (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction),
                    (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction),
                    (int) (Color.blue(startColor) + fraction * (Color.blue(endColor) - Color.blue(startColor))));
        }
    };
    private GestureDetector gestureDetector;

    public WallpaperPreviewLayout(@NonNull Context context) {
        this(context, null);
    }

    public WallpaperPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisplay(context);
    }

    /**
     * Caches the first child on first use, so later calls return that view even if the children
     * change; with no children it returns null and callers skip their work.
     */
    @Nullable
    private View getChildView() {
        if (childView == null) {
            if (getChildCount() > 1) {
                throw new IllegalArgumentException("Need only child !");
            }
            childView = getChildAt(0);
        }
        return childView;
    }

    /**
     * If no window manager is available the screen size stays 0, and dismiss, animateToRect and
     * expandFromRect then return early.
     */
    private void initDisplay(@NonNull Context context) {
        gestureDetector = new GestureDetector(context, this);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // onTouchEvent returns the detector's result, so returning true on down keeps the rest of
        // the gesture coming to this view.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = getChildView();
        if (view == null) return false;

        // Taken from the first scroll and kept for later ones.
        if (viewHeight == 0) {
            viewHeight = getHeight();
        }
        float translateX = e2.getX() - e1.getX();
        float translateY = e2.getY() - e1.getY();
        scale = 1.0f;
        // Dragging down shrinks and dragging up enlarges: with viewHeight 2000, a 500 px drag down
        // gives 1 − 500 / 2000 = 0.75 and a 400 px drag up gives 1.2.
        scale = 1 - (translateY / viewHeight);

        float centerY = e1.getY();
        float centerX = e1.getX();

        // Pivoting on the point where the finger went down makes the child shrink or grow around
        // it.
        view.setPivotY(centerY);
        view.setPivotX(centerX);
        view.setTranslationX(translateX);
        view.setTranslationY(translateY);
        view.setScaleX(scale);
        view.setScaleY(scale);

        // Above 1, 2 − scale mirrors the value so dragging up also fades: scale 1.2 gives fraction
        // 0.8 and alpha 204, scale 0.75 gives alpha 191.
        if (scale > 1) {
            backgroundColor = argbEvaluator.evaluate(2 - scale, Color.TRANSPARENT, Color.BLACK);
        } else {
            backgroundColor = argbEvaluator.evaluate(scale, Color.TRANSPARENT, Color.BLACK);
        }
        setBackgroundColor(backgroundColor);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Below 0.8 means a drag down of more than a fifth of viewHeight.
                if (scale < 0.8f) {
                    dismiss();
                } else {
                    // Not dragged far enough: animate the child back to its original place
                    View view = getChildView();
                    if (view != null) {
                        final View finalView = view;
                        float translationX = view.getTranslationX();
                        float translationY = view.getTranslationY();
                        float scaleX = view.getScaleX();
                        float scaleY = view.getScaleY();
                        // The drag colour is kept for the fade before the field is reset to black.
                        final int startColor = backgroundColor;
                        backgroundColor = Color.BLACK;

                        // Over 300 ms translation goes to 0, scale to 1 and the background back to
                        // black from the drag colour.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                        valueAnimator.setDuration(300);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scale = (float) animation.getAnimatedValue();

                                finalView.setTranslationX(translationX + (0 - translationX) * scale);
                                finalView.setTranslationY(translationY + (0 - translationY) * scale);
                                finalView.setScaleX(scaleX + (1 - scaleX) * scale);
                                finalView.setScaleY(scaleY + (1 - scaleY) * scale);
                                setBackgroundColor(argbEvaluator.evaluate(scale, startColor, Color.BLACK));
                            }
                        });
                        valueAnimator.start();
                    }
                }
        }
        // Every event, including the up handled above, still reaches the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Shrinks the dragged child into targetRect over 300 ms and fades the background to
     * transparent, telling the listener when it starts and ends.
     */
    private void dismiss() {
        if (animating) return;
        if (targetRect == null) return;
        View view = getChildView();
        if (view == null) return;
        if (screenHeight == 0 || screenWidth == 0) {
            return;
        }

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        int left = targetRect.left;
        int right = targetRect.right;
        // Only the vertical edges shift for the status bar, so trHeight stays the rect's own
        // height.
        int top = compactStatusBar ? targetRect.top - statusBarHeight : targetRect.top;
        int bottom = compactStatusBar ? targetRect.bottom - statusBarHeight : targetRect.bottom;

        int trWidth = right - left;
        int trHeight = bottom - top;

        float scaleX = view.getScaleX();
        // The child is scaled by the ratio of rect size to screen size, e.g. a 540 px wide rect on
        // a 1080 px screen gives 0.5.
        final float targetScaleX = 1.0f * trWidth / screenWidth;
        float scaleY = view.getScaleY();
        final float targetScaleY = 1.0f * trHeight / screenHeight;

        final View finalView = view;
        // A view scaled by s around pivot p shows its edge at translation + p × (1 − s); adding
        // that offset before moving the pivot to 0 keeps the child where it is on screen. For
        // example, pivot 1000 and scale 0.75 add 250.
        final float prevTranslationY = view.getTranslationY() + view.getPivotY() * (1 - scaleY);
        final float prevTranslationX = view.getTranslationX() + view.getPivotX() * (1 - scaleX);
        view.setPivotY(0);
        view.setPivotX(0);
        view.setTranslationY(prevTranslationY);
        view.setTranslationX(prevTranslationX);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                // With the pivot at 0, translation is the child's top-left corner, so it lands on
                // the rect's top-left corner.
                finalView.setTranslationY(prevTranslationY + (top - prevTranslationY) * factor);
                finalView.setTranslationX(prevTranslationX + (left - prevTranslationX) * factor);
                finalView.setScaleX(scaleX + (targetScaleX - scaleX) * factor);
                finalView.setScaleY(scaleY + (targetScaleY - scaleY) * factor);
                setBackgroundColor(argbEvaluator.evaluate(factor, backgroundColor, 0));
                // The end is detected in the update listener, at the frame whose fraction is
                // exactly 1.0.
                if (animation.getAnimatedFraction() == 1.0f) {
                    animating = false;
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }
            }
        });
        valueAnimator.start();
        animating = true;
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
    }

    /**
     * Close animation for a child at full size: it scales from 1 and slides from 0 to the rect
     * over 300 ms while the background fades from black to transparent.
     */
    public void animateToRect() {
        if (animating) return;
        if (targetRect == null) return;
        View view = getChildView();
        if (view == null) return;
        if (screenHeight == 0 || screenWidth == 0) {
            return;
        }

        final float top = compactStatusBar ? 1.0f * (targetRect.top - statusBarHeight) : 1.0f * targetRect.top;
        final float targetScaleX = 1.0f * (targetRect.right - targetRect.left) / screenWidth;
        final float targetScaleY = 1.0f * (targetRect.bottom - targetRect.top) / screenHeight;
        final float left = 1.0f * targetRect.left;
        final View finalView = view;
        view.setPivotX(0);
        view.setPivotY(0);
        // Returns before any animation starts when there are no layout params, but after the
        // pivots were already reset.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (null == params) return;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                finalView.setScaleY(1 + (targetScaleY - 1) * factor);
                finalView.setScaleX(1 + (targetScaleX - 1) * factor);
                finalView.setTranslationX(left * factor);
                finalView.setTranslationY(top * factor);
                setBackgroundColor(argbEvaluator.evaluate(factor, Color.BLACK, Color.TRANSPARENT));
                if (animation.getAnimatedFraction() == 1.0f) {
                    animating = false;
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }
            }
        });
        valueAnimator.start();
        animating = true;
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }


    /**
     * An all-zero rect counts as missing; on a 1080×1920 screen the fallback is 756×1344 at (162,
     * 288, 918, 1632).
     */
    public void setTargetRect(Rect rect) {
        // Without a usable rect, fall back to a centered rect of 70% of the screen
        if (rect == null || (0 == rect.top && 0 == rect.left && 0 == rect.right && 0 == rect.bottom)){
            int width = (int) (screenWidth * 0.7f);
            int height = (int) (screenHeight * 0.7f);
            rect = new Rect((screenWidth - width) / 2, (screenHeight - height) / 2, (screenWidth + width) / 2, (screenHeight + height) / 2);
        }
        this.targetRect = rect;
    }

    /**
     * Open animation, the reverse of animateToRect: the child jumps to the rect's position and
     * scale and grows to full size over 300 ms while the background fades in to black. It ignores
     * compactStatusBar and does not call the listener.
     */
    public void expandFromRect() {
        if (animating) return;
        View view = getChildView();
        if (view == null) return;
        if (screenHeight == 0 || screenWidth == 0) {
            return;
        }
        final float top = 1.0f * targetRect.top;
        final float left = 1.0f * targetRect.left;
        final float targetScaleX = 1.0f * (targetRect.right - targetRect.left) / screenWidth;
        final float targetScaleY = 1.0f * (targetRect.bottom - targetRect.top) / screenHeight;
        final View finalView = view;

        view.setPivotX(0);
        view.setPivotY(0);

        view.setTranslationY(top);
        view.setTranslationX(left);

        view.setScaleX(targetScaleX);
        view.setScaleY(targetScaleY);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                finalView.setScaleX(targetScaleX + (1 - targetScaleX) * factor);
                finalView.setScaleY(targetScaleY + (1 - targetScaleY) * factor);
                finalView.setTranslationX(left * (1 - factor));
                finalView.setTranslationY(top * (1 - factor));
                setBackgroundColor(argbEvaluator.evaluate(factor, Color.TRANSPARENT, Color.BLACK));
                if (animation.getAnimatedFraction() == 1.0f) {
                    animating = false;
                }
            }
        });
        valueAnimator.start();
        animating = true;
    }

    public void setCompactStatusBar(boolean flag) {
        compactStatusBar = flag;
    }

    /**
     * Called only by dismiss and animateToRect, on start right after the animator starts and on
     * end at its last frame.
     */
    public interface AnimationListener {
        void onAnimationEnd();

        void onAnimationStart();
    }
}
