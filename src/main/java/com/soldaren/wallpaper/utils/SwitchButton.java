/*
 * Draws a two-state toggle switch from four drawable bitmaps and flips it on a tap or a long
 * enough horizontal drag. setup must run first, since measuring and drawing read the bitmaps and
 * rectangles it creates. Touch events update a signed drag offset, onDraw turns that offset and
 * the checked state into a source window over the wide bottom bitmap, and each flip calls the
 * registered OnChangeListener with the new state.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.widget.SwitchButtonTouchListener;

public class SwitchButton extends View implements View.OnClickListener {
	private static final String TAG = SwitchButton.class.getSimpleName();
	private float currentX = 0;
	/**
	 * Travel of the knob window: bottom bitmap width minus frame width, e.g. 100 - 60 = 40 pixels.
	 */
	private int slideDistance;
	private boolean checked = true;
	private float downX = 0f;
	private Bitmap bottomBitmap;
	private Bitmap frameBitmap;
	private Bitmap pressedBitmap;
	private Bitmap maskBitmap;
	private Rect frameRect = null;
	private Rect bitmapRect = null;
	/**
	 * Signed horizontal drag since ACTION_DOWN, clamped to plus or minus slideDistance; 0 means
	 * the knob rests at the end given by checked.
	 */
	private int offset = 0;
	private Paint paint = null;
	private OnChangeListener listener = null;
	private boolean pending = false;
	
	/**
	 * Called after every state flip, whether it comes from a tap or a drag, with the new value.
	 */
	public interface OnChangeListener {
		public void onChanged(SwitchButton view, boolean checked);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Sets the state without notifying the listener, loads the drawables by name and builds the
	 * drawing objects.
	 */
	public void setup(boolean checked) {
		this.checked = checked;
		bottomBitmap = BitmapFactory.decodeResource(getResources(), 
        		ResourceUtils.getResId(getContext().getPackageName(), "drawable", "wallpaperdd_switch_bottom"));
		pressedBitmap = BitmapFactory.decodeResource(getResources(), 
        		ResourceUtils.getResId(getContext().getPackageName(), "drawable", "wallpaperdd_switch_btn_pressed"));
		frameBitmap = BitmapFactory.decodeResource(getResources(), 
        		ResourceUtils.getResId(getContext().getPackageName(), "drawable", "wallpaperdd_switch_frame"));
		maskBitmap = BitmapFactory.decodeResource(getResources(), 
        		ResourceUtils.getResId(getContext().getPackageName(), "drawable", "wallpaperdd_switch_mask"));
        setOnClickListener(this);
        setOnTouchListener(new SwitchButtonTouchListener(this));
        slideDistance = bottomBitmap.getWidth() - frameBitmap.getWidth();
        frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        bitmapRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        // DST_IN keeps the layer's pixels only where the mask bitmap is opaque, so the mask trims
        // the switch outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the frame bitmap's exact size.
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (checked) {
			if (bitmapRect != null) {
				// When checked, the window sits at the bottom bitmap's right end and only a
				// positive offset moves it left; with slideDistance 40, width 100 and offset 15 it
				// covers 25 to 85.
				bitmapRect.set(slideDistance - Math.max(offset, 0), 0, 
					bottomBitmap.getWidth() - Math.max(offset, 0), frameBitmap.getHeight());
			}
		} else {
			if (bitmapRect != null) {
				// When unchecked, the window starts at the left end and only a negative offset
				// moves it right; an offset of -15 gives 15 to 75.
				bitmapRect.set(-Math.min(offset, 0), 0, 
						frameBitmap.getWidth() - Math.min(offset, 0), frameBitmap.getHeight());
			}
		}
		// The offscreen layer makes the DST_IN mask cut only the switch drawings, not whatever the
		// parent drew underneath.
		int count = canvas.saveLayer(new RectF(frameRect), null, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(bottomBitmap, bitmapRect, frameRect, null);
		canvas.drawBitmap(pressedBitmap, bitmapRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
		canvas.restoreToCount(count);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			Logger.log(TAG, "ACTION_DOWN, mLastX = " + downX);
			invalidate();
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			// The offset is measured from the press point, not from the previous move.
			offset = (int) (currentX - downX);
			Logger.log(TAG, "ACTION_MOVE, mDeltX = " + offset);
			// Clamping keeps the window inside the bottom bitmap; with slideDistance 40, a drag of
			// 55 becomes 40 and -55 becomes -40.
			if (Math.abs(offset) > slideDistance) {
				offset = offset > 0 ? slideDistance : -slideDistance;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			Logger.log(TAG, "ACTION_UP, mDeltX = " + offset);
			// Movement under 6 pixels counts as a tap. Up to half the travel, or a drag toward the
			// knob's current end, snaps back, and beyond half flips the state. A cancel snaps back
			// without toggling.
			if (0 <= Math.abs(offset) && Math.abs(offset) < 6) {
				Logger.log(TAG, "move too little, click");
				onClick(SwitchButton.this);
			} else if (6 <= Math.abs(offset)
					&& (Math.abs(offset) <= slideDistance / 2
							|| (checked ? offset < 0 : offset > 0))) {
				Logger.log(TAG, "move shorter than half, don't change.");
				offset = 0;
				invalidate();
			} else if (Math.abs(offset) > slideDistance / 2 
					&& Math.abs(offset) <= slideDistance) {
				Logger.log(TAG, "move longer than half, change.");
				// After the flip, onDraw works from the new checked value, so the offset is set
				// back to 0 below.
				offset = offset > 0 ? slideDistance : -slideDistance;
				checked = !checked;
				if (listener != null) {
					listener.onChanged(SwitchButton.this, checked);
				}
				invalidate();
				offset = 0;
			} else {	// never happen
				Logger.log(TAG, "Strange things happened! don't move at all.");
				result = super.onTouchEvent(event);
			}
			break;
		default:
			invalidate();
			result =super.onTouchEvent(event);
		}
		return result;
	}
	
	public void setOnChangeListener(OnChangeListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		Logger.log(TAG, "onClick");
		// Toggles at once without animation; the offset is back to 0 before the requested redraw
		// draws the new end.
		offset = checked ? slideDistance : -slideDistance;
		checked = !checked;
		if (listener != null) {
			listener.onChanged(SwitchButton.this, checked);
		}
		invalidate();
		offset = 0;
	}
}
