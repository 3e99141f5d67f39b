package com.melnodex.duonewslib.widget.swipeback.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the screens that close when the user drags them from the left edge to the right.
 * The window's content is wrapped in a layout that follows the drag; released past a third of
 * the width (or flung right) the content slides out and the activity finishes, otherwise it
 * slides back.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;
    private boolean swipeBackEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background moves onto the content in onPostCreate, so the area the content
        // uncovers while it slides is see-through.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackground(null);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setEnabled(swipeBackEnabled);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * Turns the edge swipe that closes this screen on or off. It is on by default.
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnabled(enable);
        }
    }

    public void setSwipeBackEnabled(boolean enable) {
        setSwipeBackEnable(enable);
    }

    /**
     * A light status bar has dark icons, for a light status bar colour; false gives light icons.
     * Needs API 23; on older systems nothing changes.
     */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Holds the window's content and moves it with a drag that starts at the left edge.
     */
    private static class SwipeBackLayout extends FrameLayout {
        /** Part of the width past which a released drag closes the screen. */
        private static final float CLOSE_THRESHOLD = 0.3F;
        private static final int SCRIM_COLOR = 0x99000000;

        private final ViewDragHelper dragHelper;
        private Activity activity;
        private View content;
        private int contentLeft;
        private float scrollPercent;
        private boolean finishing;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            float density = getResources().getDisplayMetrics().density;
            dragHelper.setMinVelocity(400 * density);
        }

        /**
         * Moves the decor view's child (the window content) into this layout, and this layout
         * into the decor view.
         */
        void attachToActivity(Activity activity) {
            if (this.activity != null) {
                return;
            }
            this.activity = activity;
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();

            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            if (decorChild == null) {
                return;
            }
            if (decorChild.getBackground() == null && background != 0) {
                decorChild.setBackgroundResource(background);
            }
            decor.removeView(decorChild);
            addView(decorChild);
            content = decorChild;
            // Index 0 keeps the system bar backgrounds that the decor draws above the content.
            decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!isEnabled() || content == null) {
                return false;
            }
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (ArrayIndexOutOfBoundsException e) {
                // ViewDragHelper can lose track of a pointer after a multi-touch gesture.
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled() || content == null) {
                return super.onTouchEvent(event);
            }
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // A relayout during the drag must not snap the content back to the left edge.
            if (content != null && contentLeft != 0) {
                content.offsetLeftAndRight(contentLeft - content.getLeft());
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean drawn = super.drawChild(canvas, child, drawingTime);
            if (child == content && contentLeft > 0) {
                // Darkens the uncovered strip, fading out as the content leaves.
                int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - scrollPercent));
                canvas.save();
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
                canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xFFFFFF));
                canvas.restore();
            }
            return drawn;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private void setTranslucent(boolean translucent) {
            // Lets the screen below show through while the content slides (public from API 30).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity != null) {
                activity.setTranslucent(translucent);
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return isEnabled() && child == content && !finishing
                        && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentLeft = left;
                scrollPercent = getWidth() == 0 ? 0 : (float) left / getWidth();
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean close = xvel > 0 || (xvel == 0 && scrollPercent > CLOSE_THRESHOLD);
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    setTranslucent(true);
                } else if (state == ViewDragHelper.STATE_IDLE) {
                    if (contentLeft >= getWidth() && getWidth() > 0) {
                        if (!finishing && activity != null) {
                            finishing = true;
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    } else if (contentLeft == 0) {
                        setTranslucent(false);
                    }
                }
            }
        }
    }
}
