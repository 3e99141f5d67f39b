// Stand-in for the Douyin content (DP) SDK (not served): the back arrow of its pages.
package com.bytedance.sdk.dp.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A back arrow drawn in one colour. */
public class DPBackView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DPBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        paint.setColor(0xff191919);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawLine(w * 0.6f, h * 0.25f, w * 0.35f, h * 0.5f, paint);
        canvas.drawLine(w * 0.35f, h * 0.5f, w * 0.6f, h * 0.75f, paint);
    }
}
