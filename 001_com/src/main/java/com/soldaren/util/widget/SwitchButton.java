package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch of the settings screens: a rounded track, green when on and grey when off,
 * with a white knob. A tap flips it; a drag flips it when the knob is let go past the middle,
 * and snaps back otherwise. Only a change made by the user reaches the listener.
 */
public class SwitchButton extends View {
    private static final int COLOR_ON = 0xFF2FC97A;
    private static final int COLOR_OFF = 0xFFD5D5D5;

    /**
     * Told when the user flips the switch.
     */
    public interface OnChangeListener {
        void onChange(SwitchButton button, boolean isChecked);
    }

    /**
     * The same event under the name some screens use.
     */
    public interface OnSwitchChangeListener extends OnChangeListener {
        void onSwitchChanged(SwitchButton button, boolean isChecked);

        @Override
        default void onChange(SwitchButton button, boolean isChecked) {
            onSwitchChanged(button, isChecked);
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;
    private boolean checked;
    private OnChangeListener listener;
    /** Knob position, 0 (off) .. 1 (on); differs from checked only while dragging. */
    private float knobPosition;
    private float downX;
    private float downPosition;
    private boolean dragging;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** Sets the state without telling the listener. */
    public void setSwitchStatus(boolean checked) {
        this.checked = checked;
        knobPosition = checked ? 1f : 0f;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, knobPosition));
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = Math.max(2, radius / 8);
        float knobRadius = radius - inset;
        float minX = track.left + radius;
        float maxX = track.right - radius;
        float cx = minX + (maxX - minX) * knobPosition;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float travel = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight()
                - (getHeight() - getPaddingTop() - getPaddingBottom()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = knobPosition;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = true;
                    knobPosition = Math.max(0f, Math.min(1f, downPosition + dx / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setCheckedByUser(knobPosition > 0.5f);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                knobPosition = checked ? 1f : 0f;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setCheckedByUser(!checked);
        return true;
    }

    private void setCheckedByUser(boolean newChecked) {
        boolean changed = newChecked != checked;
        setSwitchStatus(newChecked);
        if (changed && listener != null) {
            listener.onChange(this, newChecked);
        }
    }
}
