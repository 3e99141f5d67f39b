/*
 * Shows a two-page pager of user lists for the profile whose id arrives as the "tuid" extra: fans
 * on page 0 and followed users on page 1. onCreate reads the intent, writes the follower and
 * following counts into tabTitles, and attaches the pager adapter and the MagicIndicator navigator
 * to the ViewPager. Only then does it build the two list fragments and add them to the shared
 * fragments list. Both adapters read fragments and tabTitles, so they are refreshed after the list
 * is filled, and the opening page is selected last.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.datasource.list.UserList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FollowAndFansActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final String TAG = "FollowAndFansActivity";
	/**
	 * Holds the fans fragment at index 0 and the follow fragment at index 1; both adapters index
	 * into it by position.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Overwritten with count-bearing labels when an intent is present, in fans-then-follow order
	 * to match the fragments list.
	 */
	private String[] tabTitles = {"关注", "粉丝"};
	private ViewPager viewPager;
	private String tuid;              //主页的用户ID
	private boolean isSelf;           //是否是本人的主页

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_fans);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);
		int index = 0;
		Intent intent = getIntent();
		if(intent != null){
			// A "type" of "fans" opens page 0 and anything else opens page 1, which matches the
			// order the fragments are added below.
			index = intent.getStringExtra("type").equals("fans") ? 0 : 1;
			tuid = intent.getStringExtra("tuid");
			String uid = DataManager.getUserInfoManager().getUid();
			// isSelf becomes true only when the logged-in uid is non-empty and equals the viewed
			// tuid.
			if(!StringUtils.isEmpty(uid) && uid.equals(tuid)){
				isSelf = true;
			}
		int fansNum = intent.getIntExtra("fansNum", 0);
		int followNum = intent.getIntExtra("followNum", 0);
		Logger.debug(TAG, "fans:" + fansNum + ", follow:" + followNum);
		// With fansNum 12 and followNum 3, the labels become "粉丝 12" and "关注 3".
		String fans = "粉丝 " + fansNum;
		tabTitles[0] = fans;
		String follow = "关注 " + followNum;
		tabTitles[1] = follow;
		}
        viewPager = (ViewPager) findViewById(R.id.vPager);
        findViewById(R.id.back).setOnClickListener(this);
		// The adapter is attached while fragments is still empty; it is populated and refreshed
		// further down.
		FollowFansPagerAdapter adapter2 = new FollowFansPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter2);
        MagicIndicator magicIndicator = (MagicIndicator)findViewById(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(this);
        // setAdjustMode(true) spreads the two titles across the indicator's width instead of
        // letting them scroll.
        navigator.setAdapter(indicatorAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.white));
        // bind keeps the indicator's highlight in step with ViewPager scrolling and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
		// fans
		UserList request1 = new UserList(UserList.SourceType.fans, tuid);
		DDListFragment fragment = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("support_lazy_load", true);
		bundle.putString("adapter_type","user_list_adapter");
		fragment.setArguments(bundle);
		fragment.setPlayList(request1);
		// follow
		UserList request2 = new UserList(UserList.SourceType.follow, tuid);
		DDListFragment fragment2 = new DDListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putBoolean("support_lazy_load", true);
		// Only the follow fragment also receives the tuid as the "userlist_tuid" argument;
		// otherwise both get the same arguments.
		bundle2.putString("userlist_tuid", tuid);
		bundle2.putString("adapter_type","user_list_adapter");
		fragment2.setArguments(bundle2);
		fragment2.setPlayList(request2);

		fragments.add(fragment);
		fragments.add(fragment2);
		// Now that getItem can return both entries, the pager adapter is told its data changed.
		viewPager.getAdapter().notifyDataSetChanged();
		// getTitleView returns null while fragments is empty, so the navigator is rebuilt here to
		// create the real title views.
		indicatorAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(index);
		Logger.debug(TAG, "onCreate end");
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
				default:
					break;
		}
	}

	/**
	 * getCount is fixed at 2 and getItem reads fragments directly, so fragments must hold two
	 * entries before the pager requests a page.
	 */
	private class FollowFansPagerAdapter extends  android.support.v4.app.FragmentPagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		FollowFansPagerAdapter(FragmentManager fm) {
			super(fm);
		}  //必要的构造方法
		@Override
		public int getCount() {//返回要滑动的VIEW的个数
			return 2;
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	private CommonNavigatorAdapter indicatorAdapter= new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
        	return 2;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
   			SimplePagerTitleView titleView = null;
   			if(fragments.size() > 0) {
   			titleView = new ColorTransitionPagerTitleView(context);
   			titleView.setNormalColor(ColorUtils.getColor(R.color.text_black));
   			titleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
   			titleView.setText(tabTitles[index]);
   			titleView.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
       				viewPager.setCurrentItem(index);
   				}
   				});
   			}
   			return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
			// MODE_WRAP_CONTENT sizes the underline to the title text rather than the full tab
			// width.
			indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
			indicator.setColors(ColorUtils.getColor(R.color.text_green));
            return indicator;
		}
    };

}
