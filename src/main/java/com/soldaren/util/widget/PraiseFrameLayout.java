/*
 * Tells single taps from double taps on a frame layout and plays a floating like icon at each
 * double tap. A down within 300 ms of the previous down counts as a double tap: it cancels any
 * pending single-tap message, adds and animates an icon at the touch point, and calls
 * onDoubleClick. An up within 300 ms of its down that is not part of a double tap posts a message
 * delayed by 300 ms. The main-thread handler turns that message into onClick, unless a following
 * down or a move past the touch slop removes it first.
 */
package com.soldaren.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;

import java.util.Random;

public class PraiseFrameLayout extends FrameLayout {
    private final String tag = "PraiseFrameLayout";
    private Drawable likeDrawable;
    private Context context;
    /**
     * Time of the most recent ACTION_DOWN, used by both the double-tap check and the quick-up
     * check.
     */
    private long lastClickTime;
    private final int clickMessage = 1;
    private Handler handler;
    private int touchSlop;
    /**
     * Set by the second down of a double tap and cleared on its up, so that up does not schedule a
     * single click.
     */
    private boolean doubleClicked;
    private float downX = 0;
    private float downY = 0;
    private boolean quickClickEnabled = true;
    private QuickClickListener quickClickListener;

    public PraiseFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PraiseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs on the main looper, so onClick is called on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == clickMessage) {
                    if (quickClickListener != null) quickClickListener.onClick();
                }
            }
        };
        likeDrawable = context.getResources().getDrawable(R.drawable.like);
        this.context = context;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void addPraiseView(float x, float y) {
        LayoutParams layoutParams = new LayoutParams(likeDrawable.getIntrinsicWidth(), likeDrawable.getIntrinsicHeight());
        // The margins put the icon's bottom centre at the touch point.
        layoutParams.leftMargin = (int) (x - likeDrawable.getIntrinsicWidth() / 2);
        layoutParams.topMargin = (int) (y - likeDrawable.getIntrinsicHeight());
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageDrawable(likeDrawable);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
        AnimatorSet popAnimatorSet = createPopAnimator(imageView);
        final AnimatorSet flyAnimatorSet = createFlyAnimator(imageView);
        // Pop runs first; its end listener starts the fly set, whose end removes the icon, so each
        // icon leaves the layout after about 600 ms.
        popAnimatorSet.start();
        popAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flyAnimatorSet.start();
            }
        });
        flyAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(imageView);
            }
        });
    }

    private AnimatorSet createPopAnimator(ImageView imageView) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1.2f, 1f);
        // Given one value, the animator rotates from the view's current rotation, 0 for a new
        // icon, to the random angle.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation", getRandomRotate());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, rotationAnimator);
        animatorSet.setDuration(100);
        return animatorSet;
    }

    private AnimatorSet createFlyAnimator(ImageView imageView) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1, 2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 2f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(imageView, "translationY", 0, -150f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, translationYAnimator);
        animatorSet.setDuration(500);
        return animatorSet;
    }

    private float getRandomRotate() {
        Random random = new Random();
        // nextInt(20) gives 0 to 19, so the angle is -10 to 9 degrees.
        int i = random.nextInt(20) - 10;
        return i;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//表示按下屏幕的第一个手指
            long currentTimeMillis = System.currentTimeMillis();
            float touchX = event.getX();
            float touchY = event.getY();
            downX = touchX;
            downY = touchY;
            // Example: a down at 0 and an up at 80 post a click due at 380. A down at 200 is 200
            // ms after the last down, so the click is removed and a double tap fires, and its up
            // at 280 posts nothing. A third down at 400 is again under 300 ms after 200 and fires
            // another double tap.
            if (quickClickEnabled && currentTimeMillis - lastClickTime < 300) {
                handler.removeCallbacksAndMessages(null);
                if (!doubleClicked) {
                    doubleClicked = true;
                }
                addPraiseView(touchX, touchY);
                if (quickClickListener != null) quickClickListener.onDoubleClick();
            }

            lastClickTime = currentTimeMillis;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.debug(tag, "onTouchEvent: up");
            // A press held for 300 ms or longer produces no click at all.
            if (System.currentTimeMillis() - lastClickTime < 300 && !doubleClicked) {
                handler.sendEmptyMessageDelayed(clickMessage, 300);
            }
            if (doubleClicked) {
                doubleClicked = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.debug(tag, "onTouchEvent: move");
            float touchX = event.getX();
            float touchY = event.getY();
            // Dragging past the touch slop on either axis cancels a pending single click.
            if (Math.abs(downY - touchY) > touchSlop || Math.abs(downX - touchX) > touchSlop) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        // Consuming every event keeps the later move and up events of the gesture coming to this
        // layout.
        return true;
    }

    /**
     * When disabled, no down counts as a double tap, so each quick tap gives a delayed onClick.
     */
    public void setQuickClickEnable(boolean enable) {
        quickClickEnabled = enable;
    }

    public void setQuicklyClickListener(QuickClickListener quickClickListener) {
        this.quickClickListener = quickClickListener;
    }

    public interface QuickClickListener {
        void onDoubleClick();

        void onClick();
    }
}
