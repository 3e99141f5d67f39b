/*
 * A vertical dot indicator drawn beside a bound RecyclerView, with a white rounded bar that moves
 * as the list scrolls. bindRecyclerView adds a scroll listener that redraws on every scroll.
 * onDraw turns the list's vertical scroll offset into pages of one extent each, places the bar
 * and, in the middle of long lists, shifts the dots instead. Dot radii shrink toward both ends of
 * the column. onMeasure sizes the view for six dots when the parent gives an AT_MOST limit.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecycleView的页面指示器，随RecycleView的滚动而滚动。
 *
 */
public class RvPagerIndicator extends View {

    /**
     * Null until bindRecyclerView; until then onDraw draws nothing and onMeasure uses the default
     * measurement.
     */
    private RecyclerView recyclerView;

    /**
     * Caps the item-based dot count at 5 before onDraw adds one more dot.
     */
    private final int maxDots = 5;

    private final float dotRadius;
    private final float smallDotRadius;
    private final float dotSpacing;

    private final Paint highlightPaint;
    private final Paint dotPaint;
    private final RectF indicatorRect = new RectF();

    public RvPagerIndicator(Context context) {
        this(context, null);
    }

    public RvPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are in pixels rounded up by half: at density 2 the radius is 6.5, the small
        // radius 2.5 and the spacing 13.
        dotRadius = context.getResources().getDisplayMetrics().density * 3 + 0.5F;
        smallDotRadius = context.getResources().getDisplayMetrics().density * 1 + 0.5F;
        dotSpacing = dotRadius * 2;

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        // Integer math gives 255*7/10 = 178.
        dotPaint.setAlpha(255*7/10);
        dotPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAntiAlias(true);
    }

    /**
     * 绑定RecycleView，这样才能随着RecycleView的滚动而滚动
     *
     * @param recyclerView 需要指示器的RecycleView
     */
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Each call adds one more scroll listener to the given view.
        this.recyclerView = recyclerView;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                postInvalidate();
            }
        });

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
            super.onDraw(canvas);
            return;
        }

        // The extra dot means 3 items give 4 dots and 20 items give 6.
        int pageCnt = Math.min(recyclerView.getAdapter().getItemCount(), maxDots);
        pageCnt += 1;

        // This local radius shadows the field: half the content width, at least the field radius,
        // truncated to int; a 20 px wide view with no padding gives 10.
        int dotRadius = (int) Math.max((getWidth() - getPaddingLeft() - getPaddingRight()) / 2, this.dotRadius);
        int centerX = getPaddingLeft() + dotRadius;
        int centerY = getPaddingTop() + dotRadius;

        int scrollRange = recyclerView.computeVerticalScrollRange();
        int scrollExtent = recyclerView.computeVerticalScrollExtent();
        int scrollOffset = recyclerView.computeVerticalScrollOffset();
        // The page math below divides by the extent, so a zero extent draws no bar or dots.
        if (scrollExtent == 0) {
            return;
        }

        if (pageCnt < 6) {
            // One extent of scroll moves the bar one dot pitch (diameter plus spacing); with
            // radius 10 and spacing 13 the pitch is 33, so an offset of 1.5 extents puts the top
            // at padding plus 49.5.
            indicatorRect.top = getPaddingTop() + (dotRadius * 2 + dotSpacing) * 1.0f / scrollExtent * scrollOffset;
        } else {
            // 在顶部
            if (scrollOffset / scrollExtent < 2) {
                indicatorRect.top = getPaddingTop() + (dotRadius * 2 + dotSpacing) * 1.0f / scrollExtent * scrollOffset;
            } else if ((scrollRange - scrollOffset) / scrollExtent <= 2) {//在底部
                // Near the end, the bar starts from three pitches down and moves one pitch per
                // extent scrolled past the range minus two extents.
                indicatorRect.top = getPaddingTop() + (dotRadius * 2 + dotSpacing) * 1.0f / scrollExtent * (scrollOffset - (scrollRange - scrollExtent * 2))+(dotRadius * 6 + dotSpacing * 3);
            } else {//在中间
                // In the middle, the bar is pinned two pitches down and the dots move instead.
                indicatorRect.top = getPaddingTop() + (dotRadius * 2 + dotSpacing) * 2;
            }
        }
        // The bar covers two adjacent dots: two diameters plus one gap.
        indicatorRect.bottom = indicatorRect.top + dotRadius * 4 + dotSpacing;

        indicatorRect.left = getPaddingLeft();
        indicatorRect.right = indicatorRect.left + dotRadius * 2;
        canvas.drawRoundRect(indicatorRect, centerX, centerX, highlightPaint);

        float dotCenterY = centerY;
        // Column length used to scale dot sizes: every diameter and gap, less one radius.
        float totalLength = dotRadius * 2 * pageCnt + (pageCnt - 1) * dotSpacing - dotRadius;
        int currentPage = scrollOffset / scrollExtent;
        // In the middle, dots rise by the fraction of the current page scrolled, in pitches; once
        // that shift reaches one diameter it is moved down by a whole pitch, so the first dot sits
        // below the top.
        if (currentPage >= 2 && ((scrollRange - scrollOffset) / scrollExtent > 2)) {
            float offset = (dotRadius * 2 + dotSpacing) * 1.0f / scrollExtent * (scrollOffset - currentPage * scrollExtent);
            if (offset < dotRadius * 2) {
                dotCenterY = dotCenterY - offset;
            } else {
                dotCenterY = dotCenterY - offset + (dotRadius * 2 + dotSpacing);
            }
        }
        float radius;
        for (int i = 0; i < pageCnt; i++) {
            // Radius grows linearly from the small radius at y = 0 to the full radius at half the
            // column length, then shrinks back to the small radius at the full length.
            if (dotCenterY < totalLength / 2) {
                radius = (dotRadius - smallDotRadius) / (totalLength / 2) * dotCenterY + smallDotRadius;
            } else if (dotCenterY > totalLength / 2) {
                radius = ((smallDotRadius - dotRadius) * 2 / totalLength) * dotCenterY + dotRadius * 2 - smallDotRadius;
            } else {
                radius = dotRadius;
            }
            canvas.drawCircle(centerX, dotCenterY, radius, dotPaint);
            dotCenterY = dotCenterY + (dotRadius * 2 + dotSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (recyclerView != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            int width = widthMode == MeasureSpec.AT_MOST ? (int) (dotRadius * 2 + getPaddingLeft() + getPaddingRight()) : widthSpecSize;
            // Six diameters and five gaps, enough for maxDots plus the extra dot.
            int height = heightMode == MeasureSpec.AT_MOST ? (int) ((dotRadius * 2) * 6 + dotSpacing * 5 + getPaddingTop() + getPaddingBottom()) : heightSpecSize;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
