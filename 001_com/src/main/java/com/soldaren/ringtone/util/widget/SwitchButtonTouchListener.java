package com.soldaren.ringtone.util.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * The switch's touch listener: it lets every event through to the switch's own onTouchEvent,
 * which moves the knob and decides between a tap, a snap back and a flip.
 */
class SwitchButtonTouchListener implements View.OnTouchListener {
	SwitchButtonTouchListener(SwitchButton button) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
