/*
 * Draws one line of text that a background thread scrolls leftward across the view. Setting
 * content builds displayText from it plus a space separator, then starts the scroll thread, or
 * defers the start until the view is attached. The thread lowers offsetX every 10 ms and asks for
 * a redraw. onDraw, on the UI thread, paints displayText at offsetX and applies the repeat rule:
 * stop, jump back to the right edge, or append another copy. The first onDraw also rebuilds the
 * separator and places the text at startFraction of the width, because getWidth() can still be 0
 * when content arrives.
 */
package com.soldaren.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.TintTypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;

import java.util.List;

public class MarqueeView extends View implements Runnable {
    private static final String TAG = "MarqueeView";
    /**
     * 只显示一次
     */
    public final static int REPEAT_ONCE = 0;
    /**
     * 无限循环
     */
    public final static int REPEAT_LOOP = 1;
    /**
     * 填满循环
     */
    public final static int REPEAT_FILL = 2;

    /**
     * 滚动速度，每次移动的像素数
     */
    private float scrollSpeed = 1;
    /**
     * textSize is in pixels when read from XML; textDistance goes through dpToPx when the
     * separator is built.
     */
    private int textColor = Color.BLACK;
    private int textSize = 12;
    private int textDistance = 10;

    /**
     * 显示的文字
     */
    private String displayText;
    /**
     * 分隔符
     */
    private String separator = "";
    /**
     * 重复类型
     */
    private int repeatType = REPEAT_LOOP;
    /**
     * 起始位置占控件宽度的比例
     */
    private float startFraction = 0;
    /**
     * When true, each setContent moves the text back to its start position.
     */
    private boolean resetLocation = true;

    /**
     * x轴偏移量
     */
    private float offsetX = 0;

    private TextPaint textPaint;
    /**
     * These are volatile so the scroll thread's loop sees changes made on the caller's thread.
     */
    private volatile boolean running = false;
    private volatile boolean paused = false;
    /**
     * Set when content arrives before the view is attached, so that onAttachedToWindow starts
     * scrolling. stop() clears it, so after a detach the view starts again only on the next
     * setContent.
     */
    private boolean pendingStart = false;
    private boolean attached = false;
    /**
     * Counts the extra copies appended to displayText while scrolling in REPEAT_FILL; it is reset
     * to 0 when content changes.
     */
    private int repeatCount = 0;

    /**
     * Once set, it always ends with separator. setContent ignores empty text, so it never goes
     * back to empty.
     */
    private String content = "";
    private Thread scrollThread;
    private Rect textBounds;
    /**
     * contentHeight is refreshed as a side effect of measureText; blankWidth is the width of one
     * space with the current paint.
     */
    private float contentHeight, blankWidth;
    /**
     * 填满循环的宽度，即：内容宽度+间隔宽度
     */
    private int loopWidth;

    /**
     * 内容之间的间隔宽度
     */
    private int gapWidth;

    /**
     * True until the first onDraw and again after setRepeatType; it forces the separator and the
     * start offset to be recomputed with the real width.
     */
    private boolean needsLayout = true;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initPaint();
    }

    /**
     * 测量文字宽度
     */
    private float measureText(String text) {
        if (null == text || "" == text) {
            return 0;
        }
        if (null == textBounds) {
            textBounds = new Rect();
        }
        // The width comes from the text's pixel bounds. contentHeight is also updated here, which
        // onMeasure depends on.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        contentHeight = getContentHeight();
        return textBounds.width();
    }

    @SuppressLint("RestrictedApi")
    private void readAttributes(AttributeSet attrs) {
        //获取自定义属性
        TintTypedArray ta = TintTypedArray.obtainStyledAttributes(
                getContext(),
                attrs,
                R.styleable.MarqueeView);
        // Indices are positions in the MarqueeView styleable array. Each default is the field's
        // initializer, so a missing attribute leaves the field unchanged.
        textColor = ta.getColor(2, textColor);
        resetLocation = ta.getBoolean(0, resetLocation);
        scrollSpeed = ta.getFloat(5, scrollSpeed);
        textSize = ta.getDimensionPixelSize(4, textSize);
        Logger.debug(TAG, "initAttrs: " + textSize);
        textDistance = ta.getInteger(3, textDistance);
        startFraction = ta.getFloat(6, startFraction);
        repeatType = ta.getInt(1, repeatType);

        ta.recycle();
    }

    /**
     * Runs after readAttributes in the constructor, so the paint picks up the parsed colour and
     * size.
     */
    private void initPaint() {
        textBounds = new Rect();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private float getBlankWidth() {
        // The two strings differ only by one space, so the width difference is that space's width
        // at the current text size.
        return measureText("en en") - measureText("enen");
    }

    /**
     * 获取内容高度
     */
    private float getContentHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // top is negative above the baseline and bottom positive below it, so this is the full
        // line height.
        return Math.abs(metrics.bottom - metrics.top);
    }

    // 重置位置
    private void setResetLocation(boolean resetLocation) {
        this.resetLocation = resetLocation;
    }

    /**
     * 将dp的单位转换为px
     *
     * @param dp
     * @return int
     */
    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    public boolean isRunning() {
        return running;
    }

    /** Whether the scrolling is paused (pause() until resume() or start()). */
    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        // This only sets a flag. The scroll thread keeps looping but stops moving offsetX until
        // resume() or start6().
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void start6() {
        // 正在滚动或无内容时不启动
        if (running || TextUtils.isEmpty(content)) {
            return;
        }
        // 将线程停止
        if (scrollThread != null) {
            scrollThread.interrupt();
            scrollThread = null;
        }
        paused = false;
        running = true;
        scrollThread = new Thread(this);
        scrollThread.start();
    }

    public void stop() {
        // Clearing running ends the loop. The interrupt ends a thread that is asleep in its 10 ms
        // wait.
        paused = true;
        running = false;
        pendingStart = false; // reset pending flag

        // 将线程停止
        if (scrollThread != null) {
            scrollThread.interrupt();
            scrollThread = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Starts a scroll that setContent asked for before the view was attached.
        if (pendingStart) {
            start6();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 如果是第一次布局加载，就更新偏移量
        if (needsLayout) {
            setTextDistance(textDistance);
            //修正开始位置的范围
            if (startFraction < 0) {
                startFraction = 0;
            } else if (startFraction > 1) {
                startFraction = 1;
            }
            // For example, width 400 and startFraction 0.5 put the text's left edge at x = 200.
            offsetX = getWidth() * startFraction;
            needsLayout = false;
        }
        switch (repeatType) {
            case REPEAT_ONCE:
            default:
                // Ends once the text's right edge has left the view. With loopWidth 200, offsetX
                // -201 stops the thread, and that off-screen position is what keeps being drawn.
                if (loopWidth < -offsetX) {
                    stop();
                }
                break;
            case REPEAT_LOOP:
                // Once the whole text has scrolled out on the left, it comes back in from the
                // right edge.
                if (loopWidth <= -offsetX) {
                    offsetX = getWidth();
                }
                break;
            case REPEAT_FILL:
                // 滚过的长度达到已追加次数时，再追加一份内容
                if (offsetX < 0 && (-offsetX) / loopWidth >= repeatCount){
                    // One copy is added per loopWidth scrolled. With loopWidth 100, the first
                    // negative offset appends copy 1, then -offsetX reaching 100 appends copy 2,
                    // and so on.
                    repeatCount++;
                    displayText += content;
                }
        }
        if (displayText != null) {
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // 基线偏移距离
            int distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            // Adding distance to half the height centres the font box vertically. Top -20 and
            // bottom 5 give distance 12 - 5 = 7, so the box spans about h/2 - 13 to h/2 + 12.
            canvas.drawText(displayText,
                    offsetX,
                    (getHeight() / 2) + distance,
                    textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int height;
        int width;
        // This call also refreshes contentHeight, which the height branch below reads.
        float contentWidth = measureText(content);
        // 重新计算控件的宽高
        if (widthMode == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        }
        else {
            // 由文字决定的宽
            width = (int) (contentWidth + getPaddingLeft() + getPaddingRight());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        }
        else {
            // 由字体决定的高
            height = (int) (contentHeight + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void run() {
        // Every 10 ms moves left by scrollSpeed px, e.g. speed 1 is about 100 px per second. An
        // interrupt during sleep ends the loop, as does running turning false.
        while (running && !TextUtils.isEmpty(content)) {
            // While paused or not VISIBLE, a pass neither sleeps nor moves the text.
            // postInvalidate may be called off the UI thread, and the next onDraw reads the new
            // offsetX.
            if (!paused && getVisibility() == View.VISIBLE) {
                try {
                    Thread.sleep(10);
                    offsetX -= scrollSpeed;
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    public void setContent(List<String> content) {
        // The separator is rebuilt first, so each item is followed by the current separator: with
        // a 2-space separator, [a, b] becomes "a  b  ". A null or empty list gives "", which
        // setContent(String) ignores, so the old content stays.
        setTextDistance(textDistance);

        String text = "";
        int size;
        if (content == null || ((size = content.size()) == 0)) {
            text = "";
        } else {
            for (int i = 0, number = size; i < number; i++) {
                text += content.get(i) + separator;
            }
        }
        setContent(text);
    }

    public void setRepeatType(int type) {
        repeatType = type;
        // needsLayout makes the next onDraw reset the start offset, and setContent rebuilds
        // displayText and loopWidth for the new type.
        needsLayout = true;

        setContent(content);
    }

    public void setTextColor(int color) {
        // A value of 0 is ignored; any other value is looked up as a colour resource.
        if (color == 0) {
            return;
        }
        textColor = color;
        textPaint.setColor(getResources().getColor(color));
    }

    /**
     * 设置文字间距
     *
     * @param px
     */
    public void setTextDistance(int px) {
        blankWidth = getBlankWidth();
        // 根据间距，获取空格个数
        int blankCount = (int)(dpToPx(px) / blankWidth);
        // 如果间隔宽度小于1个空格宽度，则强制间隔
        if (blankCount == 0) blankCount = 1;
        //间隔宽度取整
        gapWidth = (int) (blankCount * blankWidth);
        separator = "";
        // The separator holds blankCount + 1 spaces, and px is treated as dp. For example, 10 at
        // density 2 is 20 px; with a 6 px space that gives blankCount 3, gapWidth 18 and a 4-space
        // separator.
        for (int i = 0; i <= blankCount; i++) {
            separator += " ";
        }
        // Re-applies the current content so that displayText uses the new separator.
        setContent(content);
    }

    public void setTextSize(int size) {
        if (size <= 0) {
            return;
        }
        textSize = size;
        // Unlike the XML value, which is read as pixels, size here is treated as dp.
        textPaint.setTextSize(dpToPx(size));
        // 更新填满循环的宽度
        loopWidth = (int) (measureText(content) + gapWidth);
    }

    /**
     * 设置滚动速度
     *
     * @param speed
     */
    public void setTextSpeed(float speed) {
        // Pixels moved per 10 ms tick of the scroll thread.
        scrollSpeed = speed;
    }

    public void setContent(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // getWidth() is 0 before layout; in that case the first onDraw recomputes the start
        // offset.
        if (resetLocation) {
            offsetX = getWidth() * startFraction;
        }
        // 不以分隔符结尾才添加
        if (text.endsWith(separator) == false) {
            text += separator;
        }
        content = text;
        if (repeatType == REPEAT_FILL) {
            // 更新填满循环的宽度
            loopWidth = (int) (measureText(text) + gapWidth);
            repeatCount = 0;
            // Builds enough copies to cover the width plus two loops. Width 300 and loopWidth 120
            // give repeat 4, so 5 copies, 600 px.
            int repeat = getWidth() / loopWidth + 2;
            displayText = "";
            for (int i = 0; i <= repeat; i++) {
                displayText += content;
            }
        }
        else {
            // 回到初始位置
            if (offsetX < 0 && repeatType == REPEAT_ONCE && -offsetX > loopWidth) {
                // The check above uses the previous content's loopWidth, because loopWidth is only
                // updated on the next line.
                offsetX = getWidth() * startFraction;
            }
            // Outside REPEAT_FILL, loopWidth is just the text width, separator included, which
            // onDraw compares with -offsetX.
            loopWidth = (int) (measureText(content));
            displayText = text;
        }
        // Starts now if the view is attached, otherwise leaves the start to onAttachedToWindow. A
        // view that is already scrolling just picks up the new displayText.
        if (!running) {
            if (attached) {
                start6();
            }
            else {
                pendingStart = true;
            }
        }
    }

}
