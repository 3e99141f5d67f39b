package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum of a number
 * type (Integer, Long, Float, Double, Short, Byte). The thumb touched last has the focus, so
 * step buttons can move it. Values are kept normalized (0..1) and converted on the way out.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Told when the selected range changes (while dragging only with setNotifyWhileDragging). */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /** The two thumbs. */
    public enum SeekThumb {
        MIN,
        MAX
    }

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final double absoluteMin;
    private final double absoluteMax;
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private SeekThumb focusThumb = SeekThumb.MIN;
    private SeekThumb pressedThumb;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(3 * density);
        rangePaint.setColor(0xff33b5e5);
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
        focusPaint.setColor(0xffff8800);
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notify) {
        this.notifyWhileDragging = notify;
    }

    /** The thumb touched last (MIN at first). */
    public SeekThumb getFocusThumb() {
        return focusThumb;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /** Moves the min thumb to a share (0..1) of the bar, not past the max thumb. */
    public void setNormalizedMinValue(double value) {
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /** Moves the max thumb to a share (0..1) of the bar, not before the min thumb. */
    public void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, linePaint);
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, focusThumb == SeekThumb.MIN ? focusPaint : thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, focusThumb == SeekThumb.MAX ? focusPaint : thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                focusThumb = pressedThumb;
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event.getX());
                if (notifyWhileDragging) {
                    notifyRange();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouch(event.getX());
                    if (notifyWhileDragging) {
                        notifyRange();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    trackTouch(event.getX());
                    pressedThumb = null;
                    notifyRange();
                }
                return true;
            default:
                return true;
        }
    }

    private void notifyRange() {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private SeekThumb nearestThumb(float x) {
        float toMin = Math.abs(x - toScreen(normalizedMin));
        float toMax = Math.abs(x - toScreen(normalizedMax));
        if (toMin == toMax) {
            // Both thumbs on one spot: the one that can move toward the touch.
            return x < toScreen(normalizedMin) ? SeekThumb.MIN : SeekThumb.MAX;
        }
        return toMin < toMax ? SeekThumb.MIN : SeekThumb.MAX;
    }

    private void trackTouch(float x) {
        double value = toNormalized(x);
        if (pressedThumb == SeekThumb.MIN) {
            setNormalizedMinValue(value);
        } else if (pressedThumb == SeekThumb.MAX) {
            setNormalizedMaxValue(value);
        }
    }

    private float toScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float span = getWidth() - 2 * thumbRadius;
        if (span <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / span));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        }
        return (T) Double.valueOf(v);
    }
}
