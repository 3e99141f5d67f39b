/*
 * A vertical index bar that draws its labels (A to Z and # by default) in equal slots and turns
 * touches into letter selections for a listener. A touch down highlights the bar and reports the
 * start, down and move report each newly entered slot, and up or cancel clears the highlight and
 * reports the end. Slot height is the padded content height divided by the label count, and onDraw
 * and selectIndexAt both use it, so the drawn slots line up with the hit areas.
 */
package com.soldaren.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSlideBar extends View {
    /**
     * This list is owned by the view. setTextList replaces its contents and never its reference.
     */
    private List<String> textList;
    private Paint paint;

    public interface OnLetterSelectListener{
        void onLetterSelected(String letter);
        void onTouchEnd();
        void onTouchStart();
    }

    private OnLetterSelectListener listener;

    public ListSlideBar(Context context) {
        this(context, null);
    }

    public ListSlideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSlideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textList = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
                "U", "V", "W", "X", "Y", "Z", "#"));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#6bc981"));
        paint.setTextSize(DeviceUtils.sp2px(11f));
    }

    /**
     * Marks that no slot has been reported since the last touch ended.
     */
    private final int noSelection = -1;
    private int selectedIndex = noSelection;

    /**
     * Maps a y coordinate to a slot. For example, 540 px of content with 27 labels gives 20 px
     * slots, and y = 95 with 5 px top padding gives (95 - 5) / 20 = 4, which is "E". Only a change
     * to a valid index is reported, so moving within one slot fires once.
     */
    private void selectIndexAt(float y) {
        int interval = (getHeight() - getPaddingTop() - getPaddingBottom()) / textList.size();
        // Touches in the bottom padding or below it are ignored and keep the last selection.
        if (y > getHeight() - getPaddingBottom()) {
            return;
        }
        // The cast applies before the division, and out-of-range results are filtered by the check
        // below.
        int selectIndex = (int) (y - getPaddingTop()) / interval;
        if (selectIndex != selectedIndex && selectIndex >= 0 && selectIndex < textList.size()) {
            listener.onLetterSelected(textList.get(selectIndex));
            selectedIndex = selectIndex;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textList.isEmpty()) {
            return;
        }

        int interval = (getHeight() - getPaddingTop() - getPaddingBottom()) / textList.size();
        for (int i = 0; i < textList.size(); i++) {
            // The centre of slot i. The baseline is then shifted by half the font height minus its
            // descent, so each letter sits vertically centred on that point. It is also centred
            // horizontally by its measured width.
            int position = i * interval + interval / 2 + getPaddingTop();
            String letter = textList.get(i);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float y = position + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float charWidth = paint.measureText(letter);
            float x = (getWidth() - charWidth) / 2;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the bar behaves as a plain View, with no highlight and no selection.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // The action is not masked, so secondary-pointer events fall to default and are consumed
        // without effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A faint translucent tint marks the bar as active while touched.
                setBackgroundColor(Color.parseColor("#0f000000"));
                listener.onTouchStart();
                selectIndexAt(event.getY());
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting means the next touch reports its first slot even if it is the same
                // letter as before.
                selectedIndex = noSelection;
                listener.onTouchEnd();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                selectIndexAt(event.getY());
                return true;
            }
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    /**
     * A null or empty list is ignored and the old labels stay, so the list drawn by onDraw is
     * never emptied through this method. The items are copied into the view's own list.
     */
    public void setTextList(List<String> textList) {
        if (textList == null || textList.isEmpty()) {
            return;
        }
        this.textList.clear();
        this.textList.addAll(textList);
        invalidate();
    }

    public void setTouchEventListener(OnLetterSelectListener listener) {
        this.listener = listener;
    }
}
