/*
 * ViewPager that keeps paging when the base class throws IllegalArgumentException during touch
 * handling, and whose page-change animation length can be scaled. At construction it uses
 * reflection to replace the pager's private Scroller with a DurationScroller built from the
 * pager's own static interpolator. That keeps the easing curve and changes only the timing.
 * setScrollDurationFactor forwards to that scroller, so it depends on the reflection step having
 * succeeded.
 */
package com.soldaren.wallpaper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager {  
    private static final String TAG = "ViewPager";  
  
    public FixViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initScroller();
    }  
  
    public FixViewPager(Context context) {  
        super(context);  
        initScroller();
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event) {  
    	// 忽略父类处理触摸事件时抛出的IllegalArgumentException
        try {  
            return super.onInterceptTouchEvent(event);  
        } catch (IllegalArgumentException exception) {  
            // Returning false here means the pager does not claim the gesture, so children keep
            // receiving the event that made the base class throw.
            return false;  
        }  
    }  

    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	// 忽略父类处理触摸事件时抛出的IllegalArgumentException
        try {  
            return super.onTouchEvent(event);  
        } catch (IllegalArgumentException exception) {  
            return false;  
        }  
    }  
    
    /**
     * Stays null if initScroller's reflection fails.
     */
    private DurationScroller scroller = null;
    // 通过反射把ViewPager内部的Scroller换成可调节时长的DurationScroller
    private void initScroller() {
    	try {
    	    // Both fields are private to ViewPager; if either lookup or assignment throws, the
    	    // exception is swallowed and the pager keeps its built-in scroller.
    	    Field mScroller = ViewPager.class.getDeclaredField("mScroller");
    	    mScroller.setAccessible(true);
    	    Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");  
    	    interpolator.setAccessible(true);
    	    // sInterpolator is static, so get(null) reads it without an instance.
    	    scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
    	    mScroller.set(this, scroller);
    	} catch (Exception e) {
    	}
    }  
    
    // 设置切换速度
    public void setScrollDurationFactor(double scrollFactor) {
    	scroller.setDurationFactor(scrollFactor);
    }
    
    public class DurationScroller extends Scroller {
    	public DurationScroller(Context context) {
    		super(context);
    	}
    	public DurationScroller(Context context, Interpolator interpolator) {
    		super(context, interpolator);
    	}
    	@SuppressLint("NewApi")
    	public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
    		super(context, interpolator, flywheel);
    	}
    	/**
    	 * 控制切换速度的变量
    	 */
    	private double durationFactor = 1;
    	public void setDurationFactor(double scrollFactor) {
    		durationFactor = scrollFactor;
    	}
    	@Override
    	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    		// The requested duration is scaled and truncated toward zero, e.g. 600 ms with a
    		// factor of 2.5 gives 1500 ms, and a factor of 0.1 on 5 ms gives 0.
    		super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    	}
    }
}
