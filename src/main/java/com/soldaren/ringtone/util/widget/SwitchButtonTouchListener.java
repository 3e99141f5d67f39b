package com.soldaren.ringtone.util.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * The switches' touch listener (this package's and the wallpaper part's SwitchButton): it lets
 * every event through to the switch's own onTouchEvent, which moves the knob and decides between
 * a tap, a snap back and a flip.
 */
public class SwitchButtonTouchListener implements View.OnTouchListener {
	public SwitchButtonTouchListener(View button) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
