// Stand-in for LikeButton (com.like, not on Maven Central): a heart-style toggle button.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A like toggle: a tap flips it between liked (a filled red circle) and not liked (a grey ring)
 * and tells the {@link OnLikeListener}; {@link #setLiked(Boolean)} sets it without telling.
 */
public class LikeButton extends View implements View.OnClickListener {
    private static final int COLOR_LIKED = 0xFFFF4D6A;
    private static final int COLOR_UNLIKED = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(Boolean status) {
        liked = status != null && status;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        liked = !liked;
        invalidate();
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = Math.max(2, getWidth() / 12f);
        float radius = Math.min(cx, cy) - stroke;
        if (liked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_LIKED);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(COLOR_UNLIKED);
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
