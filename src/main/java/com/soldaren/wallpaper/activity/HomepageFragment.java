/*
 * Home screen fragment holding a ViewPager whose pages come from HomepagePagerAdapter, which is
 * built on the child fragment manager and bound to a PagerSlidingTabStrip for tabs. onCreateView
 * inflates and wires the pager and tabs. onDestroyView drops those references and strips the view
 * tree. onResume moves to page index 5 whenever a non-zero PUSH_ALBUM_ID preference is stored, and
 * the page start and end are reported to MobclickAgent.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.PagerSlidingTabStrip;
import com.soldaren.util.PrefsUtils;
import com.soldaren.wallpaper.utils.ResourceUtils;

public class HomepageFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private HomepagePagerAdapter mAdapter = null;
	
	private PagerSlidingTabStrip mTabs = null;
	private FixViewPager mPager = null;
	private View mRootView = null;
	
	final static String logTag = HomepageFragment.class.getSimpleName();

	/**
	 * Depth-first, this clears each view's background drawable callback and empties every
	 * ViewGroup after its children have been released. AdapterView subclasses are neither
	 * descended into nor emptied, because AdapterView does not support removeAllViews.
	 */
	private void releaseViewTree(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViewTree(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(logTag, "onCreateView");
		// The child fragment manager is used because the pager's pages are fragments nested inside
		// this one.
		FragmentManager fragmentManager = getChildFragmentManager();
		mAdapter = new HomepagePagerAdapter(this, fragmentManager);
		
		
		mRootView = inflater.inflate(ResourceUtils.getResIdByName("R.layout.wallpaperdd_homepage_layout"),
				container, false);
		mTabs = (PagerSlidingTabStrip) mRootView.findViewById(ResourceUtils.getResIdByName("R.id.homepage_top_tab"));
		mTabs.setShouldExpand(true);
		mTabs.setOnPageChangeListener(this);
		
		mPager = (FixViewPager) mRootView.findViewById(ResourceUtils.getResIdByName("R.id.homepage_viewpager"));
		// The adapter has to be set before setViewPager, which reads the pager's adapter to build
		// the tabs.
		mPager.setAdapter(mAdapter);
		
		mTabs.setViewPager(mPager);
		mPager.setCurrentItem(0);
		
		
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mAdapter != null) {
			mAdapter = null;
		}
		if (mPager != null) {
			mPager = null;
		}
		if (mTabs != null) {
			// The page-change listener is detached from the tab strip before the reference to it
			// is dropped.
			mTabs.setOnPageChangeListener(null);
			mTabs = null;
		}
		if (null != mRootView)
		{
			// The view tree is released while mRootView is still set, and only then is the
			// reference cleared.
			releaseViewTree(mRootView);
			mRootView = null;
		}
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.log(logTag, "onPause");
		com.umeng.analytics.MobclickAgent.onPageEnd("HomepageFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(logTag, "onResume");
		com.umeng.analytics.MobclickAgent.onPageStart("HomepageFragment");
		// The default of 0 means no stored album. Any other value selects page index 5. mPager is
		// assigned in onCreateView, which runs before onResume.
		int push_album_id = PrefsUtils.getInt(getActivity(), "PUSH_ALBUM_ID", 0);
		if (push_album_id != 0) {
			mPager.setCurrentItem(5);
		}
	}
}
