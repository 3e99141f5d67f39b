/*
 * Hosts the sheet square: a tab strip over a view pager, with one SheetListFragment per list.
 * loadData fetches the tab lists through SheetSquareUtil. On success, each list gets a fragment,
 * the first one also receiving the sheets returned with the tabs, and both the pager and the tab
 * navigator read the same two lists. A placeholder covers the tab area while the request runs, and
 * a failure shows a retry view inflated from a stub. An optional argument picks the first selected
 * tab by list id.
 */
package com.soldaren.ui.sheet.square;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.Scrollable;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ScaleTitleView;
import com.umeng.analytics.MobclickAgent;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 铃声单广场
 */

public class SheetSquareFragment extends BaseFragment implements Scrollable {

	public static final String EXTRA_FIRST_ID = "extra_first_id";
	/**
	 * List id to select after loading, taken from EXTRA_FIRST_ID; -1 keeps the first tab.
	 */
	private int firstSheetId = -1;
	private MagicIndicator magicIndicator;
	private ViewPager viewPager;
	private AppBarLayout appBarLayout;
	private ViewStub failStub;
	private View failView;

	// 未加载完成时，用站位图代替指示器
	private View loadingView;
	/**
	 * Shared with the navigator adapter and, once built, with the pager adapter, so both always
	 * see the same entries at the same index.
	 */
	private List<SheetListInfo> sheetInfos = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<>();

	@Override
	public void scrollToTop() {
		// Only the current page's list scrolls. The app bar is expanded without animation so the
		// top of the list is visible.
		if (fragments != null && !fragments.isEmpty()) {
			int currentItem = viewPager.getCurrentItem();
			if (currentItem >= 0 && currentItem < fragments.size()) {
				// Every entry is a SheetListFragment, as built in loadSheetList, so the cast
				// holds.
				SheetListFragment fragment = (SheetListFragment) fragments.get(currentItem);
				fragment.scrollToTop();
				if (appBarLayout != null) {
					appBarLayout.setExpanded(true, false);
				}
			}
		}

	}

	private void onFailRetryClick(View v) {
		failView.setVisibility(View.GONE);
		loadSheetList();
	}

	private void loadSheetList() {
		loadingView.setVisibility(View.VISIBLE);
		SheetSquareUtil.loadSheetSquareTab(new SheetSquareUtil.SheetTabCallback() {
			@Override
			public void onTabsLoaded(List<SheetListInfo> lists, ArrayList<RingSheetInfo> sheets) {
				loadingView.setVisibility(View.GONE);
				// Results are appended to the shared lists; one fragment is built per entry.
				sheetInfos.addAll(lists);
				for (int i = 0; i < sheetInfos.size(); ++i) {
					SheetListInfo info = sheetInfos.get(i);
					// 如果首个铃声单，则把铃声单携带过去
					if (i == 0) {
						// Only index 0 gets the sheets that arrived with the tabs, so that tab can
						// show rows without its own first request.
						fragments.add(SheetListFragment.newInstanceWithSheets(info, sheets));
					} else {
						fragments.add(SheetListFragment.newInstance(info));
					}
				}
				viewPager.setAdapter(new SheetPagerAdapter(getChildFragmentManager(), sheetInfos,
						fragments));

				// Defaults to tab 0. When firstSheetId matches a list id, that index is used; e.g.
				// id 12 at index 2 selects the third tab, and no match keeps 0.
				int selectId = 0;
				if (firstSheetId >= 0) {
					for (int i = 0; i < sheetInfos.size(); ++i) {
						if (sheetInfos.get(i).getListId() == firstSheetId) {
							selectId = i;
							break;
						}
					}
				}

				// The indicator and pager are moved to the chosen page, then the navigator is
				// refreshed so titles are built from the filled lists.
				magicIndicator.onPageSelected(selectId);
				viewPager.setCurrentItem(selectId, false);
				navigatorAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadFailed(String msg) {
				loadingView.setVisibility(View.GONE);
				showFailView();
			}
		});
	}

	private void showFailView() {
		// The stub is inflated on the first failure only; later failures show the same view again.
		if (failView == null) {
			failView = failStub.inflate();
			failView.setOnClickListener(this::onFailRetryClick);
		}
		failView.setVisibility(View.VISIBLE);
	}

	private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
		// tab count
		@Override
		public int getCount() {
			// Reports zero tabs until fragments exist, so no titles are built for pages that are
			// not there yet.
			if (sheetInfos.isEmpty() || fragments.size() <= 0) {
				return 0;
			}
			return sheetInfos.size();
		}

		// title view of the tab at the given index
		@Override
		public IPagerTitleView getTitleView(Context context, int index) {
			if (sheetInfos.isEmpty() || fragments.size() <= 0) {
				return null;
			}
			ScaleTitleView titleView = new ScaleTitleView(context);
			titleView.setText(sheetInfos.get(index).getListName());
			titleView.setTextSize(22);
			titleView.setMinScale(0.636f);
			TextPaint paint = titleView.getPaint();
			paint.setFakeBoldText(true);
			// Titles are bold with 2dp side padding and switch between the normal and selected
			// colors.
			int padding = DeviceUtils.dp2px(2.0f);
			titleView.setPadding(padding, 0, padding, 0);
			titleView.setNormalColor(ColorUtils.getColor(R.color.home_tab_text_color));
			titleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
			titleView.setOnClickListener(v -> selectTab(index, v));
			return titleView;
		}

		// no indicator is drawn under the tabs
		@Override
		public IPagerIndicator getIndicator(Context context) {
			return null;
		}

		private void selectTab(int index, View view) {
			// Tapping the already selected tab scrolls its list to the top; any tap moves the
			// pager without animation.
			if (viewPager.getCurrentItem() == index) {
				// 若点击当前Tab
				scrollToTop();
			}
			viewPager.setCurrentItem(index, false);
		}
	};

	@Override
	protected void loadData() {
		loadSheetList();
	}

	@Override
	protected void onUserInvisible() {
		super.onUserInvisible();
		Logger.debug(tag, "onInvisible: ");
		// Page-time analytics are paired: the page ends when the user can no longer see it and
		// starts again when it becomes visible.
		MobclickAgent.onPageEnd("SheetSquareFragment");
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		Logger.debug(tag, "onVisible: ");
		MobclickAgent.onPageStart("SheetSquareFragment");
	}

	@Override
	protected void initViews() {
		appBarLayout = (AppBarLayout) findView(R.id.appbarLayout);
		magicIndicator = (MagicIndicator) findView(R.id.sheetTabLayout);
		viewPager = (ViewPager) findView(R.id.sheetViewPager);
		failStub = (ViewStub) findView(R.id.failStub);
		loadingView = findView(R.id.list_loading_view);
		CommonNavigator navigator = new CommonNavigator(getContext());
		navigator.setAdapter(navigatorAdapter);
		magicIndicator.setNavigator(navigator);
		// Links the indicator to the pager so that swipes update the selected title.
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing key keeps -1, so the first tab is selected.
			firstSheetId = arguments.getInt(EXTRA_FIRST_ID, -1);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sheet_square;
	}

	/**
	 * Serves the prebuilt fragments from the shared list instead of creating them in getItem.
	 * Titles come from sheetInfos at the same index.
	 */
	private static class SheetPagerAdapter extends FragmentStatePagerAdapter {
		private List<SheetListInfo> sheetInfos;
		private List<Fragment> fragments;

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public @Nullable
		CharSequence getPageTitle(int position) {
			return sheetInfos.get(position).getListName();
		}

		private SheetPagerAdapter(FragmentManager fm, List<SheetListInfo> sheetInfos,
		                          List<Fragment> fragments) {
			super(fm);
			this.sheetInfos = sheetInfos;
			this.fragments = fragments;
		}
	}
}
