/*
 * Shows a tabbed wall of web pages: each navigation item from ServerConfig becomes an HtmlFragment
 * page whose "url" argument is that item's url, held in a ViewPager with a MagicIndicator tab
 * strip bound above it. The pager adapter and the tab adapter both read the shared fragments and
 * channels lists. Index i in one list matches index i in the other because loadFragments builds
 * them in the same order. onCreateView wires both adapters before loading channels, then fills the
 * pages and notifies the tab adapter last.
 */
package com.soldaren.ui.adwall;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.HtmlFragment;
import com.soldaren.ui.utils.LazyFragment;
import com.soldaren.util.ServerConfig;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class AdWallFrag extends LazyFragment {
    private static final String TAG = "AdWallFrag";

    private RelativeLayout failedView;              //加载失败页面提示
    private RelativeLayout loadingView;             //加载页面提示
    private LinearLayout homeListsLayout;           //首页列表页面

    private LinearLayout channelLayout;             //pagerTab页
    private MagicIndicator magicIndicator;          //MagicIndicator，翻页Tab
    private ViewPager viewPager;

    /**
     * Navigation items from ServerConfig, set in onCreateView; their order sets the page and tab
     * order.
     */
    private ArrayList<ServerConfig.NaviItem> channels;
    /**
     * One HtmlFragment per channel, in channel order; rebuilt by loadFragments and read by both
     * adapters.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Supplies the tab strip: one colored title per page and a line indicator under the selected
     * one.
     */
    private net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter navigatorAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Tab count follows the page list, so an empty list gives no tabs.
            return (fragments == null || fragments.size() <= 0 ) ? 0 : fragments.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView configNavigator = null;
            if (fragments != null && channels != null && fragments.size() > 0) {
                configNavigator = new ColorTransitionPagerTitleView(context);
                configNavigator.setNormalColor(
                        ColorUtils.getColor(R.color.text_black));
                configNavigator.setSelectedColor(
                        ColorUtils.getColor(R.color.text_green));
                // channels.get(index) stays in range because loadFragments adds exactly one
                // fragment per channel, and index is below fragments.size().
                configNavigator.setText(channels.get(index).name);
                // index is captured as final, so each title moves the pager to its own page.
                configNavigator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
            }
            return configNavigator;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
            indicator.setMode(1);
            indicator.setColors(ColorUtils.getColor(R.color.text_green));
            return indicator;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wall_ad_view, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.ad_vPager);
        // Keeps up to five pages on each side of the current one attached, so their views are not
        // rebuilt when the user swipes back.
        viewPager.setOffscreenPageLimit(5);
        // The child fragment manager ties the page fragments' lifecycle to this fragment rather
        // than to the activity.
        viewPager.setAdapter(new WallPagerAdapter(getChildFragmentManager()));

        failedView = (RelativeLayout) rootView.findViewById(R.id.ad_failed_view);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.ad_loading_view);
        homeListsLayout = (LinearLayout) rootView.findViewById(R.id.ad_home_lists);

        channelLayout = (LinearLayout) rootView.findViewById(R.id.channel_layout);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);

        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getActivity());
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.white));

        // Forwards the pager's scroll and selection events to the indicator, so the tab colors and
        // line follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Loaded only after both adapters are attached; loadFragments below iterates this list.
        channels = ServerConfig.getInstance().getNaviItems();
        Logger.i(TAG, "navi list size:" + channels.size());

        showHomeView();
        loadFragments();
        // Notified after loadFragments so the tab strip recounts from the filled list; for
        // example, three channels give three titles.
        navigatorAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void loadData() {
    }

    private void loadFragments() {
        // Cleared first so a repeated call replaces the pages instead of appending a second set.
        fragments.clear();
        for (ServerConfig.NaviItem channel : channels) {
            HtmlFragment fragment = new HtmlFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", channel.url);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // A single channel needs no tabs, so the strip and its container are hidden; with zero
        // channels the strip stays visible but shows no titles.
        if (channels.size() == 1) {
            // 只有一项，不显示
            magicIndicator.setVisibility(View.GONE);
            channelLayout.setVisibility(View.GONE);
        }
        // Makes the pager re-read getCount and its pages after the list changed.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    /**
     * Each show method selects one of the failed, loading and list states; INVISIBLE keeps the
     * hidden views' layout space.
     */
    private void showFailedView() {
        failedView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        homeListsLayout.setVisibility(View.INVISIBLE);
    }

    private void showHomeView() {
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        homeListsLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        homeListsLayout.setVisibility(View.INVISIBLE);
    }

    private class WallPagerAdapter extends FragmentPagerAdapter {
        public WallPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragments != null && fragments.size() > 0) {
                // getCount equals fragments.size(), so position is already in range and the modulo
                // leaves it unchanged; for example, position 2 of 3 gives 2.
                fragment = fragments.get(position % fragments.size());
            } else {
                Logger.e(TAG, "return null fragment 2");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return (fragments == null || fragments.size() <= 0)  ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same index as the pages, matching the order in which loadFragments
            // built them.
            return (channels == null || channels.size() <= 0) ?
                    "" : channels.get(position).name;
        }
    }
}
