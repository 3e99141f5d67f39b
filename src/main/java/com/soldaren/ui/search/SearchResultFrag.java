/*
 * Builds the tabbed search-result screen. onCreateView creates one child fragment per result
 * category and fills the parallel fragments and titles lists in tab order: ring, color ring only
 * on the cm carrier, sheet, user, small video, then news only when a server flag is set. A
 * ViewPager and a MagicIndicator tab strip both read those lists. showResult must run after the
 * view exists; it pushes the keyword and source to every child, updates the header ad, picks the
 * starting tab and refreshes both adapters, while page selection sends an analytics event keyed by
 * tab title.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.sheet.SearchSheetFragment;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.SearchAdBanner;
import com.soldaren.ui.video.SearchVideoFragment;
import com.soldaren.util.AdConfig;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import app.feed.ad.AdResponse;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;
import com.soldaren.datasource.list.UserList;
import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 搜索结果的frag
 */

public class SearchResultFrag extends Fragment implements ViewPager.OnPageChangeListener {
	private static final String TAG = "SearchResultFrag";
	private ViewPager viewPager;
	private SearchRingListFragment ringFragment;
	private DDListFragment colorRingFragment;
	/**
	 * fragments and titles are parallel: index i in both is tab i, and the pager adapter, the tab
	 * adapter and onPageSelected all read them, so they must always grow together in the same
	 * order.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private ArrayList<String> titles = new ArrayList<>();
	private ResultPagerAdapter pagerAdapter;

	/**
	 * Set true in onCreateView only when the carrier is CommonUtils.Carrier.cm; it decides whether
	 * the 彩铃 tab exists, which shifts every later tab index by one.
	 */
	private boolean colorRingEnabled = false;  // 默认关闭彩铃
	private boolean feedAdEnabled;
	private String keyword;
	private String from;
	private SearchResultFragment newsFragment;
	private SearchAdBanner adHelper;
	private boolean toutiaoSearchEnabled;
	private SearchSheetFragment sheetFragment;
	private DDListFragment userFragment;
	private SearchVideoFragment videoFragment;
	private boolean fromVideo;
	private boolean fromSheetSquare;
	private boolean showRing = true;
	/**
	 * Set through setResultListener and may stay null; related-key clicks in the ring list are
	 * forwarded to it.
	 */
	private SearchRingListFragment.RelatedKeyListener resultListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result, container, false);
		// Pages are held by this fragment's child manager, not the activity's fragment manager.
		pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
		viewPager = view.findViewById(R.id.vp_search_result);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to four pages on each side of the current one alive, so switching tabs does not
		// tear down nearby pages and their loaded lists.
		viewPager.setOffscreenPageLimit(4);

		// This fragment handles the page callbacks itself; only onPageSelected does work, sending
		// the analytics event.
		viewPager.setOnPageChangeListener(this);
		MagicIndicator indicator = view.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setAdapter(tabAdapter);
		commonNavigator.setAdjustMode(true);
		indicator.setNavigator(commonNavigator);
		indicator.setBackgroundColor(ColorUtils.getColor(com.bytedance.applog.R.color.white));
		ViewPagerHelper.bind(indicator, viewPager);

		// 显示彩铃
		if (CommonUtils.getServiceProvider().equals(CommonUtils.Carrier.cm)) {
			colorRingEnabled = true;
		}

		feedAdEnabled = AdConfig.isFeedAdEnabled();

		toutiaoSearchEnabled = ServerConfig.getInstance().getBoolean("toutiao_search_enable");

		Bundle arguments = getArguments();
		// When arguments exist but lack show_ring, Bundle.getBoolean yields false and the tab
		// strip is hidden; only a null Bundle keeps the field's default of true.
		if (arguments != null) {
			showRing = arguments.getBoolean("show_ring");
			// This local shadows the field; the field is assigned only in showResult.
			String from = arguments.getString("from");
			fromVideo = SearchKeywordFragment.TYPE_VIDEO.equals(from);
			fromSheetSquare = "sheetSquare".equals(from);
		}
		if (!showRing) {
			indicator.setVisibility(View.GONE);
		}

		// 铃声列表fragment
		ringFragment = new SearchRingListFragment();
		adHelper = new SearchAdBanner(getActivity());

		Bundle ringListArg = new Bundle();
		ringListArg.putString("adapter_type", "ring_list_adapter");
		ringListArg.putBoolean("support_lazy_load", true);

		String adcontrol = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_list_id");
		// The ring list gets feed ads only if feedAdEnabled and the online config value is blank
		// or contains "search"; for example "home,search" enables them and "home" does not.
		if ((StringUtils.isEmpty(StringUtils.clean(adcontrol)) || adcontrol.contains("search")) && feedAdEnabled) {
			ringListArg.putBoolean("support_feed_ad", true);
		}
		ringListArg.putBoolean("support_play_controller", true);
		ringListArg.putBoolean("support_pull_refresh", true);
		ringFragment.setArguments(ringListArg);
		// The banner view sits as the ring list's header; showResult later shows or hides its
		// first ad.
		ringFragment.addHeader(adHelper.getBannerView());

		// The listener field is read at click time, so a listener set after this point still
		// receives clicks.
		ringFragment.setRelatedKeyListener(key -> {
			if (resultListener != null) {
				resultListener.onRelatedKeyClick(key);
			}
		});

		// Created even when the news tab is not added, because showResult always calls setQuery on
		// it.
		newsFragment = new SearchResultFragment();
		Bundle taskListArg = new Bundle();
		taskListArg.putInt("search_type", 1);
		newsFragment.setArguments(taskListArg);
		colorRingFragment = new DDListFragment();
		Bundle colorRingArg = new Bundle();
		colorRingArg.putBoolean("support_lazy_load", true);
		colorRingArg.putBoolean("support_play_controller", true);
		colorRingArg.putString("adapter_type", "ring_list_adapter");
		// Unlike the ring list, color-ring feed ads follow only the global flag, not the config
		// string.
		colorRingArg.putBoolean("support_feed_ad", feedAdEnabled);
		colorRingFragment.setArguments(colorRingArg);


		userFragment = new DDListFragment();
		Bundle userArg = new Bundle();
		userArg.putBoolean("support_lazy_load", true);
		userArg.putString("adapter_type", "user_list_adapter");
		userFragment.setArguments(userArg);

		sheetFragment = SearchSheetFragment.newInstance();
		videoFragment = SearchVideoFragment.newInstance();
		// 第1个tab显示铃声
		fragments.add(ringFragment);
		titles.add("铃声");

		// 第2个tab显示酷炫彩铃，如果开启
		if (colorRingEnabled) {
			fragments.add(colorRingFragment);
			titles.add("彩铃");
		}

		// 再添加一个铃单
		fragments.add(sheetFragment);
		titles.add("铃单");

		// 再添加一个用户
		fragments.add(userFragment);
		titles.add("用户");

		// 再添加一个小视频
		fragments.add(videoFragment);
		titles.add("小视频");

		// 如果开启了今日头条搜索,显示资讯搜索结果
		if (toutiaoSearchEnabled) {
			fragments.add(newsFragment);
			titles.add("视频");
		}

		// The lists were filled after the adapter was attached, so the pager must be told its
		// count changed.
		pagerAdapter.notifyDataSetChanged();

		Logger.log(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG, "onDestroy");
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.log(TAG, "onDestroyView");
		super.onDestroyView();

		if (fragments != null) {
			// The lists live as long as the fragment instance, so clearing them here lets a later
			// onCreateView refill them instead of appending duplicate tabs.
			fragments.clear();
		}
		if (titles != null) {
			titles.clear();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Guards against positions beyond the list, such as after onDestroyView cleared it.
		if (position < fragments.size()) {
			String title = titles.get(position);
			Logger.log(TAG, "view pager select: " + position + ", title:" + title);
			HashMap<String, String> map = new HashMap<>();
			// 铃单 has no case, so selecting it still sends the event with an empty map.
			switch (title) {
			case "铃声":
				map.put("type", "ring");
				break;
			case "彩铃":
				map.put("type", "cailing");
				break;
			case "小视频":
				map.put("type", "smallvideo");
				break;
			case "用户":
				map.put("type", "user");
				break;
			case "视频":
				map.put("type", "video");
				break;
			}
			MobclickAgent.onEvent(RingDDApp.getContext(), "search_slide", map);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * viewPager exists only after onCreateView has run.
	 */
	public int getCurrentPosition() {
		return viewPager.getCurrentItem();
	}

	public void setResultListener(SearchRingListFragment.RelatedKeyListener listener) {
		resultListener = listener;
	}

	/**
	 * Reads the shared lists directly, so its count follows them once notifyDataSetChanged is
	 * called.
	 */
	private class ResultPagerAdapter extends FragmentPagerAdapter {

		public ResultPagerAdapter(FragmentManager fm) {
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

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Needs onCreateView to have run, since it uses adHelper, the child fragments and viewPager
	 * created there.
	 */
	public void showResult(String keyword, String from, boolean fromHotKeyword) {
		Logger.log(TAG, "showResult");
		this.keyword = keyword;
		this.from = from;

		// 显示广告
		if (DataManager.getAdMgr().hasSearchAdData() == true) {
			AdResponse.AdInfo adInfo = DataManager.getAdMgr().getSearchAdInfo();
			if (adInfo != null) {
				adHelper.setFirstAd(adInfo);
				adHelper.setFirstAdVisible(true);
				Logger.log(TAG, "显示搜索广告， " + adInfo.toString());
			} else {
				Logger.log(TAG, "没有匹配检索词的搜索广告");
				adHelper.setFirstAdVisible(false);
			}
		} else {
			adHelper.setFirstAdVisible(false);
			Logger.log(TAG, "检索广告数据尚未获取");
		}

		ringFragment.search(keyword, from);
		colorRingFragment.setPlayList(new DataList(ListType.LIST_TYPE.list_ring_search, keyword, from, DataList.ContentType.cailing));
		userFragment.setPlayList(new UserList(UserList.SourceType.search, keyword));
		videoFragment.setList(new DataList(ListType.LIST_TYPE.list_search_small_video, keyword, from, DataList.ContentType.small_video));
		// The news source tag is prefixed, so from "home" becomes "search_home".
		newsFragment.setQuery(keyword, "search_" + from);
		sheetFragment.setSearchKeyword(keyword, from);

		Logger.log(TAG, "refreshList");
		// selectVideoTab runs first; when the search came from video it jumps there and returns
		// true, otherwise a hot-keyword search returns to tab 0 and any other search keeps the
		// current tab.
		if (!selectVideoTab() && fromHotKeyword) {
			viewPager.setCurrentItem(0);
		}
		//刷新
		viewPager.getAdapter().notifyDataSetChanged();
		// The tab strip has its own adapter, so it must be refreshed separately from the pager.
		tabAdapter.notifyDataSetChanged();
		MobclickAgent.onEvent(RingDDApp.getContext(), "show_search");
	}

	/**
	 * Finds the first SearchVideoFragment by type rather than a fixed index, because the 彩铃 tab
	 * may shift it; falls back to 0 if none is found.
	 */
	private boolean selectVideoTab() {
		if (fromVideo) {
			int videoIndex = 0;
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof SearchVideoFragment) {
					videoIndex = i;
					break;
				}
			}
			viewPager.setCurrentItem(videoIndex,  false);
			return true;
		}

		return false;
	}

	/**
	 * Same lookup as selectVideoTab for the sheet tab, switching without animation and falling
	 * back to index 0.
	 */
	private boolean selectSheetTab() {
		if (fromSheetSquare) {
			int sheetIndex = 0;
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof SearchSheetFragment) {
					sheetIndex = i;
					break;
				}
			}
			viewPager.setCurrentItem(sheetIndex,  false);
			return true;
		}

		return false;
	}

	/**
	 * Reads the same lists as the pager adapter, so the tab count always equals the page count
	 * after both are refreshed.
	 */
	private CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			LinePagerIndicator indicator = new LinePagerIndicator(context);
			indicator.setMode(1);
			indicator.setColors(ColorUtils.getColor(R.color.text_green));
			return indicator;
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int i) {
			//设置tab布局
			if (i >= 0 && i < titles.size()) {
				SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
				simplePagerTitleView.setNormalColor(ColorUtils.getColor(R.color.text_black));
				simplePagerTitleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
				simplePagerTitleView.setText(titles.get(i));
				//点击切换到对应页面
				simplePagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(i, false));
				return simplePagerTitleView;
			}
			return null;
		}
	};

}
