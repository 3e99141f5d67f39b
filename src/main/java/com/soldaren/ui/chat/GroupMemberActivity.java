/*
 * Hosts two tabs for a group, its members and the user's friends, in a ViewPager linked to a
 * TabLayout. onCreate needs a "groupInfo" serializable extra and finishes at once without it.
 * Otherwise it builds the fragment list and then the pager, whose adapter reads that list and the
 * parallel tabTitles array by position.
 */
package com.soldaren.ui.chat;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.ActivityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends SwipeBackActivity {

    /**
     * Titles are matched to fragments by index, so this array must stay in step with the order in
     * initFragments.
     */
    private final String[] tabTitles = { "成员", "好友" };

    /**
     * Filled in initFragments before the adapter is created; the adapter reads it live.
     */
    private List<Fragment> fragments;

    private class GroupPagerAdapter extends FragmentStatePagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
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

    private void initFragments(Serializable group) {
        fragments = new ArrayList<>(2);

        Fragment f;

        // 成员
        f = new GroupMemberFragment();
        Bundle b = new Bundle();
        // Passes the group on under the same key the activity received it with.
        b.putSerializable("groupInfo", group);
        f.setArguments(b);
        fragments.add(f);

        // 好友
        f = new FriendListFragment();
        // Added without arguments, so FriendListFragment keeps showInfo true. Its row taps open
        // the user info dialog and its message icon opens chat.
        fragments.add(f);
    }

    private void setupTabs() {
        this.findViewById(R.id.backButton).setOnClickListener(this::onBackClick);

        TabLayout tabLayout = this.findViewById(R.id.tabLayout);

        ViewPager viewPager = this.findViewById(R.id.viewPager);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new GroupPagerAdapter(this.getSupportFragmentManager()));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);

        // On API 23 and up in light mode, this asks for dark status bar icons so they stay visible
        // on the white bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !ActivityUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Serializable group = getIntent().getSerializableExtra("groupInfo");
        // Without the group there is nothing to show, so the activity closes before any layout is
        // set.
        if(group == null) {
            finish();
            return;
        }

        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_group_member);

        initFragments(group);
        setupTabs();
    }
}
