/*
 * Hosts ConversationFragment in a swipe-back activity with a light grey status bar.
 */
package com.soldaren.ui.chat;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.ConversationFragment;
import com.soldaren.util.DeviceUtils;

public class ConversationActivity extends SwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"), 0);
		// On API 23 and above, outside night mode, dark status bar icons are requested so they
		// show against the light bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isNightMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_simple_chat);

		// After recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		ConversationFragment fragment = new ConversationFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.empty_view, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
