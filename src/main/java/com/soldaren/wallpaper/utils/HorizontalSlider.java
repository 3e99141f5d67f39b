/*
 * Builds a horizontal slider from two ImageViews in an AbsoluteLayout: a background image and a
 * thumb centred on it. The slider's size comes from the background drawable's natural size,
 * measured once during construction. The thumb's size comes from its drawable's intrinsic
 * dimensions. Dragging is handled by a SliderTouchListener attached only to the thumb. An optional
 * SliderController can be stored through setListener.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.soldaren.ringtone.kernel.Logger;

/**
 * 水平滑动条：背景图加上居中摆放的滑块。
 */
public class HorizontalSlider extends AbsoluteLayout {

	final static String TAG = HorizontalSlider.class.getSimpleName();
	
	Context context;
	int viewWidth, viewHeight;
	int thumbWidth, thumbHeight;
	ImageView thumb;
	/**
	 * Set only through setListener; initViews never reads it.
	 */
	SliderController listener;
	
	public HorizontalSlider(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public void setListener(SliderController listener) {
		this.listener = listener;
	}
	
	private void initViews() {
		// background
		ImageView background = new ImageView(context);
		AbsoluteLayout.LayoutParams scrollBkLayoutParams = new AbsoluteLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		background.setLayoutParams(scrollBkLayoutParams);
		// The transparent background drawable keeps the view's own background from showing behind
		// the image.
		background.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		background.setImageDrawable(context.getResources().getDrawable(ResourceUtils.getResId(
				context.getPackageName(), "drawable", "wallpaperdd_horizontal_slider_background")));
		addView(background);
		
		// Measuring with UNSPECIFIED specs before any layout pass makes the ImageView report its
		// drawable's natural size, which then serves as the whole slider's width and height.
		background.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
		viewHeight = background.getMeasuredHeight();
		viewWidth = background.getMeasuredWidth();
		
		Logger.log(TAG, "height = " + viewHeight + "width = " + viewWidth);
		
		// 取到前景图片的高度，计算前景图片摆放的位置
		Drawable mImageDrawable = context.getResources().getDrawable(ResourceUtils.getResId(
				context.getPackageName(), "drawable", "wallpaperdd_horizontal_slider_normal"));
		// Intrinsic size is used directly with no scaling, so the thumb is laid out at the
		// drawable's natural size.
		thumbWidth = mImageDrawable.getIntrinsicWidth();
		thumbHeight = mImageDrawable.getIntrinsicHeight();
		Logger.log(TAG, "front pic height = " + mImageDrawable.getIntrinsicHeight() +
				", front pic width = " + mImageDrawable.getIntrinsicWidth());
		
		thumb = new ImageView(context);
		// Centres the thumb on the background using integer division, e.g. background 300x40 and
		// thumb 40x40 give x = 130 and y = 0. A thumb larger than the background gets negative
		// offsets.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams( 
				thumbWidth, thumbHeight, (viewWidth - thumbWidth) / 2, (viewHeight - thumbHeight) / 2);
		thumb.setLayoutParams(layoutParams);
		thumb.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		thumb.setImageDrawable(context.getResources().getDrawable(ResourceUtils.getResId(
				context.getPackageName(), "drawable", "wallpaperdd_horizontal_slider_normal")));
		// Only the thumb receives touches; the background image has no listener.
		thumb.setOnTouchListener(touchListener);
		addView(thumb);
	}
	
	/**
	 * Instance field initializers run after super() returns but before the rest of the
	 * constructor, so this listener is already set when initViews attaches it.
	 */
	OnTouchListener touchListener = new SliderTouchListener(this);
}
