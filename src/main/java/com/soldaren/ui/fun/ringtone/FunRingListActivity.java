/*
 * Shows a swipe-back screen with three tabs of ring lists, each page a DDListFragment fed a
 * DataList built from one listIds entry. initFragments builds the fragments in listIds order
 * before the ViewPager adapter is set. RingTabAdapter and the indicator's navigator both index
 * fragments and tabTitles by the same position, so these arrays must keep the same length and
 * order. The MagicIndicator is bound to the pager so that tab taps and page swipes stay in step,
 * and the activity's lifecycle callbacks are passed on to a MainPageLifecycle helper.
 */
package com.soldaren.ui.fun.ringtone;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bytedance.applog.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.ui.mine.MainPageLifecycle;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ScaleTitleView;
import com.soldaren.util.CommonUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.soldaren.data.list.DataList;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public final class FunRingListActivity extends SwipeBackActivity {
	private MagicIndicator indicator;
	private ViewPager viewPager;
	/**
	 * Filled only by initFragments, one fragment per listIds entry, in the same order as
	 * tabTitles.
	 */
	private List<Fragment> fragments = new ArrayList<>(3);
	private String[] tabTitles = new String[]{
			"铃声",
			"短信",
			"彩铃"
	};
	/**
	 * Position i here pairs with tabTitles[i]; the value becomes the list id string of that page's
	 * DataList.
	 */
	private int[] listIds = new int[]{
			109,
			5,
			20
	};
	private MainPageLifecycle lifecycleHelper;

	private void initFragments() {
		// Read once, so every fragment built in this call gets the same feed-ad setting; when it
		// is off the key is simply absent from the bundle.
		boolean supportFeedAd = AdConfig.isFeedAdEnabled();
		for (int listId : listIds) {
			DDListFragment fragment = new DDListFragment();
			Bundle bundle = new Bundle();
			if (supportFeedAd) {
				bundle.putBoolean("support_feed_ad", true);
			}
			DataList dataList;
			// For the entry 20 the list id sent depends on the carrier: cu gives "26", ct gives
			// "27", and any other carrier keeps "20".
			if (listId == 20) {
				CommonUtils.Carrier carrier = DeviceUtils.getCarrier();
				switch (carrier) {
					case cu:
						// 联通彩铃
						dataList = new DataList(ListType.LIST_TYPE.list_ring_normal, "26", "fun_ring", false, "");
						break;
					case ct:
						// 电信彩铃
						dataList = new DataList(ListType.LIST_TYPE.list_ring_normal, "27", "fun_ring", false, "");
						break;
					default:
						// 移动彩铃
						dataList = new DataList(ListType.LIST_TYPE.list_ring_normal, "20", "fun_ring", false, "");
						break;
				}
			} else {
				// Other ids pass through as decimal strings, e.g. 109 becomes "109".
				dataList = new DataList(ListType.LIST_TYPE.list_ring_normal, listId + "", "fun_ring", false, "");
			}
			bundle.putBoolean("support_lazy_load", true);
			bundle.putString("adapter_type", "ring_list_adapter");
			// Arguments and the play list are both set before the fragment reaches the pager
			// adapter, so they are in place when the pager first shows it.
			fragment.setArguments(bundle);
			fragment.setPlayList(dataList);
			fragments.add(fragment);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a white status bar with alpha 0; on API 23 and above the light-status-bar flag
		// below switches the icons dark so they stay visible on white.
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		setContentView(com.soldaren.ringtone.R.layout.activity_fun_ring_list);
		DuoAppBar appBar = (DuoAppBar) findViewById(com.soldaren.ringtone.R.id.appBar);

		indicator = (MagicIndicator) findViewById(com.soldaren.ringtone.R.id.tabLayout);
		viewPager = (ViewPager) findViewById(com.soldaren.ringtone.R.id.viewPager);
		// With three pages, a limit of 3 keeps every tab's fragment alive, so switching tabs does
		// not rebuild the lists.
		viewPager.setOffscreenPageLimit(3);

		appBar.setOnBackClickListener(new DuoAppBar.OnBackClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});

		// Must run before setAdapter, since RingTabAdapter.getItem reads fragments directly.
		initFragments();
		viewPager.setAdapter(new RingTabAdapter(getSupportFragmentManager()));

		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(1);
				indicator.setColors(ColorUtils.getColor(com.soldaren.ringtone.R.color.text_green));
				indicator.setRoundRadius(DeviceUtils.dip2px(1.0f));
				indicator.setLineHeight(DeviceUtils.dip2px(2.0f));
				return indicator;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				// fragments is filled before this navigator is created, so the null branch is
				// reached only if initFragments added nothing.
				if (fragments.size() > 0) {
					ScaleTitleView simplePagerTitleView = new ScaleTitleView(context) ;
					simplePagerTitleView.setTextSize(16);
					simplePagerTitleView.setMinScale(0.875f);
					simplePagerTitleView.getPaint().setFakeBoldText(true);
					simplePagerTitleView.setNormalColor(ColorUtils.getColor(com.soldaren.ringtone.R.color.home_tab_text_color));
					simplePagerTitleView.setSelectedColor(ColorUtils.getColor(com.soldaren.ringtone.R.color.text_green));
					simplePagerTitleView.setText(tabTitles[index]);
					simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Jumps to the tapped page without the scroll animation.
							viewPager.setCurrentItem(index, false);
						}
					});
					return simplePagerTitleView;
				} else {
					return null;
				}
			}

			@Override
			public int getCount() {
				// Must equal tabTitles.length, because getTitleView() indexes tabTitles with each index.
				return 3;
			}
		});
		// Adjust mode lays the tab titles out to share the indicator's width.
		commonNavigator.setAdjustMode(true);
		indicator.setNavigator(commonNavigator);

		indicator.setBackgroundColor(ColorUtils.getColor(R.color.white));

		// Links pager scroll and selection events to the indicator so the line follows swipes.
		ViewPagerHelper.bind(indicator, viewPager);
		viewPager.setCurrentItem(0);

		// Created last, so the null checks in the lifecycle overrides cover calls that arrive
		// before onCreate reaches this point.
		lifecycleHelper = new MainPageLifecycle(this);
		lifecycleHelper.onCreate();
	}

	@Override
	protected void onDestroy() {
		if (lifecycleHelper != null) {
			lifecycleHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The helper is told before super.onPause runs, while in onWindowFocusChanged it is told
		// after super.
		if (lifecycleHelper != null) {
			lifecycleHelper.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (lifecycleHelper != null) {
			lifecycleHelper.onResume();
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (lifecycleHelper != null) {
			lifecycleHelper.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * Serves pages from the prebuilt fragments list and titles from tabTitles by position, rather
	 * than creating fragments on demand.
	 */
	private class RingTabAdapter extends FragmentStatePagerAdapter {

		RingTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			// Must equal fragments.size(), since getItem indexes that list directly; three listIds
			// entries give three fragments.
			return 3;
		}
	}
}
