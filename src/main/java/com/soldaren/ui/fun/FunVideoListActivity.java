/*
 * Shows three VideoHomeFragment pages in a ViewPager tied to a TabLayout, one page per video type,
 * and opens on the page that matches the type passed in the launch intent. The fragments list,
 * tabTitles and the type-to-page mapping in onCreate all use the same order, types 3, 2 and 101,
 * so they must change together. The screen opens and closes with no transition animation.
 */
package com.soldaren.ui.fun;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bytedance.applog.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电、来电炫铃、动态壁纸列表界面
 */
public class FunVideoListActivity extends SwipeBackActivity {

    public static final String EXTRA_VIDEO_LIST_ID = "video_list_id";
    public static final int TYPE_LIVE_WALLPAPER = 2;
    public static final int TYPE_CALL_VIDEO = 3;
    public static final int TYPE_CHARGING_VIDEO = 101;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds a type id, not a page index; onCreate maps it to a page.
     */
    private int initialTab = TYPE_CALL_VIDEO;
    private String[] tabTitles = new String[]{"来电视频","动态壁纸", "充电视频"};
    private List<Fragment> fragments;

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Serves pages from the prebuilt fragments list, so getItem returns those same instances, and
     * each title comes from tabTitles at the same index.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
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
            return tabTitles[position];
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>(3);
        // Page 0 is type 3, page 1 is type 2 and page 2 is type 101, matching TYPE_CALL_VIDEO,
        // TYPE_LIVE_WALLPAPER and TYPE_CHARGING_VIDEO.
        fragments.add(VideoHomeFragment.newInstance("fun", 3));
        fragments.add(VideoHomeFragment.newInstance("fun", 2));
        fragments.add(VideoHomeFragment.newInstance("fun", 101));
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0, 0);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
            this.getWindow().getDecorView().setSystemUiVisibility(8192);
        }


        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 3, the first page.
            initialTab = intent.getIntExtra(EXTRA_VIDEO_LIST_ID, 3);
        }

        setContentView(com.soldaren.ringtone.R.layout.activity_fun_video_list);
        tabLayout = (TabLayout) findViewById(com.soldaren.ringtone.R.id.tabView);
        viewPager = (ViewPager) findViewById(com.soldaren.ringtone.R.id.viewPager);

        // The back view id comes from another library's R class, so the inflated layout must
        // contain a view with that id.
        View backButton = this.findViewById(com.aliyun.svideo.editor.R.id.back);
        backButton.setOnClickListener(v -> onBackClicked(v));

        initFragments();
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Type 2 maps to page 1 and type 101 to page 2; any other value, including 3 or an unknown
        // type, maps to page 0. For example, an extra of 101 opens the third tab.
        if (initialTab == 2) {
            viewPager.setCurrentItem(1);
        } else if (initialTab == 101) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }
}
