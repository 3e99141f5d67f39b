/*
 * Sliding on/off switch painted from four bitmaps. A horizontal drag offset, deltaX, shifts the
 * source window taken from the bottom and pressed bitmaps, and the frame is drawn over them. The
 * mask bitmap then trims the result inside a saved layer. Touch handling tracks deltaX during a
 * drag and decides on release whether the gesture was a tap, a snap-back or a flip. Taps, flips
 * and clicks toggle isChecked and notify the listener, while setChecked changes state without
 * notifying it.
 */
package com.soldaren.ringtone.util.widget;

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

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;

public class SwitchButton extends View implements View.OnClickListener {

	private static final String TAG = SwitchButton.class.getSimpleName();
	/** 手指按下时的X坐标 **/
	private float lastX = 0;
	/** 手指移动时的X坐标 **/
	private float moveX = 0;
	/** 框的矩形 **/
	private Rect frameRect = null;
	/** 底部button的矩形 **/
	private Rect clipRect = null;
	/** 当前的状态 **/
	private boolean isChecked = true;
	/** 当前X移动的距离 **/
	private int deltaX = 0;
	/** 滑动的最大距离 **/
	private int MAX_DELTA;

	/** 背景图片 **/
	private Bitmap bottomBitmap;
	/** 边框图片 **/
	private Bitmap frameBitmap;
	/** 遮罩图片 **/
	private Bitmap maskBitmap;
	/** 滑动按钮图片 **/
	private Bitmap pressedBitmap;
	/** 遮罩画笔 **/
	private Paint xfermodePaint = null;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init(false) makes the switch start unchecked, overriding the field's initial true.
		init(false);
	}

	/** 初始化数据 **/
	public void init(boolean checked) {
		// Each call decodes all four bitmaps again, installs fresh click and touch listeners and
		// sets the state without notifying the listener.
		isChecked = checked;
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
		pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		setOnClickListener(this);
		setOnTouchListener(new SwitchButtonTouchListener(this));
		// 检测的按钮的像素差
		MAX_DELTA = bottomBitmap.getWidth() - frameBitmap.getWidth();
		frameRect = new Rect(0, 0, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2);
		Logger.debug(TAG, "width:" + getWidth() + " height:" +  getHeight());
		clipRect = new Rect();
		xfermodePaint = new Paint();
		// 抗锯齿
		xfermodePaint.setAntiAlias(true);
		xfermodePaint.setAlpha(255);
		xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked) {
			if (clipRect != null) {
				// Checked: the window sits at the right end of the bottom bitmap and moves left
				// only for rightward drags. For example, with MAX_DELTA 40, bottom width 100 and
				// deltaX 10, the source runs from x 30 to 90.
				clipRect.set(MAX_DELTA - Math.max(deltaX, 0), 0, bottomBitmap.getWidth() - Math.max(deltaX, 0), frameBitmap.getHeight());
			}
		} else {
			if (clipRect != null) {
				// Unchecked: the window starts at the left, 0 to frame width, and moves right only
				// for leftward drags. For example, deltaX -10 gives 10 to 70 with a 60 px frame.
				clipRect.set(-Math.min(deltaX, 0), 0, frameBitmap.getWidth() - Math.min(deltaX, 0), frameBitmap.getHeight());
			}
		}
		frameRect.set(0, 0, getWidth(), getHeight());
		
		Logger.debug(TAG, "ondraw: width:" + getWidth() + " height:"+ getHeight());
		Logger.debug(TAG, "ondraw: width:"+getMeasuredWidth() + " height:" + getMeasuredHeight());

		// Drawing into an offscreen layer lets the DST_IN mask keep the layer's pixels only where
		// the mask is opaque, without cutting into what lies behind the view; restoreToCount then
		// composites the layer.
		int sc = canvas.saveLayer(new RectF(frameRect), null, Canvas.ALL_SAVE_FLAG);

		canvas.drawBitmap(bottomBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(pressedBitmap, clipRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, null, frameRect, null);
		canvas.drawBitmap(maskBitmap, null, frameRect, xfermodePaint);
		canvas.restoreToCount(sc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		// DOWN has no break, so after recording lastX it falls through to the default branch for a
		// redraw and framework handling.
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			Logger.debug(TAG, "ACTION_DOWN, mLastX = " + lastX);
		default:
			invalidate();
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			// deltaX is measured from the DOWN position, not from the previous MOVE, and is then
			// clamped to plus or minus MAX_DELTA.
			deltaX = (int) (moveX - lastX);
			Logger.debug(TAG, "ACTION_MOVE, mDeltX = " + deltaX);
			if (Math.abs(deltaX) > MAX_DELTA) {
				deltaX = deltaX > 0 ? MAX_DELTA : -MAX_DELTA;
			}
			invalidate();
			break;
		// CANCEL snaps back without toggling. The UP branch skips
		// super.onTouchEvent, so toggling happens here rather than through the framework's click
		// handling.
		case MotionEvent.ACTION_CANCEL:
			deltaX = 0;
			invalidate();
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			Logger.debug(TAG, "ACTION_UP, mDeltX = " + deltaX);
			// Thresholds on release: under 6 px counts as a tap and toggles, up to MAX_DELTA/4 or
			// toward the current state snaps back, beyond that toward the other state flips.
			// With MAX_DELTA 40, 10 snaps back and 11 flips.
			if (Math.abs(deltaX) >= 0 && Math.abs(deltaX) < 6) {
				Logger.debug(TAG, "move too little, click");
				onClick(this);
			} else if (Math.abs(deltaX) >= 6 && (Math.abs(deltaX) <= MAX_DELTA / 4 || (deltaX > 0) != isChecked)) {
				Logger.debug(TAG, "move shorter than half, don't change.");
				deltaX = 0;
				invalidate();
			} else if (Math.abs(deltaX) > MAX_DELTA / 4 && Math.abs(deltaX) <= MAX_DELTA) {
				Logger.debug(TAG, "move longer than half, change.");
				deltaX = deltaX > 0 ? MAX_DELTA : -MAX_DELTA;
				isChecked = !isChecked;
				if (onCheckedChangeListener != null) {
					onCheckedChangeListener.onCheckedChanged(this, isChecked);
				}
				invalidate();
				deltaX = 0;
			} else {
				Logger.debug(TAG, "Strange things happened! don't move at all.");
				result = super.onTouchEvent(event);
			}
			break;
		}
		return result;
	}

	/** 滑动改变时的监听器 **/
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(SwitchButton button, boolean isChecked);
	}

	/** 滑动改变时的监听器 **/
	private OnCheckedChangeListener onCheckedChangeListener = null;

	/** 设置开关改变监听 **/
	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		this.onCheckedChangeListener = l;
	}

	/** 设置当前开关的状态 **/
	public void setChecked(boolean bl) {
		// Unlike onClick and a drag flip, this does not call the listener.
		this.isChecked = bl;
		invalidate();
		deltaX = 0;
	}

	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "onClick");
		// invalidate only schedules a redraw, so by the time onDraw runs deltaX is back at 0 and
		// the switch shows the new state directly.
		deltaX = isChecked ? MAX_DELTA : -MAX_DELTA;
		isChecked = !isChecked;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, isChecked);
		}
		invalidate();
		deltaX = 0;
	}
}
