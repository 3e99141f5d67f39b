/*
 * A LinearLayout that slides vertically through translationY, between fully expanded (0) and
 * collapsed with only peekHeight showing (height minus peekHeight). It intercepts vertical drags
 * that start from either end state and follows the finger in onTouchEvent. On release it animates
 * to an end chosen by the drag direction, the speed and the position. Intermediate positions go to
 * one OffsetListener as a 0 to 1 fraction of the maximum translation, and end states go to every
 * ExpandStateListener. NestedBehavior lets CoordinatorLayout siblings track the same fraction. The
 * animating flag keeps a collapse from starting while another animation runs.
 */
package com.soldaren.ui.player;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class NestedLinearLayout extends LinearLayout {
	private static final String TAG = "NestedLinearLayout";
	/**
	 * Raw y of the last touch handled. It is set on down and then advanced on every move, so each
	 * move's delta is incremental.
	 */
	private float downY;
	/**
	 * Last incremental drag step; its sign on release picks the upward or downward branch.
	 */
	private float lastDeltaY = 0f;
	private boolean animating = false;
	/**
	 * Only the collapse animator is kept, so only a collapse can be cancelled, which animateExpand
	 * does.
	 */
	private ValueAnimator collapseAnimator;
	
	private long downTime;
	private OffsetListener nestedListener;
	
	/**
	 * Pixels per second, compared with the release speed computed in onTouchEvent.
	 */
	private final float flingVelocity = 1500f;
	private final int peekHeight;
	
	private List<ExpandStateListener> expandStateListeners = new ArrayList<>();
	
	private int touchSlop;
	private boolean nestedScrollEnabled = true;
	private boolean initExpand = true;
	
	public NestedLinearLayout(Context context) {
		this(context, null);
	}
	
	private void animateExpand(){
		// Cancelling a running collapse first lets an expand requested mid-collapse win.
		if(collapseAnimator != null && collapseAnimator.isRunning()){
			collapseAnimator.cancel();
			animating = false;
		}
		// Before layout the height is 0 and nothing can be animated, so it snaps to expanded and
		// reports that state.
		if(getHeight() == 0){
			setTranslationY(0);
			if(nestedListener != null){
				nestedListener.onOffset(0);
			}
			dispatchExpandState(true);
		} else {
			float curTranslation = getTranslationY();
			// The animated values are not read; onExpandAnimationUpdate uses the animated fraction
			// over the 150 ms instead.
			ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
			animator.setDuration(150);
			animator.addUpdateListener(animation -> onExpandAnimationUpdate(curTranslation, animation));
			animator.start();
			animating = true;
		}
	}
	private void animateCollapse(){
		// Returns while any animation runs, including an expand, so a collapse requested during
		// one is dropped.
		if(animating){
			return;
		}
		float maxTranslationY = getHeight() - peekHeight;
		// A height equal to peekHeight leaves no room to slide, so it reports fully collapsed
		// (offset 1) without animating.
		if(maxTranslationY == 0){
			if(nestedListener != null){
				nestedListener.onOffset(1);
			}
			dispatchExpandState(false);
		} else {
			float curTranslation = getTranslationY();
			ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
			animator.setDuration(200);
			animator.addUpdateListener(animation -> onCollapseAnimationUpdate(maxTranslationY, curTranslation, animation));
			collapseAnimator = animator;
			animator.start();
			animating = true;
		}
		
	}
	
	private void onExpandAnimationUpdate(float translationStart, ValueAnimator animation ) {
		float lastFraction = 1 - animation.getAnimatedFraction();
		// Scales the starting translation down to zero. For example, start 600 at fraction 0.25
		// gives 450.
		float curTranslationY = translationStart * lastFraction;
		// The offset here is relative to maxTranslation, as in collapse. With height 1000, peek
		// 100 and translation 450, this gives 0.5.
		float maxTranslation = getMaxTranslation();
		float offset = maxTranslation == 0 ? 0 : curTranslationY / maxTranslation;
		if(nestedListener != null){
			nestedListener.onOffset(offset);
		}
		// The expanded state and the reset of animating happen on the final frame, where the
		// fraction reaches 1.
		if(lastFraction == 0){
			dispatchExpandState(true);
			animating = false;
		}
		setTranslationY(curTranslationY);
		
	}
	
	private void onCollapseAnimationUpdate(float maxTranslation, float translationStart,ValueAnimator animation) {
		float curFraction = animation.getAnimatedFraction();
		// Linear interpolation: start 300, max 900 and fraction 0.5 give 600, an offset of about
		// 0.67.
		float curTranslationY = translationStart + (maxTranslation - translationStart) * curFraction;
		float offset = curTranslationY / maxTranslation;
		if(nestedListener != null){
			nestedListener.onOffset(offset);
		}
		setTranslationY(curTranslationY);
		if(curFraction == 1){
			animating = false;
			dispatchExpandState(false);
		}
		
	}
	
	private void initCollapsedPosition() {
		// Posted from onFinishInflate so that getHeight() holds the laid-out size; the layout
		// therefore starts collapsed.
		setTranslationY(getHeight() - peekHeight);
		// When initExpand is false, this then animates from collapsed to expanded.
		if(!initExpand){
			setNested(false);
		}
		
	}
	
	private void dispatchExpandState(boolean expanded){
		for (ExpandStateListener listener : expandStateListeners){
			listener.onExpandStateChanged(expanded);
		}
	}
	
	public void addExpandStateListener(ExpandStateListener expandStateListener) {
		// Null and duplicate listeners are ignored, so each listener is told once per change.
		if(expandStateListener != null && !expandStateListeners.contains(expandStateListener)){
			expandStateListeners.add(expandStateListener);
		}
	}
	
	public boolean isExpanded(){
		// A translation below zero also counts, though touch handling clamps it to 0.
		return getTranslationY() <= 0;
	}
	
	public boolean isCollapsed(){
		return getTranslationY() >=getHeight() - peekHeight;
	}
	
	public int getMaxTranslation(){
		return getHeight() - peekHeight;
	}
	
	public void removeExpandStateListener(ExpandStateListener expandStateListener) {
		expandStateListeners.remove(expandStateListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		post(this::initCollapsedPosition);
	}
	
	public abstract static class NestedBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {
		public NestedBehavior() {
		}
		
		public NestedBehavior(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull T child, @NonNull View dependency) {
			return dependency instanceof NestedLinearLayout;
		}
		
		@Override
		public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull T child, @NonNull View dependency) {
			if (dependency instanceof NestedLinearLayout) {
				// Same fraction the OffsetListener receives: a translation of 450 over a max of
				// 900 gives 0.5.
				float offset = dependency.getTranslationY() / (((NestedLinearLayout) dependency).getMaxTranslation());
				onOffsetChanged(child, offset);
				return true;
			} else {
				return super.onDependentViewChanged(parent, child, dependency);
			}
			
		}
		
		/**
		 * @param offset 0-1之间
		 */
		protected abstract void onOffsetChanged(T child, float offset);
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		float deltaY;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				intercepted = false;
				lastDeltaY = 0;
				downY = event.getRawY();
				downTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				deltaY = event.getRawY() - downY;
				// A drag is taken over only when it starts at an end and points inward: down from
				// expanded (if nested scrolling is enabled) or up from collapsed (if not
				// animating). It must also pass the system touch slop, so taps still reach the
				// children.
				if ((getTranslationY() <= 0 && deltaY >= touchSlop && nestedScrollEnabled)
						|| (getTranslationY() >= getHeight() - peekHeight && deltaY <= -touchSlop && !animating)) {
					intercepted = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				intercepted = false;
				break;
		}
		return intercepted;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// The first move handled here is measured from the down point, so the layout jumps
				// by the slop the finger already travelled.
				lastDeltaY = (event.getRawY() - downY);
				downY = event.getRawY();
				float finalY = getTranslationY() + lastDeltaY;
				// Clamped positions set the translation directly, without an offset callback.
				if (finalY < 0) {
					setTranslationY(0);
				} else if (finalY > getHeight() - peekHeight) {
					setTranslationY(getHeight() - peekHeight);
				} else {
					float curTranslationY = getTranslationY() + lastDeltaY;
					float maxTranslation = getMaxTranslation();
					float offset = maxTranslation == 0 ? 0 : curTranslationY / maxTranslation;
					if(nestedListener != null){
						nestedListener.onOffset(offset);
					}
					setTranslationY(curTranslationY);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				//处理滑动
				float velocityY = getTranslationY() * 1000 / (System.currentTimeMillis() - downTime);//前面已经处理了translationY小于0的情况
				// A negative last step means the finger was moving up, toward expanded.
				if (lastDeltaY < 0) {//上滑
					if (velocityY > flingVelocity) {//猛上滑
						animateExpand();
					} else {//缓慢上滑
						// Slow releases settle by position: more than half the height translated
						// collapses, anything less expands.
						if (getTranslationY() > getHeight() / 2) {
							animateCollapse();
						} else {
							animateExpand();
						}
					}
				} else {//下滑
					if (velocityY > flingVelocity) {//猛下滑
						animateCollapse();
					} else {//缓慢下滑
						if (getTranslationY() > getHeight() / 2) {
							animateCollapse();
						} else {
							animateExpand();
						}
					}
				}
				break;
		}
		// Every event is consumed, so touches that reach this layout never pass to views behind
		// it.
		return true;//消费全部触摸事件
	}
	
	public void setInitExpand(boolean initExpand) {
		this.initExpand = initExpand;
	}
	
	/**
	 * true animates to collapsed, false to expanded.
	 */
	public void setNested(boolean nested) {
		if(nested){
			animateCollapse();
		} else {
			animateExpand();
		}
	}
	
	public void setNestedScrollEnable(boolean enable){
		nestedScrollEnabled = enable;
	}
	
	public void setOnNestedListener(OffsetListener offsetListener) {
		this.nestedListener = offsetListener;
	}
	
	public NestedLinearLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NestedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestedLinearLayout);
		// Styleable index 0 sets the visible strip; it is 48 dp when absent.
		peekHeight = typedArray.getDimensionPixelSize(0, DeviceUtils.dp2px(48.0F));
		typedArray.recycle();
	}
	
	public interface ExpandStateListener{
		void onExpandStateChanged(boolean expanded);
	}
	
	public interface OffsetListener{
		void onOffset(float offset);
	}
}
