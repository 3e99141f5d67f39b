/*
 * Lays its child pages side by side in one horizontal strip and switches between them by scrolling
 * the container rather than swapping children. The container is at least as wide as a page, so
 * only one page shows at a time. initScenes must run before switchScene: it creates the Scroller
 * and adds the four pages. The fourth page is either the wall-ad layout or the more-options
 * layout, chosen by AdConfig. switchScene starts a scroll to scene * width and records the new
 * index. computeScroll then applies the scroller's offset on the following draw passes.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.util.AdConfig;

/**
 * 把屏幕包在里面，其中包括首页，分类页面以及more页面。实现切换场景的功能。
 */
public class SceneContainer extends ViewGroup {

    public static final int SCENE_HOME = 0;
    public static final int SCENE_CATEGORY = 1;
    public static final int SCENE_MY_RINGTONE = 2;
    public static final int SCENE_WALL_AD = 3;
    public static final int SCENE_MORE_OPTIONS = 4;
    private static final String TAG = "SceneContainer";
    /**
     * Index of the visible child. The scroll offset is kept equal to currentScene * getWidth().
     */
    private int currentScene = SCENE_HOME;
    private RelativeLayout homeLayout = null;
    private RelativeLayout categoryLayout = null;
    private RelativeLayout myRingtoneLayout = null;
    private RelativeLayout moreOptionsLayout = null;
    private RelativeLayout wallAdLayout = null;

    /**
     * Null until initScenes runs, which is why computeScroll checks it.
     */
    private Scroller scroller;
    // Animation
    private Animation pushLeftAnim;
    private Animation pushRightAnim;
    private int currentX;

    public int getCurrentScene() {
        return currentScene;
    }

    public SceneContainer(Context context) {
        super(context);
    }

    public SceneContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Each child gets the container's own measure specs. With an exact width spec, every
            // page is as wide as the container, which is what the scene * getWidth() offset in
            // switchScene relies on.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from x = 0, and GONE children take no space. If a page
        // is hidden, page index and x offset no longer line up.
        int left = 0;
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (null != scroller) {
            if (scroller.computeScrollOffset()) {
                currentX = scroller.getCurrX();
                // scrollTo is skipped when the view is already at the scroller's position, which
                // avoids a needless layout pass.
                if (currentX != getScrollX()) {
                    scrollTo(currentX, 0);
                }
                // Redraws are requested for as long as computeScrollOffset reports the scroll
                // unfinished; once it returns false the loop stops.
                postInvalidate();
            }
        }
    }

    public void initScenes(Activity activity) {
        Context context = getContext();
        Interpolator DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        scroller = new Scroller(context, DECELERATE_INTERPOLATOR);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        homeLayout = (RelativeLayout) inflater.inflate(R.layout.homepage, null);
        categoryLayout = (RelativeLayout) inflater.inflate(R.layout.category, null);
        myRingtoneLayout = (RelativeLayout) inflater.inflate(R.layout.my_ringtone, null);

        addView(homeLayout);
        addView(categoryLayout);
        addView(myRingtoneLayout);

        // Exactly one of wallAdLayout and moreOptionsLayout is inflated, so the other stays null.
        // Either one ends up as the child at index 3.
        if (AdConfig.canShowNaviAd()) {
            wallAdLayout = (RelativeLayout) inflater.inflate(R.layout.wall_ad_view, null);
            addView(wallAdLayout);
        }
        else {
            moreOptionsLayout = (RelativeLayout) inflater.inflate(R.layout.more_options, null);
            addView(moreOptionsLayout);
        }
    }

    /**
     * @param scene
     * @return 返回之前场景
     */
    public int switchScene(int scene) {
        int previousScene = currentScene;

        if (scene == currentScene) {
            return previousScene;
        }

        // Targets must be 0 to 3, so SCENE_MORE_OPTIONS (4) itself is rejected. For example,
        // switchScene(4) or switchScene(-1) returns the current index and changes nothing. Index 3
        // holds whichever fourth page initScenes added.
        if (scene >= SCENE_MORE_OPTIONS || scene < SCENE_HOME) {
            return previousScene;
        }

        // Example: with a width of 480, switching from scene 1 (scrollX 480) to scene 2 gives newX
        // = 960 and delta = 480.
        final int newX = scene * getWidth();
        View focusedChild = getFocusedChild();
        final int delta = newX - getScrollX();

        // Focus is cleared only when it sits inside the outgoing page, so that page does not keep
        // focus once it is scrolled off screen.
        if (focusedChild != null && scene != currentScene && focusedChild == getChildAt(currentScene)) {
            focusedChild.clearFocus();
        }
        // A difference of +3 happens only for 0 to 3, and -3 only for 3 to 0. All three branches
        // start the same scroll and differ only in the animation they lazily load and cache and in
        // the log text.
        if ((scene - currentScene) == 3) {// 直接由home切换至more
            if (null == pushRightAnim) {
                pushRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
            }
            // A duration of 0 makes the scroller reach its end on the first computeScrollOffset,
            // so the switch is effectively a jump.
            scroller.startScroll(getScrollX(), 0, delta, 0, 0);
            Logger.log(TAG, "1: switch from " + currentScene + "to " + scene);
        }
        else if ((scene - currentScene) == -3) {// 直接由more切换至home
            if (null == pushLeftAnim) {
                pushLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
            }
            scroller.startScroll(getScrollX(), 0, delta, 0, 0);
            Logger.log(TAG, "2: switch from " + currentScene + "to " + scene);
        }
        else {
            scroller.startScroll(getScrollX(), 0, delta, 0, 0);
            Logger.log(TAG, "3: switch from " + currentScene + "to " + scene);
        }
        // invalidate leads to a draw pass, which calls computeScroll and applies the scroll just
        // started.
        invalidate();

        previousScene = currentScene;
        currentScene = scene;

        Logger.log(TAG, "end switch.");

        return previousScene;
    }
}
