/*
 * Hosts the page for adding rings to a ring sheet: a tabbed pager of ring lists plus a search
 * overlay. onCreate reads the sheet from the launch intent, builds the tab list and one fragment
 * per tab, then binds them to the ViewPager and TabLayout through TabPagerAdapter. The sheet info
 * is handed to every child fragment. A third tab listing the user's own sheets appears only when
 * the sheet has a room id. In choose mode, started by startForResult, a child can call chooseRing
 * to return a ring instead of adding it.
 */
package com.soldaren.ui.sheet.addring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

public class AddRingActivity extends SwipeBackActivity {

	/**
	 * Intent extra keys; start and startWithListenEnable never set the choose-mode key, so it
	 * reads as false for them.
	 */
	private static final String EXTRA_SHEET_INFO = "sheet_info";
	private static final String EXTRA_LISTEN_ENABLE = "listen_enable";
	private static final String EXTRA_CHOOSE_MODE = "choose_mode";

	private List<AddTab> tabs;
	private List<Fragment> fragments;

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private RingSheetInfo sheetInfo;

	private Fragment searchFragment;
	
	/**
	 * Must run before initData, which reads the room id; a launch without the sheet extra ends
	 * onCreate with an exception.
	 */
	private void loadSheetInfo() {
		Intent intent = getIntent();
		sheetInfo = intent.getParcelableExtra(EXTRA_SHEET_INFO);
		if (sheetInfo == null) {
			throw new IllegalArgumentException("Sheet info must not be null !");
		}
	}

	private void setupViews() {

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tabLayout.setupWithViewPager(viewPager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs, fragments));
		// A limit equal to the page count keeps every tab's fragment alive, so switching tabs does
		// not rebuild lists; with three tabs the limit is 3.
		viewPager.setOffscreenPageLimit(fragments.size());
	}

	private void setupListeners() {
		findViewById(com.aliyun.svideo.editor.R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = getSupportFragmentManager();

				// The search fragment is made once and reused; a second tap while it is still
				// shown returns early so it is not added twice.
				if (searchFragment == null) {
					searchFragment = AddRingSearchFragment.newInstance(sheetInfo);
				} else if (searchFragment.isAdded()) {
					return;
				}

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(R.id.searchFragmentContain, searchFragment, "search_fragment");
				// The back stack entry lets the back key, or the fragment's own back button
				// through popBackStack, remove the overlay.
				transaction.addToBackStack("search_fragment");
				// Unlike commit, this does not throw if the activity state was already saved; the
				// transaction may then be lost.
				transaction.commitAllowingStateLoss();
			}
		});
	}

	public static void start(@NonNull Context context, @NonNull RingSheetInfo sheetInfo) {

		startWithListenEnable(context, sheetInfo, true);
	}

	/**
	 * Opens the page for the caller to choose one ring: a ring's add button then hands the ring
	 * back ("choose_ring", with the sheet's "room_id") instead of adding it to the sheet.
	 */
	public static void startForResult(@NonNull Activity activity, @NonNull RingSheetInfo sheetInfo, int requestCode) {
		Intent intent = new Intent(activity, AddRingActivity.class);
		intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
		intent.putExtra(EXTRA_LISTEN_ENABLE, true);
		intent.putExtra(EXTRA_CHOOSE_MODE, true);
		activity.startActivityForResult(intent, requestCode);
	}

	/** In the choose mode, returns the ring to the caller and closes; otherwise false. */
	boolean chooseRing(RingData ring) {
		if (!getIntent().getBooleanExtra(EXTRA_CHOOSE_MODE, false)) {
			return false;
		}
		setResult(RESULT_OK, new Intent().putExtra("choose_ring", ring).putExtra("room_id", sheetInfo.getRoomId()));
		finish();
		return true;
	}

	public static void startWithListenEnable(@NonNull Context context, @NonNull RingSheetInfo sheetInfo, boolean listenEnable) {

		Intent intent = new Intent(context, AddRingActivity.class);
		intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
		intent.putExtra(EXTRA_LISTEN_ENABLE, listenEnable);

		context.startActivity(intent);
	}

	private void initData() {

		tabs = new ArrayList<>(2);
		tabs.add(new AddTab("我的上传", 1, "my_upload"));
		tabs.add(new AddTab("我的收藏", 2, "my_favorite"));

		// Example: a sheet whose room id is empty gets only the upload and favorite tabs, so two
		// fragments and an offscreen limit of 2.
		if (!TextUtils.isEmpty(sheetInfo.getRoomId())) {
			tabs.add(new AddTab("我的铃单", 3, "my_ringsheet"));
		}

		fragments = new ArrayList<>(tabs.size());

		for (AddTab tab : tabs) {

			// Type 3 is the sheet tab and gets AddSheetFragment; types 1 and 2 share
			// AddRingFragment, which picks its list from the tab.
			if (tab.getType() != 3) {
				Fragment fragment = AddRingFragment.newInstance(sheetInfo, tab);
				fragments.add(fragment);
			} else {
				Fragment fragment = AddSheetFragment.newInstance(sheetInfo);
				fragments.add(fragment);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_ring);
		
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);
		
		loadSheetInfo();
		initData();
		setupViews();
		setupListeners();
	}

	/**
	 * Reads titles and pages from the two lists built in initData, which have matching order and
	 * length.
	 */
	private static class TabPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private List<AddTab> tabs;

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public @Nullable CharSequence getPageTitle(int position) {
			return tabs.get(position).getTitle();
		}

		private TabPagerAdapter(FragmentManager fm, List<AddTab> tabs, List<Fragment> fragments) {
			super(fm);
			this.tabs = tabs;
			this.fragments = fragments;
		}

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	}
}
