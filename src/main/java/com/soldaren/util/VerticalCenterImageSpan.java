/*
 * Image span that centers its drawable vertically in the text line. getSize sets the line's font
 * metrics from the image height, shifted up by a quarter of the text height, and returns the image
 * width. draw then offsets the image by half of the line height the image leaves over.
 */
package com.soldaren.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // bottom - top 为ImageSpan所在行的高度，减去图片高度后取一半再加上top，使图片在行内垂直居中
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();

        if(fontMetricsInt != null){
            Paint.FontMetricsInt paintFmi = paint.getFontMetricsInt();
            int paintHeight = paintFmi.bottom - paintFmi.top;
            int sizeHeight = rect.bottom - rect.top;
            // 以图片高度为准设置行的上下边界，并按文字高度的四分之一上移
            int ascent = -sizeHeight/2 - paintHeight/4;
            // Example: an image 40 high with text 20 high gives ascent -25 and descent 15, a
            // 40-pixel band raised by 5.
            int descent = sizeHeight/2 - paintHeight/4;
            int top = ascent;
            int bottom = descent;
            fontMetricsInt.ascent = ascent;
            fontMetricsInt.descent = descent;
            fontMetricsInt.top = top;
            fontMetricsInt.bottom = bottom;
        }
        // The advance width is the right edge of the bounds, which equals the image width when the
        // bounds start at 0.
        return rect.right;

    }
}
