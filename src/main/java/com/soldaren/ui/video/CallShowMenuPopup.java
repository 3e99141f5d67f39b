/*
 * Shows a small two-option popup menu beside a target view and reports which option was tapped
 * through MenuListener. The constructor inflates the menu layout and routes both options to
 * onClick. A caller sets a listener, then calls showBesideView to place the popup.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class CallShowMenuPopup extends PopupWindow implements View.OnClickListener {
	private Context context;
	private MenuListener listener;

	public CallShowMenuPopup(@NonNull Context context) {
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.layout_call_show_menu, null);
		view.findViewById(R.id.set_ringtone).setOnClickListener(this);
		view.findViewById(R.id.set_call_show).setOnClickListener(this);
		setContentView(view);
		setWidth(CommonUtils.dip2px(180));
		setHeight(CommonUtils.dip2px(60));
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(false);
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Places the 180dp-wide popup 190dp left of the target's left edge, leaving a 10dp gap, and
	 * centers its 60dp height on the target; e.g. a 40px-tall target at 1px per dp puts the popup
	 * top 10px above the target top.
	 */
	public void showBesideView(ViewGroup parentView, View targetView) {
		int[] location = new int[2];
		targetView.getLocationInWindow(location);
		showAtLocation(parentView, Gravity.NO_GRAVITY, location[0] - CommonUtils.dip2px(190), location[1] - (CommonUtils.dip2px(60) - targetView.getHeight()) / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_ringtone:
				if (listener != null) {
					MobclickAgent.onEvent(context, "call_show_menu_click", "ringtone");
					listener.onRingtoneSelected();
				}
				break;
			case R.id.set_call_show:
				if (listener != null) {
					MobclickAgent.onEvent(context, "call_show_menu_click", "callshow");
					listener.onCallShowSelected();
				}
				break;
		}
		// Runs for every click, so the popup closes even when no listener is set.
		dismiss();
	}

	public interface MenuListener {
		void onRingtoneSelected();
		void onCallShowSelected();
	}
}
