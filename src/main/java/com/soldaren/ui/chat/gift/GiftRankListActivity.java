/*
 * Hosts two swipeable pages of gift rankings for one chat room, chosen by the room id passed in
 * the launching intent. onCreate styles the status bar, stops when the id is missing, builds the
 * two fragments, then wires a MagicIndicator tab strip to a ViewPager. Once wired, swiping moves
 * the indicator and tapping a title switches page. The fragment order in the list, the title order
 * in titles and the indicator count of 2 must all line up, since each is looked up by the same
 * page index.
 */
package com.soldaren.ui.chat.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ScaleTitleView;
import com.soldaren.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class GiftRankListActivity extends SwipeBackActivity {
    /**
     * Intent extra key; callers must put a non-empty room id here or the activity closes at once.
     */
    public static final String EXTRA_ROOM_ID = "room_id";
    private List<Fragment> fragments;
    /**
     * Tab labels indexed by page position: index 0 labels the room-type fragment and index 1 the
     * total-type fragment, matching the order initFragments adds them.
     */
    private String[] titles = new String[]{"房间榜", "总榜"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
        // Dark status-bar icons over the white bar need API 23, and are skipped on devices that
        // ActivityUtils reports as not supporting them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityUtils.isLightStatusBarUnsupported(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        String roomId = null;
        if (intent != null) {
            roomId = intent.getStringExtra(EXTRA_ROOM_ID);
        }
        // An empty or absent id finishes before setContentView, so no view lookups or fragment
        // creation run for that launch; the return is needed because finish does not stop
        // onCreate.
        if (StringUtils.isEmpty(roomId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gift_rank_list);
        DuoAppBar appBar = (DuoAppBar) findViewById(R.id.appBar);
        appBar.setOnBackClickListener(this::finish);
        // Must run before the navigator is attached, because getTitleView reads fragments.
        initFragments(roomId);
        MagicIndicator indicatorView = (MagicIndicator) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Fixed at two to match titles and the two fragments; getTitleView indexes titles
                // by this range.
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ColorUtils.getColor(R.color.text_green));
                indicator.setRoundRadius(ActivityUtils.dip2px(1.0F));
                indicator.setLineHeight(ActivityUtils.dip2px(2.0F));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // Returns null only for an empty list, which cannot happen here since
                // initFragments has already added two fragments.
                if (fragments.size() > 0) {
                    ScaleTitleView colorTransitionPagerTitleView = new ScaleTitleView(context);
                    colorTransitionPagerTitleView.setTextSize(16);
                    colorTransitionPagerTitleView.setMinScale(1f);
                    colorTransitionPagerTitleView.setNormalColor(ColorUtils.getColor(R.color.home_tab_text_color));
                    colorTransitionPagerTitleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
                    colorTransitionPagerTitleView.setText(titles[index]);
                    // Passing false jumps straight to the page without the scroll animation.
                    colorTransitionPagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(index, false));
                    return colorTransitionPagerTitleView;
                }
                return null;
            }
        });
        // Adjust mode spreads the two titles across the strip's full width instead of letting it
        // scroll.
        navigator.setAdjustMode(true);
        indicatorView.setNavigator(navigator);
        indicatorView.setBackgroundColor(ColorUtils.getColor(R.color.white));

        // Binding feeds the pager's scroll and selection events to the indicator, so the line and
        // title colors follow swipes.
        ViewPagerHelper.bind(indicatorView, viewPager);
        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
    }

    private void initFragments(String roomId) {
        fragments = new ArrayList<>(2);
        fragments.add(GiftRankListFragment.newInstance(GiftRankListFragment.TYPE_ROOM, roomId));
        fragments.add(GiftRankListFragment.newInstance(GiftRankListFragment.TYPE_TOTAL, roomId));
    }

    /**
     * Serves the prebuilt fragments by position rather than creating new ones, so getItem(0) is
     * the room list and getItem(1) the total list; page titles come from the same index in titles.
     */
    private class RankPagerAdapter extends FragmentStatePagerAdapter {
        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
