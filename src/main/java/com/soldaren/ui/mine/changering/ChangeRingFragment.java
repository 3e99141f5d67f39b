/*
 * Builds a two-tab pager of ringtone lists whose content is chosen by the integer "type" argument.
 * onCreateView fills tabTitles and ringLists, then wraps each list in a DDListFragment stored in
 * fragmentList. RingPagerAdapter and indicatorAdapter both read those shared fields to render the
 * pages and the tab titles. PlayerService auto-switching is turned off while the view exists and
 * turned back on in onDestroyView, which also stops any ringtone still playing.
 */
package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.DataList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.PlayerManager;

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

public class ChangeRingFragment extends Fragment {
    private static final String TAG = "ChangeRingFragment";
    private ViewPager viewPager;
    /**
     * Slot 0 is always overwritten in onCreateView; slot 1 keeps this fixed title except for type
     * 3, which replaces it.
     */
    private String[] tabTitles = new String[]{"", "系统自带"};
    /**
     * Index 0 backs the first tab and index 1 the second; each entry is handed to the matching
     * DDListFragment through setPlayList.
     */
    private DataList[] ringLists = new DataList[2];
    /**
     * onCreateView fills this with two fragments, first tab then second. The pager adapter serves
     * pages from it, while the indicator only checks that it is non-empty.
     */
    private List<DDListFragment> fragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View mFragView = inflater.inflate(R.layout.fragment_change_ring, container, false);
        // Paired with setNoAutoSwitch(false) in onDestroyView, so the flag is set only while this
        // view exists.
        PlayerService.setNoAutoSwitch(true);

        viewPager = (ViewPager) mFragView.findViewById(R.id.vPager);
        // A limit of 2 covers both pages, so neither list fragment is torn down while the other
        // tab is showing.
        viewPager.setOffscreenPageLimit(2);
        RingPagerAdapter adapter = new RingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        MagicIndicator magicIndicator = (MagicIndicator) mFragView.findViewById(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(getContext());
        // indicatorAdapter is a field initializer, so it already exists here even though it is
        // declared further down.
        navigator.setAdapter(indicatorAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        magicIndicator.setBackgroundColor(ColorUtils.getColor(R.color.white));
        // Binding makes the tab highlight follow page swipes; tab clicks work the other way,
        // through the listener set in getTitleView.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // getInt is called directly on the arguments, so the fragment must be created with a
        // Bundle; a missing key falls back to 0.
        int ringType = getArguments().getInt("type", 0);
        Logger.debug(TAG, "change type:" + ringType);
        // Each of types 0 to 3 sets the first tab title and both lists; only type 3 also replaces
        // the second title.
        switch(ringType){
            case 0 :
                tabTitles[0] = getResources().getString(R.string.hot_ringtone);
                ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "1", false, "");
                ringLists[1] = new DataList(ListType.LIST_TYPE.sys_ringtone);
                break;

            case 1 :
                tabTitles[0] = getResources().getString(R.string.hot_notification);
                ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "5", false, "");
                ringLists[1] = new DataList(ListType.LIST_TYPE.sys_notify);
                break;

            case 2 :
                tabTitles[0] = getResources().getString(R.string.hot_alarm);
                ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_search, "闹钟", "input");
                ringLists[1] = new DataList(ListType.LIST_TYPE.sys_alarm);
                break;

            case 3 :
                tabTitles[0] = getResources().getString(R.string.hot_coloring);
                tabTitles[1] = getResources().getString(R.string.manage_coloring);
                // Type 3 takes the list pair from the first carrier check that passes, so a device
                // matching more than one check uses the earliest branch.
                if (CarrierUtils.isCmcc()) {
                    ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "20", false, "");
                    ringLists[1] = new DataList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
                } else if (CarrierUtils.isCtcc()) {
                    ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "21", false, "");
                    ringLists[1] = new DataList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
                } else if (CarrierUtils.isCucc()) {
                    ringLists[0] = new DataList(ListType.LIST_TYPE.list_ring_normal, "26", false, "");
                    ringLists[1] = new DataList(ListType.LIST_TYPE.list_ring_cucc, "", false, "");
                }

                break;
        }

        // The first page always uses the ring list adapter, whatever the type, and is the only
        // page without the lazy-load flag.
        DDListFragment fragment = new DDListFragment();
        Bundle firstArgument = new Bundle();
        firstArgument.putString("adapter_type", "ring_list_adapter");
        fragment.setArguments(firstArgument);
        fragment.setPlayList(ringLists[0]);
        fragmentList.add(fragment);

        // Only type 3 shows the second list with the cailing adapter; every other type uses the
        // system ring adapter. Both second-page variants enable lazy loading.
        if (ringType == 3) {
            fragment = new DDListFragment();
            Bundle argument = new Bundle();
            argument.putString("adapter_type", "cailing_list_adapter");
            argument.putBoolean("support_lazy_load", true);
            fragment.setArguments(argument);
            fragment.setPlayList(ringLists[1]);
            fragmentList.add(fragment);
        } else {
            fragment = new DDListFragment();
            Bundle argument = new Bundle();
            argument.putString("adapter_type", "system_ring_list_adapter");
            argument.putBoolean("support_lazy_load", true);
            fragment.setArguments(argument);
            fragment.setPlayList(ringLists[1]);
            fragmentList.add(fragment);
        }
        // The fragments are added after setAdapter, so both adapters are notified here to pick up
        // the new page count and titles.
        viewPager.setCurrentItem(0);
        viewPager.getAdapter().notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();
        return mFragView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView");
        PlayerService.setNoAutoSwitch(false);
        // 切换铃声的时候停止播放当前铃声
        PlayerService ps = PlayerManager.getInstance().getPlayerService();
        if (ps != null && ps.isPlaying()) {
            ps.stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * Serves pages straight from fragmentList, so its count and items follow whatever onCreateView
     * added.
     */
    private class RingPagerAdapter extends FragmentPagerAdapter {
        public RingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList != null && fragmentList.size() > 0) {
                // The modulo keeps the index inside the list; with two fragments, position 1 gives
                // 1 % 2 = 1, the second page.
                return fragmentList.get(position % fragmentList.size());
            } else {
                Logger.error(TAG, "return null fragment 2");
                return null;
            }
        }

        @Override
        public int getCount() {
            if (fragmentList != null && fragmentList.size() > 0) {
                return fragmentList.size();
            } else {
                return 0;
            }
        }
    }

    private CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Fixed at two titles, which matches the two fragments that onCreateView adds.
            return 2;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Stays null while fragmentList is empty, so no title view is built before
            // onCreateView has filled the list.
            SimplePagerTitleView simplePagerTitleView = null;
            if (fragmentList != null && fragmentList.size() > 0) {
                simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ColorUtils.getColor(R.color.text_black));
                simplePagerTitleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so the listener can capture it; clicking a title moves
                        // the pager to that page.
                        viewPager.setCurrentItem(index);
                    }
                });
            }
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // Wrap-content mode sizes the underline to the width of the title text rather than the
            // full tab.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setColors(ColorUtils.getColor(R.color.text_green));
            return indicator;
        }
    };
	}
