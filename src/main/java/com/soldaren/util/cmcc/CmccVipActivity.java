/*
 * Shows a screen with two tabs of CmccVipPrivilegeFrg pages, set up from intent extras.
 * launchWithType packs the open flag, tab type and source. onCreate reads them, fills the parallel
 * fragment and title lists, sets the title from the open flag, and selects the second tab for the
 * premium type.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class CmccVipActivity extends AppCompatActivity {
	private static final String EXTRA_OPEN_VIP = "extra_open_vip";
	private static final String EXTRA_VIP_TYPE = "extra_vip_type";
	private static final String EXTRA_OPEN_FROM = "extra_open_from";
	public static final int VIP_TYPE_NORMAL = 1;
	public static final int VIP_TYPE_PREMIUM = 2;

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private String openFrom;
	/**
	 * Parallel with pageTitles: index 0 is the normal tab and index 1 the premium tab.
	 */
	private List<Fragment> fragments = new ArrayList<>(2);
	private List<String> pageTitles = new ArrayList<>(2);

	private void initTabs() {
		fragments.add(CmccVipPrivilegeFrg.newInstance(0, openFrom));
		pageTitles.add("尊享彩铃会员");

		fragments.add(CmccVipPrivilegeFrg.newInstance(1, openFrom));
		pageTitles.add("高品铃声会员");
	}

	/**
	 * 打开会员特权页面
	 */
	public static void launch(@NonNull Context context, boolean setopen) {
		// Opens on the normal tab with an empty source.
		launchWithType(context, setopen, VIP_TYPE_NORMAL, "");
	}

	public static void launchWithType(@NonNull Context context, boolean setopen, int vipType, String openFrom) {
		Intent intent = new Intent(context, CmccVipActivity.class);
		intent.putExtra(EXTRA_OPEN_VIP, setopen);
		intent.putExtra(EXTRA_VIP_TYPE, vipType);
		intent.putExtra(EXTRA_OPEN_FROM, openFrom);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.jaeger.library.StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);

		setContentView(R.layout.activity_cmcc_vip);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		boolean setopen = false;
		Intent intent = getIntent();
		int vipType = VIP_TYPE_NORMAL;
		if (intent != null) {
			setopen = intent.getBooleanExtra(EXTRA_OPEN_VIP, false);
			vipType = intent.getIntExtra(EXTRA_VIP_TYPE, VIP_TYPE_NORMAL);
			openFrom = intent.getStringExtra(EXTRA_OPEN_FROM);
		}
		// Runs after openFrom is read, because each fragment is created with it, and before the
		// adapter, which reads these lists.
		initTabs();
		tvTitle.setText(setopen ? "开通VIP会员" : "我的VIP特权");
		tabLayout = (TabLayout) findViewById(R.id.vipPrivilegeTab);
		viewPager = (ViewPager) findViewById(R.id.vipPrivilegeContain);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tab titles come from the adapter's getPageTitle once it is set.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setAdapter(new PrivilegePagerAdapter(getSupportFragmentManager()));
		// Only VIP_TYPE_PREMIUM moves to the second page; any other value stays on the first.
		if (vipType == VIP_TYPE_PREMIUM) {
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Returns the fragments built in initTabs by position; getCount and getPageTitle use the same
	 * two lists.
	 */
	private class PrivilegePagerAdapter extends FragmentStatePagerAdapter {
		public PrivilegePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}
	}
}
