/*
 * Full-screen pager for a wallpaper list that keeps three ImageViews for the previous, current and
 * next item. It loads them asynchronously through Universal Image Loader, showing a cached
 * thumbnail first. setData must run before layout or scrolling, because it creates the scroller
 * and the views. Slot i is laid out at screenWidth*(i-1), so slot 1 sits on screen when scrollX is
 * 0. When a scroll animation ends one screen away, computeScroll rotates the slots, moves
 * position, and loads the newly exposed neighbour. requestLayout then puts the slots back in place
 * and resets the scroll. In full-width mode the current image is laid out at its width scaled to
 * screen height, and scrollToProgress pans across it.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.UserWallpaperItem;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 图片滑动列表，用3个ImageView分别显示前一张、当前和后一张图片
 */
public class MyImageSlider extends ViewGroup implements SliderController {
	static final String TAG = MyImageSlider.class.getSimpleName();
	
	/** 滑动阈值，取屏幕宽度的六分之一 (单位pixel)*/
	int threshold;

	/** 屏幕宽度、高度 */
	int screenWidth;
	private int screenHeight;
	
	/** 壁纸列表数据 */
	WallpaperData adapter;
	
	/** 当前显示的图片在列表中的位置 */
	int position;
	
	private SlideListener listener;
	
	/**
	 * Slot 0 holds the previous item, 1 the current, 2 the next; views are rotated between slots
	 * instead of reloading all three.
	 */
	private ImageView[] imageViews = new ImageView[3];
	/**
	 * Parallel to imageViews and always rotated with it. Each entry is the image width scaled to
	 * screen height, screenWidth after a failed load, and 0 until a load finishes.
	 */
	private int imageWidths[] = new int[3];
	
	Scroller scroller;
	

	/**
	 * Compared with plus or minus screenWidth in computeScroll to tell which way a finished
	 * animation went; reset to 0 after each settled layout.
	 */
	int scrollPos = 0;
	/**
	 * When true, onLayout places the current image at its scaled width instead of one screen
	 * width.
	 */
	private boolean fullWidthMode = false;
	
	/**
	 * Disk caching only; RGB_565 uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(false)
	.cacheOnDisc(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
     * 当前加载的缩略图
     */
	private Drawable thumbDrawable = null;
	
	private Context context;
	
	public MyImageSlider(Context context) {
		super(context);
		this.context = context;
	}

	public MyImageSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyImageSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setListener(SlideListener listener) {
		this.listener = listener;
	}
	
	/** 加载指定位置的图片到imageView，加载完成前先显示缓存中的缩略图 */
	private void loadImage(int pos, final ImageView imageView) {
		Logger.log(TAG, "pos = " + pos);
		
		if (pos < 0 || pos >= adapter.size()) {
			// An out-of-range position is reported as an analytics event and the view is left as
			// it was.
			MobclickAgent.onEvent(context, "EVENT_LIST_POS_ERROR");

			return;
		}
		
		File thumbFile = null;
		// Reset so a thumbnail from an earlier call is never shown for this item.
		thumbDrawable = null;
		thumbFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(adapter.get(pos).thumbUrl, ImageLoader.getInstance().getDiskCache());
		if (thumbFile != null) {
			Logger.log(TAG, "cache thumb path: " + thumbFile.getAbsolutePath());
		}
		
		// 缓存中有缩略图时先显示缩略图
		if (thumbFile != null) {
			try{
				// An OutOfMemoryError while decoding the thumbnail is swallowed and the default
				// thumbnail is used instead.
				thumbDrawable = Drawable.createFromPath(thumbFile.getAbsolutePath());
			}catch(OutOfMemoryError e){
				
			}
			
		}
		
		// 没有缩略图时显示默认图
		if(thumbDrawable==null){
			thumbDrawable = App.defaultThumbDrawable;
		}
		
		imageView.setImageDrawable(thumbDrawable);
		// The load is asynchronous; the thumbnail stays visible until the library replaces it, and
		// ImageLoadListener records the final width and load state.
		ImageLoader.getInstance().displayImage(adapter.get(pos).imageUrl, imageView, displayOptions, new ImageLoadListener(adapter.get(pos)), new ImageSliderProgressListener(this));
	}
	
	/**
	 * 设置需要显示的数据以及滑动的位置
	 * @param w 壁纸列表数据
	 * @param index 当前显示的图片的索引
	 */
	public void setData(WallpaperData w, int index) {
		this.adapter = w;
		this.position = index;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// A swipe threshold of one sixth of the screen, e.g. 1080 / 6 = 180 px.
		threshold = screenWidth / 6;
		
		
		// onLayout and springBack dereference this scroller, which is why setData has to come
		// first.
		scroller = new Scroller(this.context, new AccelerateDecelerateInterpolator());
		
		setOnTouchListener(touchListener);
		for (int i = 0; i < imageViews.length; i++) {
			
			imageViews[i] = new ImageView(context);
			
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				screenWidth, screenHeight, screenWidth * i, 0);
			imageViews[i].setLayoutParams(layoutParams);
			imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(imageViews[i]);
		}

		// Slot i gets item position + i - 1.
		loadAdjacent();
	}
	
	private void loadAdjacent() {
		for (int i = 0; i < imageViews.length; i++) {
			// 位置必须有效
			if (position + i - 1 < 0 || position + i - 1 >= adapter.size()) {
				// At the ends of the list the missing neighbour is skipped, e.g. position 0 leaves
				// slot 0 empty.
				continue;
			}
			loadImage(position + i - 1, imageViews[i]);
		}
	}
	
	public void release() {
		
	}
	
	@Override
	public void computeScroll() {
		// Scroller reports true on the frame where it finishes and false afterwards, so the
		// isFinished branch runs once per animation.
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (scroller.isFinished()) {
				Logger.log(TAG, "scroll animation finished! mScrollPos = " + scrollPos);
				if (scrollPos == screenWidth && position < adapter.size() - 1) {	// 滑到下一张
					// For the next page: the old current becomes the previous, the old next
					// becomes the current, and the old previous view is reused as the new next and
					// reloaded.
					ImageView temp = imageViews[0];	// 0
					ImageView temp2 = imageViews[2];	// 2
					ImageView temp3 = imageViews[1];	// 1
					
					int width0 = imageWidths[0];
					int width1 = imageWidths[1];
					int width2 = imageWidths[2];
					
					// 视图依次左移一格：1 -> 0, 2 -> 1, 0 -> 2
					imageViews[0] = temp3;
					imageViews[1] = temp2;
					imageViews[2] = temp;
					
					imageWidths[0] = width1;
					imageWidths[1] = width2;
					imageWidths[2] = width0;
					

					if (position < adapter.size() - 1) {
						position += 1;
						if (position + 1 < adapter.size()) {
							// E.g. moving from 4 to 5 in a 10-item list loads item 6 into slot 2;
							// at the last item slot 2 shows the "background" drawable instead.
							loadImage(position + 1, imageViews[2]);
						}
						else {
							imageViews[2].setImageResource(ResourceUtils.getResId(RingDDApp.getContext()
									.getPackageName(), "drawable", "background"));
						}
						if (listener != null) {
							listener.onPageChanged(position);							
						}
					}
					
					// onLayout puts the rotated slots back at fixed offsets and scrolls to 0,
					// which shows the same content the finished animation ended on.
					requestLayout();
				} else if (scrollPos == -screenWidth && position > 0) {	// 滑到上一张
					ImageView temp = imageViews[0];
					ImageView temp2 = imageViews[2];
					ImageView temp3 = imageViews[1];
					
					int width0 = imageWidths[0];
					int width1 = imageWidths[1];
					int width2 = imageWidths[2];

					// 视图依次右移一格：0 -> 1, 1 -> 2, 2 -> 0
					imageViews[0] = temp2;
					imageViews[1] = temp;
					imageViews[2] = temp3;
					
					imageWidths[0] = width2;
					imageWidths[1] = width0;
					imageWidths[2] = width1;

					if (position >= 1) {
						position -= 1;
						if (position - 1 >= 0 && position - 1 < adapter.size()) {
							// Mirror of the forward case, e.g. moving from 5 to 4 loads item 3
							// into slot 0; at item 0 slot 0 gets the "background" drawable.
							loadImage(position - 1, imageViews[0]);
						}
						else {
							imageViews[0].setImageResource(ResourceUtils.getResId(RingDDApp.getContext()
									.getPackageName(), "drawable", "background"));
						}
						if (listener != null) {
							listener.onPageChanged(position);
						}
					}
				
					requestLayout();
				} else if (fullWidthMode) {
					// A finished scroll that changed no page, such as springBack, ends full-width
					// mode and restores normal layout.
					fullWidthMode = false;
					requestLayout();
				}
			}
			// 继续绘制滚动动画
			postInvalidate();
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured with the parent's own specs.
        final int displayWidth = getChildCount();
        for (int index = 0; index < displayWidth; ++index) {
            final View child = getChildAt(index);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (fullWidthMode) {
			Logger.log(TAG, "layout, full image width = " + imageWidths[1]);
			// Centres the current image over the screen, e.g. scaled width 1600 on a 1080 px
			// screen gives frameWidth 260, so slot 1 spans -260..1340 and its neighbours sit
			// directly to its left and right.
			int frameWidth = (imageWidths[1] - screenWidth) / 2;
			int leftOffset = (-frameWidth);
			imageViews[0].layout(leftOffset - screenWidth, 0, leftOffset, screenHeight);
			imageViews[1].layout(leftOffset, 0, leftOffset + imageWidths[1], screenHeight);
			imageViews[2].layout(leftOffset + imageWidths[1], 0, leftOffset + imageWidths[1] + screenWidth, screenHeight);
			return;
		}
		// Layout is skipped while an animation runs, so children are not snapped back in the
		// middle of a scroll.
		if (!scroller.isFinished()) {
			return;
		}
		
		Logger.log(TAG, "scroll, onLayout");
		for (int i = 0; i < imageViews.length; i++) {
			// E.g. with a 1080 px screen the slots span -1080..0, 0..1080 and 1080..2160.
			imageViews[i].layout(screenWidth * (i - 1), 0, screenWidth * i, screenHeight);
		}

		scrollTo(0, 0);
		
		
		// 滚动结束后把当前图片的加载状态通知监听者
		if (listener != null) {
			// The tag is set by ImageLoadListener; comparing with == works because the literals
			// there and here are the same interned constants. A null tag reports LOADING.
			String tag = (String) imageViews[1].getTag();
			
			if (position < 0 || position >= adapter.size()) {
				
			}
			else if (tag == "loading") {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOADING);
			} else if (tag == "failed") {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOAD_FAILED);
			} else if (tag == "finished") {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOAD_FINISHED);
			} else {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOADING);
			}
		}
		
		scrollPos = 0;
    }
	
	
	OnTouchListener touchListener = new ImageSliderTouchListener(this);

	
	@Override
	public void springBack() {
		// Animates over 300 ms from the last offset set by scrollToProgress back to 0; with no pan
		// since the field started at 0 there is no movement.
		scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, 300);
		invalidate();
	}
	
	private int scrollOffset = 0;
	
	@Override
	public void scrollToProgress(int x, int min, int max) {
		int frameWidth = (imageWidths[1] - screenWidth) / 2;
		int leftOffset = (-frameWidth);
		
		// Maps x to an offset between the image edges, e.g. scaled width 1600, screen 1080, min 0,
		// max 100: x = 0 gives -260, x = 50 gives 0, and x = 100 gives 260. Only max - min is
		// used, not x - min.
		scrollOffset =  (int) ((float) (imageWidths[1] - screenWidth) * x / (max - min)) + leftOffset;
		// 限制在图片左右边缘之间
		if (scrollOffset < leftOffset) {
			scrollOffset = leftOffset;
		} else if (scrollOffset > -leftOffset) {
			scrollOffset = -leftOffset;
		}
		
		scrollTo(scrollOffset, 0);
	}
	
	public interface SlideListener {
		
		// 页面切换后回调新的位置
		public void onPageChanged(int pos);
		
		/**
		 * 加载状态改变回调函数
		 */
		public void onLoadStateChanged(int page, LoadState state);
		
		public enum LoadState {
			LOADING, 
			LOAD_FAILED, 
			LOAD_FINISHED
		};
		
	}

	/**
	 * One instance per load request; it holds the item so a favourited image can be copied to
	 * local storage once it loads.
	 */
	private class ImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		private UserWallpaperItem item;
		public ImageLoadListener(UserWallpaperItem newItem) {
			item = newItem;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The tag on the view lets onLayout report this state after a page change.
			view.setTag("loading");
			// Only the on-screen slot reports, using the position current when the callback runs.
			if (view == imageViews[1] && listener != null) {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOADING);
			}	
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			view.setTag("failed");
			if (view == imageViews[1] && listener != null) {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOAD_FAILED);
			}
			if (view == imageViews[0]) {
				// A failed image counts as one screen wide, so full-width layout and panning treat
				// it like a normal page.
				imageWidths[0] = screenWidth;
			} else if (view == imageViews[1]) {
				imageWidths[1] = screenWidth;
			} else if (view == imageViews[2]) {
				imageWidths[2] = screenWidth;
			}
	    }
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Logger.log(TAG, "onLoadingComplete thread id = " + Thread.currentThread().getId());
			Logger.log(TAG, "onLoadingComplete image width = " + loadedImage.getWidth() + 
					", height = " + loadedImage.getHeight());
			
			// 已收藏但还没有本地文件的图片，从缓存复制一份到favorate目录
			if (item.localPath.length() == 0 && UserListManager.getInstance().
					contains(item.id)) {
				// Runs only for favourited items with an empty localPath; the cached file is
				// copied to favoriteRoot + "favorate/" + id + ".jpg", and localPath is recorded
				// only if the copy succeeds.
				File path = com.nostra13.universalimageloader.utils.DiskCacheUtils.
						findInCache(item.imageUrl, ImageLoader.getInstance().getDiskCache());
				if (path != null && path.exists()) {
					String strTarget = ResourceUtils.getFavoriteRoot() + 
							"favorate/" + item.id + ".jpg";
					if (FileUtils.copyFile(path, new File(strTarget))) {
						UserListManager.getInstance().setLocalPath(item.id, strTarget);
					}
				}
			}
			
			view.setTag("finished");
			if (view == imageViews[1] && listener != null) {
				listener.onLoadStateChanged(position, SlideListener.LoadState.LOAD_FINISHED);
			}
			// 将图片高度缩放至跟屏幕一样高，计算此时它的宽度
			
			if (view == imageViews[0]) {
				Logger.log(TAG, "view 0. loadedImage width = " + loadedImage.getWidth() +
						", loadedImage height = " + loadedImage.getHeight());
				// Scales the width in proportion to screen height, e.g. a 1920x1080 bitmap on a
				// 1920 px tall screen gives 1920 * 1920 / 1080 = 3413.
				imageWidths[0] = loadedImage.getWidth() * screenHeight / loadedImage.getHeight();
			} else if (view == imageViews[1]) {
				Logger.log(TAG, "view 1. loadedImage width = " + loadedImage.getWidth() +
						", loadedImage height = " + loadedImage.getHeight());
				imageWidths[1] = loadedImage.getWidth() * screenHeight / loadedImage.getHeight();
			} else if (view == imageViews[2]) {
				Logger.log(TAG, "view 2. loadedImage width = " + loadedImage.getWidth() +
						", loadedImage height = " + loadedImage.getHeight());
				imageWidths[2] = loadedImage.getWidth() * screenHeight / loadedImage.getHeight();
			}
		}
	}
	
	@Override
	public void enableFullWidth() {
		// The next layout uses imageWidths[1] for the current slot; the mode stays on until a
		// finished scroll that changes no page.
		fullWidthMode = true;
		requestLayout();
	}
}
