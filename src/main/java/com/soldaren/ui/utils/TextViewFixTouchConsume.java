/*
 * TextView with clickable spans that claims a touch only when it hits a link, so taps on plain
 * text reach the parent. LinkTouchMovementMethod sets linkClicked on the view while
 * super.onTouchEvent runs, and onTouchEvent returns that flag. The text must use
 * LinkTouchMovementMethod for links to count; with another movement method linkClicked stays false
 * and touches are never claimed.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
	boolean linkClicked;
	boolean consumeTouchEvent;

	public TextViewFixTouchConsume(Context context) {
		super(context);
		consumeTouchEvent = true;
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
		consumeTouchEvent = true;
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		consumeTouchEvent = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before super so the flag reflects only this event.
		linkClicked = false;
		boolean res = super.onTouchEvent(event);
		// All three constructors set consumeTouchEvent true, so the result is whether a link was
		// hit.
		return consumeTouchEvent ? linkClicked : res;
	}

	public static class LinkTouchMovementMethod extends LinkMovementMethod {
		static LinkTouchMovementMethod instance;

		public static LinkTouchMovementMethod getInstance() {
			if (instance == null) {
				instance = new LinkTouchMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

			int action = event.getAction();
			boolean res;

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Turns view coordinates into text-layout coordinates: padding is subtracted and
				// scroll offset added.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only spans covering the touched character offset match, and the first one is
				// used.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						// Down only highlights the link; the click itself happens on up.
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkClicked = true;
					}
					res = true;
				} else {
					// Off a link the selection is cleared and Touch still gets the event, but
					// false is returned so the view does not claim it.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					res = false;
				}
			} else {
				// Other actions, such as move and cancel, go to Touch's scroll handling.
				res = Touch.onTouchEvent(widget, buffer, event);
			}
			return res;
		}
	}

	@Override 
	public boolean hasFocusable() {

		// Reports no focusable content, so containers that check hasFocusable do not treat this
		// view as taking focus.
		return false;
	}
}
