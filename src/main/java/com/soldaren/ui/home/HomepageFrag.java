/*
 * Shows the home page as a row of tabs over a ViewPager, one page per entry of the app's top list.
 * When DataManager already holds the top list, the pages are built as soon as the view is created.
 * Otherwise the page shows a loading view and waits for topListObserver, which builds the pages on
 * success or shows a failed view that retries when tapped. buildTabFragments turns a copy of the
 * top list into fragments and keeps that copy, topListData, in the same order as the fragments
 * list, because the pager adapter and the tab adapter both read their counts and titles from it.
 * An area observer renames the area tab and swaps that page's list without reloading the top list.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.callback.TopListObserver;
import common.lib.module.observer.AreaObserver;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.data.list.ArtistList;
import com.soldaren.data.list.CollectList;
import com.soldaren.data.list.DataList;
import com.soldaren.data.list.ConcernList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.HtmlFragment;
import com.soldaren.util.AdConfig;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ScaleTitleView;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class HomepageFrag extends Fragment {
	private static final String TAG = "HomepageFrag";
	/**
	 * Pages in tab order. buildTabFragments clears and refills this list, and after each build
	 * entry i belongs to topListData entry i.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private ViewPager viewPager;
	/**
	 * Null until the first build. Tab titles and counts are read from it only once fragments is
	 * non-empty, which happens only after it is set.
	 */
	private ArrayList<TopListData> topListData;
	// 切换列表时，是否显示分页广告
	private boolean feedAdEnabled;
	private RelativeLayout failedView;
	private RelativeLayout loadingView;
	private RelativeLayout homeListsView;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.homepage, container, false);
		viewPager = (ViewPager) fragView.findViewById(R.id.vPager);
		// Keeps up to six pages on each side of the current one alive instead of destroying them
		// when they are swiped away.
		viewPager.setOffscreenPageLimit(6);
		// Uses the child fragment manager, so the page fragments belong to this fragment.
		FragmentPagerAdapter fa = new TopListPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(fa);

		failedView = (RelativeLayout) fragView.findViewById(R.id.failed_view);
		// Tapping the failed view starts a new load; see retryClickListener.
		failedView.setOnClickListener(retryClickListener);
		loadingView = (RelativeLayout) fragView.findViewById(R.id.loading_view);
		ImageView ivAnim = (ImageView) loadingView.findViewById(R.id.loading);
		AnimationDrawable anim = (AnimationDrawable) ivAnim.getBackground();
		// The loading image's background must be an AnimationDrawable, or the cast above throws
		// ClassCastException.
		anim.start();

		homeListsView = (RelativeLayout) fragView.findViewById(R.id.home_lists);
		MagicIndicator magicIndicator = (MagicIndicator) fragView.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(indicatorAdapter);
		magicIndicator.setNavigator(commonNavigator);
		magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.white));
		// Links tab selection and page scrolling in both directions.
		ViewPagerHelper.bind(magicIndicator, viewPager);

		// Read once per view; every page built later in this view takes its support_feed_ad
		// argument from this value.
		feedAdEnabled = AdConfig.isFeedAdEnabled();
		// When the list is already loaded, the pages are built now; otherwise topListObserver
		// builds them when the load reports back.
		if (DataManager.getInstance().isTopListReady()) {
			Logger.info(TAG, "top list data is  ready");
			showHomeLists();
			buildTabFragments();
		} else {
			showLoadingView();
			Logger.info(TAG, "top list dat is not ready,just wait");
			// A load that failed before this page came up is asked again; one still running goes on.
			DataManager.getInstance().loadTopList();
		}

        // Both observers stay registered for the life of this view and are removed in
        // onDestroyView, so their callbacks do not reach the views of a destroyed layout.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_AREA, listAreaObserver);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_TOP_LIST, topListObserver);
		return fragView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_AREA, listAreaObserver);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_TOP_LIST, topListObserver);
	}

	/** The page's own copy: the tabs it adds (the follow tab) stay out of the app's top list. */
	private ArrayList<TopListData> getTopListData() {
		return new ArrayList<>(DataManager.getInstance().getTopList());
	}

	private TopListObserver topListObserver = new TopListObserver() {
		@Override
		public void onTopListLoaded(int result) {
			// A result of 1 is success; any other value shows the failed view, which retries when
			// tapped.
			if (result == 1) {
				Logger.info(TAG, "top list data is ready, init view pager and show data");
				showHomeLists();
				buildTabFragments();
			} else {
				Logger.info(TAG, "top list data load error, show failed view");
				showFailedView();
			}
		}
	};

	private AreaObserver listAreaObserver = new AreaObserver() {
		@Override
		public void onAreaChanged(String area, String listId) {
			HomepageFrag.this.onUserAreaChanged(area, listId);
		}
	};

	/**
	 * Rebuilds every page from a fresh copy of the top list; any later call replaces all fragments
	 * and then notifies both adapters.
	 */
	private void buildTabFragments() {
		fragments.clear();
		topListData = getTopListData();

		boolean hasConcernTab = false;
		UserInfo userInfo = DataManager.getUserManager().getUserInfo();
		// The follow tab is wanted only for a logged-in user with at least one follow. Example:
		// logged in with 3 follows and a top list [A, B] gives tabs [follow, A, B], and the pager
		// opens on A at index 1.
		boolean needAddConcern = (userInfo.isLogin() && userInfo.getFollowNum() > 0);
		for (TopListData list : topListData) {
			// 判断是不是登录用户，如果是登录用户需要在列表中添加关注，否则不添加
			if (needAddConcern) {
				if (list.type.equals(TopListData.concern_type)) {
					hasConcernTab = true;
				}
			}
		}

		// Added only when the server list has no follow entry already, so the tab never appears
		// twice.
		if (needAddConcern && !hasConcernTab) {
			TopListData concern = new TopListData();
			concern.type = TopListData.concern_type;
			concern.name = "关注";
			topListData.add(0, concern);

			Logger.info(TAG, "add concern");
		}

		// Builds one fragment per list of a known type. Lists of unknown type get no fragment and
		// leave the tabs, which count and name the top list, so tab i stays page i.
		ArrayList<TopListData> skipped = new ArrayList<>();
		for (TopListData list : topListData) {
			Logger.info(TAG, "listname:" + list.name + ", id:" + list.id
					+ ", type:" + list.type);
			if (list.type.equals(TopListData.list_type)) {
				// 仅在移动网络下显示彩铃榜
				DataList adapter;
				// Id 20 keeps its slot, but its tab name and the list it loads depend on
				// CarrierUtils.isCmcc(): list "20" when true, list "11" otherwise.
				if (list.id == 20) {
					if (CarrierUtils.isCmcc()) {
						list.name = "彩铃榜";
						adapter = new DataList(
								ListType.LIST_TYPE.list_ring_normal, "20", false, "");
					} else {
						list.name = "分享榜";
						adapter = new DataList(
								ListType.LIST_TYPE.list_ring_normal, "11", false, "");
					}
				} else if (list.id == 24) {
					// An empty saved area loads list "24" with no area; a saved area such as X
					// loads list "25" for X and names the tab X followed by 榜.
					String area = PrefsUtils.getString(getContext(), "user_area", "");
					if (area.equals("")) {
						Logger.info(TAG, "全国榜");
						list.name = "全国榜";
						adapter = new DataList(
								ListType.LIST_TYPE.list_ring_normal, "24", false, "");
					} else {
						list.name = area + "榜";
						Logger.info(TAG, "用户选择的地域榜:" + area);
						adapter = new DataList(
								ListType.LIST_TYPE.list_ring_normal, "25", false, area);
					}

				} else {
					adapter = new DataList(
							ListType.LIST_TYPE.list_ring_normal, "" + list.id, false, "");
				}
				DDListFragment fragment = new DDListFragment();
				Bundle args = new Bundle();
				if (list.id == 24 || list.id == 25) { // support local list
					args.putBoolean("support_area", true);
				}
				if (feedAdEnabled) {
					args.putBoolean("support_feed_ad", true);
				}

				args.putBoolean("support_lazy_load", true);

				args.putString("adapter_type", "ring_list_adapter");
				fragment.setArguments(args);
				fragment.setPlayList(adapter);
				fragments.add(fragment);
			} else if (list.type.equals(TopListData.concern_type)) {
				DDListFragment fragment = new DDListFragment();
				// The follow page is created with setSkipLoad(true) and, unlike the other pages,
				// with pull-to-refresh; its list is built for the current user's uid.
				fragment.setSkipLoad(true);
				ConcernList concernList = new ConcernList(
						DataManager.getUserManager().getUid(),
						ConcernList.SourceType.concern_work);
				Bundle args = new Bundle();
				if (feedAdEnabled) {
					args.putBoolean("support_feed_ad", true);
				}
				args.putString("adapter_type", "ring_list_adapter");
				args.putBoolean("support_lazy_load", true);
				args.putBoolean("support_pull_refresh", true);

				fragment.setArguments(args);
				fragment.setPlayList(concernList);
				fragments.add(fragment);
			} else if (list.type.equals(TopListData.collect_type)) {
				DDListFragment fragment = new DDListFragment();
				CollectList collectList = new CollectList("collect");
				Bundle args = new Bundle();
				args.putString("adapter_type", "collect_list_adapter");
				args.putBoolean("support_lazy_load", true);
				fragment.setArguments(args);
				fragment.setPlayList(collectList);
				fragments.add(fragment);
			} else if (list.type.equals(TopListData.artist_type)) {
				DDListFragment fragment = new DDListFragment();
				Bundle args = new Bundle();
				args.putString("adapter_type", "artist_list_adapter");
				args.putBoolean("support_lazy_load", true);
				fragment.setArguments(args);
				ArtistList artistList = new ArtistList("artist");
				fragment.setPlayList(artistList);
				fragments.add(fragment);
			} else if (list.type.equals(TopListData.html_type)) {
				HtmlFragment fragment = new HtmlFragment();
				Bundle args = new Bundle();
				// The page is given only list.url; no play list is set for this type.
				args.putString("url", list.url);
				fragment.setArguments(args);
				fragments.add(fragment);
			} else {
				Logger.error(TAG, "不支持的列表类型，跳过吧。");
				skipped.add(list);
			}
		}
		// The skipped entries are removed after the loop rather than inside it, so the list is not
		// changed while it is being iterated.
		topListData.removeAll(skipped);

		Logger.info(TAG, "fragment size:" + fragments.size());

        // Both adapters must be notified, the pager for the pages and the navigator for the tab
        // titles, or tabs and pages fall out of step.
        viewPager.getAdapter().notifyDataSetChanged();
		indicatorAdapter.notifyDataSetChanged();
		// 有关注列表时默认显示第二项
		viewPager.setCurrentItem(needAddConcern ? 1 : 0, false);
	}

    private CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
		@Override
		public int getCount() {
			// Zero tabs until pages exist, so the navigator shows nothing while loading or after a
			// failure.
			int ret = 0;
			// The tab count comes from the top list that the pages were built from.
			if (DataManager.getInstance().isTopListReady() && fragments.size() > 0) {
				ret = topListData.size();
			} else {
				Logger.warn(TAG, "getCount() return 0");
			}
			return ret;
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			// No indicator view is supplied; the selected tab is shown only through the title
			// view's selected color and scale.
			return null;
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {
			ScaleTitleView scaleTitleView = null;
			// Returns null if called before pages exist; getCount returns 0 in that state.
			if (DataManager.getInstance().isTopListReady() && fragments.size() > 0) {
                scaleTitleView = new ScaleTitleView(context);
                scaleTitleView.setText(topListData.get(index).name);
                scaleTitleView.setTextSize(17);
                scaleTitleView.setMinScale(0.8f);
                int paddingH = DeviceUtils.dp2px(5);
                scaleTitleView.setPadding(paddingH, 0, paddingH, 0);

                scaleTitleView.setNormalColor(ColorUtils.getColor(R.color.text_black));
                scaleTitleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
                scaleTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is the tab position, which is also the page position because
                        // topListData and fragments share the same order.
                        viewPager.setCurrentItem(index);
                    }
                });
			}
			return scaleTitleView;
		}
	};

	/**
	 * Serves pages from the fragments list. FragmentPagerAdapter calls getItem only when the
	 * fragment manager has no fragment for that position yet.
	 */
	private class TopListPagerAdapter extends FragmentPagerAdapter {
		TopListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (DataManager.getInstance().isTopListReady()) {
				// Called only for positions below getCount, which stays 0 until a build has set
				// topListData.
				return topListData.get(position).name;
			} else {
				return "";
			}
		}

		@Override
		public Fragment getItem(int i) {
			Fragment ret = null;
			if (DataManager.getInstance().isTopListReady() && fragments.size() > 0) {
				// After a build, topListData and fragments are the same size, so the modulo leaves
				// i unchanged; for example, i = 2 with 3 fragments gives fragment 2.
				ret = fragments.get(i % fragments.size());
			} else {
				Logger.warn(TAG, "return null fragment 2");
			}
			return ret;
		}

		@Override
		public int getCount() {
			int ret = 0;
			// Same guard as the tab adapter, so the page count and the tab count agree.
			if (DataManager.getInstance().isTopListReady() && fragments.size() > 0) {
				ret = topListData.size();
			} else {
				Logger.warn(TAG, "getCount() return 0");
			}
			return ret;
		}
	}

	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.info(TAG, "retry load top list data");
			// The result comes back through topListObserver, which switches to the lists or back
			// to the failed view.
			showLoadingView();
			DataManager.getInstance().loadTopList();
		}
	};

	/**
	 * Each of the three show methods makes exactly one of the failed, loading and list views
	 * visible; INVISIBLE keeps the hidden views in the layout.
	 */
	private void showFailedView() {
		failedView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}

	private void showHomeLists() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		homeListsView.setVisibility(View.VISIBLE);
	}

	private void showLoadingView() {
		failedView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		homeListsView.setVisibility(View.INVISIBLE);
	}


	/**
	 * Saves the new area, renames the area tab and gives the matching list page a new list,
	 * without reloading the top list. Example: area X renames the first entry with id 24 or 25 to
	 * X榜, and any DDListFragment whose getListId equals aTag gets list "25" for area X.
	 */
	public void onUserAreaChanged(String area, String aTag) {
	    // 这里不需要重新获取TopList,只需要更新榜中的用户地区榜的item名称，并刷新
        PrefsUtils.putString(getContext(), "user_area", area);

		// Only the first area entry is renamed; the loop stops there.
		for (TopListData listData : topListData) {
			if (listData.id == 24 || listData.id == 25){
				listData.name = area + "榜";
				indicatorAdapter.notifyDataSetChanged();
				break;
			}
		}

		// 更新地域榜列表
		for (int i = 0; i < fragments.size(); ++i) {
			Fragment frag = fragments.get(i);
			if (frag instanceof DDListFragment) {
				// aTag is compared with each list page's own id; pages with other ids keep their
				// lists.
				if (aTag.equals(((DDListFragment) frag).getListId())) {
					DataList adapter = new DataList(
							ListType.LIST_TYPE.list_ring_normal, "25", false, area);
					((DDListFragment) frag).setPlayList(adapter);
					indicatorAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
