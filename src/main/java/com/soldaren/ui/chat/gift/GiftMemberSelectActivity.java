/*
 * Screen that hosts GiftMemberFragment for one group and returns the tapped member as its result.
 * It needs a non-empty "group_id" extra and otherwise closes at once; a selection finishes it with
 * RESULT_OK and the member in the "selected" extra, which GiftGivingFragment reads in
 * onActivityResult.
 */
package com.soldaren.ui.chat.gift;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.ActivityUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;

public class GiftMemberSelectActivity extends SwipeBackActivity {
	public static final String EXTRA_GROUP_ID = "group_id";

	private void returnSelected(GroupMember member) {
		Intent data = new Intent();
		data.putExtra("selected", member);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		// Dark status-bar icons are used on the white bar from API 23 on, except in dark mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		String groupId = null;
		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		}
		if (StringUtils.isEmpty(groupId)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_gift_member_select);
		DuoAppBar appBar = findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);
		GiftMemberFragment fragment = new GiftMemberFragment();
		Bundle bundle = new Bundle();
		// The group id is put after setArguments, which still reaches the fragment because it
		// keeps this same Bundle instance.
		fragment.setArguments(bundle);
		fragment.setOnMemberSelectedListener(this::returnSelected);
		bundle.putString(EXTRA_GROUP_ID, groupId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(com.melnodex.duonewslib.R.id.container, fragment);
		ft.commitAllowingStateLoss();
	}
}
