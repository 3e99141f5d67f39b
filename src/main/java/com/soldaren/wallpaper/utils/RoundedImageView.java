package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A picture with rounded corners and an optional border; the background is rounded too if asked. */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private float borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean roundBackground;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setRoundBackground(boolean round) {
		roundBackground = round;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!roundBackground) {
			super.draw(canvas);
			return;
		}
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		Path path = new Path();
		path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
