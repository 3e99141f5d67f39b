package com.soldaren.ui.user;

import android.view.View;

/** The VIP colour-ring page's back button. */
class VipCailingBackListener implements View.OnClickListener {
	private final VipCailingAcitvity activity;

	VipCailingBackListener(VipCailingAcitvity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
