/*
 * Hosts one DDListFragment that shows a FeedList for the user id passed as "tuid". The fragment is
 * configured with the "concern_feeds_adapter" type, pull-to-refresh, and the caller's
 * "need_refresh" flag. A right swipe or the back button closes the screen.
 */
package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.datasource.list.FeedList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SlidingActivity;

public class MessageActivity extends SlidingActivity {
	private String TAG = "MessageActivity";
	private String tuid;              //主页的用户ID

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Stays false when there is no intent or the extra is absent.
		boolean needRefresh = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		{
		Intent intent = getIntent();
		if(intent != null){
			tuid = intent.getStringExtra("tuid");
			needRefresh = intent.getBooleanExtra("need_refresh", false);
			Logger.debug(TAG, "need_refresh is "+needRefresh);
		}
		DDListFragment fragment = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type","concern_feeds_adapter");
		bundle.putBoolean("support_pull_refresh", true);
		bundle.putBoolean("need_refresh", needRefresh);
		fragment.setArguments(bundle);
		fragment.setPlayList(new FeedList(tuid));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace swaps whatever is in the container without adding a back-stack entry.
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved.
		transaction.replace(R.id.list_frag_layout, fragment);
		// we don't use addToBackStack() here.
		transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onSwipeLeft() {
		// do nothing
	}

	@Override
	public void onSwipeRight() {
		// A right swipe closes the screen, while a left swipe is ignored.
		finish();
	}
}
