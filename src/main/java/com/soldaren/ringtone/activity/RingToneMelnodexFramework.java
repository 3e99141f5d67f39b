/*
 * Horizontal container that lays its scene layouts side by side and shows one at a time by setting
 * its own horizontal scroll. initScenes inflates the children and adds them in the order of the
 * SCENE_ constants; the fifth is an ad wall or a more-options layout, depending on AdConfig.
 * switchScene starts a zero-length Scroller move to the scene index times the container width.
 * computeScroll applies the scroller position while drawing. currentScene holds the last scene
 * switched to and is what getCurrentScene returns.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AdConfig;

public class RingToneMelnodexFramework extends ViewGroup {
    private static final String TAG = RingToneMelnodexFramework.class.getSimpleName();

	// 5幅滚轴场景
	public static final int SCENE_HOMEPAGE = 0;
	public static final int SCENE_CATEGORY = 1;
	public static final int SCENE_SEARCH = 2;
	public static final int SCENE_MY_RINGTONE = 3;
	public static final int SCENE_EXTRA = 4;
	public static final int SCENE_COUNT = 5;

	/**
	 * Index of the scene now shown; only switchScene changes it.
	 */
	private int currentScene = SCENE_HOMEPAGE;

    private RelativeLayout homepageLayout = null;
    private RelativeLayout categoryLayout = null;
    private RelativeLayout searchLayout = null;
    private RelativeLayout myRingtoneLayout = null;
    private RelativeLayout moreOptionsLayout = null;
    private RelativeLayout wallAdLayout = null;

	// for scrolling the layout
	private Scroller scroller;
	/**
	 * Last x read from the scroller in computeScroll, which created it in initScenes.
	 */
	private int currentX;

	private Animation pushLeftInAnim;

	private Animation pushRightInAnim;

	public RingToneMelnodexFramework(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingToneMelnodexFramework(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RingToneMelnodexFramework(Context context) {
		super(context);
	}

	public int getCurrentScene() {
		return currentScene;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured with this group's own specs, so with an exact width each scene
		// gets the full width that the scroll offsets in switchScene assume.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x 0, each at its measured size. GONE children
		// take no space, so the children after them shift left by that width.
		int childLeft = 0;
		final int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0,
                        childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
	}

	@Override
	public void computeScroll() {
		// Called while the view draws. It does nothing before initScenes creates the scroller, or
		// once the scroll has finished.
		if (scroller != null && scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
			if (currentX != getScrollX()) {
				scrollTo(currentX, 0);
			}

			// Requests another frame so computeScroll runs again until computeScrollOffset returns
			// false.
			postInvalidate();
		}
	}

	public void initScenes(Activity activity) {
		Context context = getContext();
		
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		// The scroller is created only here, so switchScene must not be called before initScenes.
		scroller = new Scroller(context, interpolator);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then added at indices 0 to 3 to match SCENE_HOMEPAGE through
        // SCENE_MY_RINGTONE.
        homepageLayout = (RelativeLayout) inflater.inflate(R.layout.homepage, null);
        categoryLayout = (RelativeLayout) inflater.inflate(R.layout.category, null);
        searchLayout = (RelativeLayout) inflater.inflate(R.layout.search_scene, null);
        myRingtoneLayout = (RelativeLayout) inflater.inflate(R.layout.my_ringtone, null);

        addView(homepageLayout);
        addView(categoryLayout);
        addView(searchLayout);
        addView(myRingtoneLayout);

        // 开启积分墙时显示积分墙，否则显示更多
        if (AdConfig.canShowNaviAd()) {
            // Either branch adds one child at index 4, the SCENE_EXTRA slot, so initScenes adds
            // five children in all.
            wallAdLayout = (RelativeLayout) inflater.inflate(R.layout.wall_ad_view, null);
            addView(wallAdLayout);
        } else {
            moreOptionsLayout = (RelativeLayout) inflater.inflate(R.layout.more_options, null);
            addView(moreOptionsLayout);
        }
	}


	/**
	 * Returns the scene shown before the call. When scene equals the current one or lies outside
	 * 0..4, nothing moves and the current scene is returned.
	 */
	public int switchScene(int scene) {
		if (scene == currentScene) {
			return currentScene;
		}
		if (scene >= SCENE_COUNT || scene < 0) {
		    return currentScene;
		}

		// Focus is cleared only when it sits in the child of the scene being left.
		View currentFocusView = getFocusedChild();
		if (currentFocusView != null 
				&& scene != currentScene
				&& currentFocusView == getChildAt(currentScene)) {
			currentFocusView.clearFocus();
		}
		
		int currentScrollX = getScrollX();
		// Example: width 720, scrolled to 720 (scene 1), switching to scene 3 gives newScrollX
		// 2160 and a delta of 1440.
		int newScrollX = getWidth() * scene;
		int delta = newScrollX - currentScrollX;
		if ((scene - currentScene) == 4) {
			if (pushRightInAnim == null) {
				pushRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
			}
			scroller.startScroll(currentScrollX, 0, delta, 0, 0);
			Logger.i(TAG, "1: switch from " + currentScene + "to " + scene);
		} else if ((scene - currentScene) == -4) {
			if (pushLeftInAnim == null) {
				pushLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
			}
			scroller.startScroll(currentScrollX, 0, delta, 0, 0);
			Logger.i(TAG, "2: switch from " + currentScene + "to " + scene);
		} else { 
			// With a duration of 0 the scroller reports the end position on its first
			// computeScrollOffset call, so the move is a jump, not an animation.
			scroller.startScroll(currentScrollX, 0, delta, 0, 0);
			Logger.i(TAG, "3: switch from " + currentScene + "to " + scene);
		}
		
		// The redraw this requests calls computeScroll, which applies the new scroll position.
		invalidate(); // Redraw the layout
		int last = currentScene;
		// currentScene changes right away, before the scroll is applied on the next draw.
		currentScene = scene;
		
		Logger.i(TAG, "end switch.");

		return last;
	}
}
