/*
 * Turns every fling into a one-step move by feeding a D-pad key to the Gallery, so a swipe
 * advances at most one image whatever its velocity.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MelnodexGallery extends Gallery {
    public MelnodexGallery(Context context) {
        super(context);
    }
    
    public MelnodexGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isForwardFling(MotionEvent e1, MotionEvent e2){
        // The fling counts as forward when it ends to the right of where it started. Equal x
        // positions count as backward.
        return (e2.getX() > e1.getX());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (isForwardFling(e1, e2)) {
            //左键控制图库,所以如果是手机向右滑动，等同于按下键盘的左键
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        // Returning true marks the fling as handled without running the Gallery's own
        // velocity-based fling.
        return true;
    }
}
