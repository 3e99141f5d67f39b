package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.wallpaper.utils.ResourceUtils;

/**
 * HomepageFragment's pages: the wallpaper sub-app's five tabs, as MainActivity's pager shows them
 * (two wallpaper lists, categories, search, my wallpapers).
 */
class HomepagePagerAdapter extends FragmentPagerAdapter {
    private final Fragment host;
    private final String[] titles;

    HomepagePagerAdapter(Fragment host, FragmentManager fm) {
        super(fm);
        this.host = host;
        titles = new String[5];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = host.getString(ResourceUtils.getResIdByName("R.string.wallpaper_tab" + (i + 1) + "_title"));
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0 || position == 1) {
            // Tab 0 loads list id 1 and tab 1 list id 0, as in MainActivity.
            Bundle args = new Bundle();
            args.putInt("list_id", position == 0 ? 1 : 0);
            return Fragment.instantiate(host.getActivity(), WallpaperListFragment.class.getName(), args);
        } else if (position == 2) {
            return Fragment.instantiate(host.getActivity(), CategoryFragment.class.getName());
        } else if (position == 3) {
            return Fragment.instantiate(host.getActivity(), SearchFragment.class.getName());
        }
        return Fragment.instantiate(host.getActivity(), UserListFragment.class.getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
