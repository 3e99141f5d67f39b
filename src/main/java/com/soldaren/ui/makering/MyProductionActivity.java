/*
 * Shows the user's own creations in two swipeable tabs, made ringtones and made videos, each a
 * fragment in a ViewPager linked to a TabLayout. onCreate colours the status bar white and turns
 * on dark status icons on Android M and later outside dark mode. It then builds the fragment list
 * before the views, because the pager adapter reads that list.
 */
package com.soldaren.ui.makering;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aliyun.svideo.editor.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ui.makevideo.MakeVideoFragment;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class MyProductionActivity extends SwipeBackActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    /**
     * Titles are matched to fragments by index, so both must keep the same length and order.
     */
    private String titles[] = new String[]{"制作的铃声", "制作的视频"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏
        StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; it darkens the status bar icons so they
        // stay readable on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 选择性使用主流版本的新功能
            if (!DeviceUtils.isDarkMode(this)) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(com.soldaren.ringtone.R.layout.activity_my_production);
        initFragments();
        initViews();
    }


    private void initFragments() {
        fragments = new ArrayList<>(2);
        fragments.add(new MakeRingFragment());
        fragments.add(new MakeVideoFragment());
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        tabLayout = findViewById(com.soldaren.ringtone.R.id.tabView);
        viewPager = findViewById(com.soldaren.ringtone.R.id.viewPager);
        // The tabs fill in once the adapter is set below, because the TabLayout follows the
        // pager's adapter changes.
        tabLayout.setupWithViewPager(viewPager);
        ProductionPagerAdapter adapter = new ProductionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Hands out the fragments built in initFragments instead of creating new ones in getItem; the
     * count follows that list.
     */
    private class ProductionPagerAdapter extends FragmentStatePagerAdapter {
        public ProductionPagerAdapter(FragmentManager fm) {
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
            return titles[position];
        }
    }
}
