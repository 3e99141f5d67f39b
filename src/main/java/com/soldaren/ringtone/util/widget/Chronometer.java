/*
 * Shows a seconds count as mm:ss, either alone through setElapsed or as a total/elapsed pair
 * through setProgress; each setter stores its values and rewrites the text at once.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Chronometer extends TextView {
	long total = 0, elapsed = 0;

	public Chronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setElapsed(long nElapsed) {
		elapsed = nElapsed;
		setText(formatTime(elapsed));
	}

	public void setProgress(long nTotal, long nElapsed) {
		total = nTotal;
		elapsed = nElapsed;
		setText(formatTime(total) + "/" + formatTime(elapsed));
	}

	private String formatTime(long time) {
		// Under a minute, time equals seconds, so 45 gives "00:45"; 125 gives "02:05", and minutes
		// past 99 just widen the field.
		long minutes = time / 60, seconds = time % 60;
		if (minutes == 0) {
			return "00:" + String.format("%02d", time);
		}
		return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}

	private void updateText() {
		if (total == 0) {
			setText(formatTime(elapsed));
		} else {
			setText(formatTime(total) + "/" + formatTime(elapsed));
		}
	}

}
