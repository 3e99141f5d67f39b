/*
 * Hosts the news tabs: a ViewPager of per-category NewsFragment pages linked to a TabLayout, with
 * tab text and status bar colours taken from AppConfig. loadData asks for phone-state and location
 * permissions when phone state is not granted, then builds the pager from the shared category
 * list, which the inner adapter reads. A download-complete receiver is registered with the host
 * activity from getLayoutId and unregistered in onDestroyView. Analytics page start and end are
 * reported from onResume and onPause, which setUserVisibleHint also calls. The shared feed-page
 * registry is emptied in onDestroy.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.melnodex.duonewslib.AppConfig;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.Category;
import com.melnodex.duonewslib.receiver.DownloadCompleteReceiver;
import com.melnodex.duonewslib.ui.activity.SearchActivity;
import com.umeng.umzid.pro.NewsFeedPages;
import com.umeng.umzid.pro.NewsDeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.NewsCategories;

import java.util.List;

public class DuoNewsFragment extends BaseFragment {

    /**
     * Request code for the permission prompt in loadData; onRequestPermissionsResult acts only on
     * results that carry this code.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x01;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Read by the inner pager adapter and by the page-selection listener; it stays null until
     * setupPager runs, which is why onPageSelected checks it for null.
     */
    private List<Category> categories;

    private DownloadCompleteReceiver downloadCompleteReceiver;

    /**
     * Categories must be assigned before the adapter is set, because the adapter reads this field
     * for its count, items and titles.
     */
    private void setupPager() {
        categories = NewsCategories.getInstance().getCategories();
        viewPager.setAdapter(new DuoNewsPagerAdapter(getChildFragmentManager()));
    }

    /**
     * Registers with the host activity so the receiver can be removed from that same activity in
     * onDestroyView; with no activity nothing is registered and the field stays null.
     */
    private void registerDownloadReceiver() {
        if (activity != null) {
            downloadCompleteReceiver = new DownloadCompleteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            activity.registerReceiver(downloadCompleteReceiver, intentFilter);
        }
    }

    /**
     * Passing 0 for both animations opens the search screen with no transition; the override is
     * skipped when the fragment has no activity.
     */
    private void openSearch() {
        startActivity(new Intent(getContext(), SearchActivity.class));
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void loadData() {
        Context context = getContext();
        if (context != null) {
            // Only READ_PHONE_STATE is checked, but when it is missing the two location
            // permissions are requested with it; the pager is set up straight away either way,
            // without waiting for the answer.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
            }
        }
        setupPager();
    }

    @Override
    protected int getLayoutId() {
        //注册广播接收器，在视图销毁时取消注册
        registerDownloadReceiver();
        return R.layout.fragment_duo_news;
    }

    /**
     * Refreshes the pages held by the shared NewsFeedPages registry, which NewsFragment pages join
     * in onCreateView and leave in onDestroyView, but only while this fragment is visible and
     * prepared.
     */
    public void refreshAdIfVisible() {
        if (isVisible && isPrepared) {
            NewsFeedPages.getInstance().refreshAll();
        }
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.duo_news_view_pager);
        tabLayout = (TabLayout) findView(R.id.duo_news_tab);

        Activity activity = getActivity();
        // Setting the status bar colour needs API 21; the colour resource id comes from AppConfig
        // and is resolved here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(activity.getResources().getColor(AppConfig.getInstance().getStatusBarColor()));
        }
        if (activity != null) {
            tabLayout.setTabTextColors(activity.getResources().getColor(AppConfig.getInstance().getTabTextNormalColor()),
                    activity.getResources().getColor(AppConfig.getInstance().getTabTextSelectedColor()));
        }

        // Keeps up to five pages on each side of the current one alive, so nearby category feeds
        // are not rebuilt when the user swipes back to them.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (categories == null) return;
                // The position is checked against the list so an out-of-range index never reaches
                // get; the selected category's key is sent as the analytics event label.
                if (position >= 0 && position < categories.size()) {
                    Category category = categories.get(position);
                    if (category != null) {
                        MobclickAgent.onEvent(getContext(), "click_tou_tiao_category", category.getCategory());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared page registry when this host is destroyed, so refreshAll can no
        // longer reach pages that belonged to it.
        NewsFeedPages.getInstance().clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消广播注册
        if (activity != null) {
            // Removes the receiver added in getLayoutId; this depends on it having been registered
            // with this same activity.
            activity.unregisterReceiver(downloadCompleteReceiver);
        }
    }

    /**
     * True while a page start has been reported without a matching end, so onPause sends onPageEnd
     * at most once for each onPageStart.
     */
    private boolean userVisible;

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            userVisible = false;
            MobclickAgent.onPageEnd("DuoNewsFragment");
            Logger.debug("visible", DuoNewsFragment.class.getSimpleName() + " invisible");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is READ_PHONE_STATE because it comes first
        // in the requested array; on grant the shared device info is reloaded.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            NewsDeviceInfo.getInstance().reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            userVisible = true;
            MobclickAgent.onPageStart("DuoNewsFragment");
            Logger.debug("visible", DuoNewsFragment.class.getSimpleName() + " visible");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls the lifecycle methods directly so analytics follow tab visibility as well as
        // resume and pause: becoming visible while resumed reports a start, and anything else
        // reports an end if one is pending.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Creates one NewsFragment per category and keeps only the saved state of pages that leave the
     * offscreen window. Each page gets the category key and display name as arguments, which
     * NewsFragment reads back in getLayoutId; the tab titles use the same names.
     */
    private class DuoNewsPagerAdapter extends FragmentStatePagerAdapter {

        DuoNewsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putString("category", categories.get(position).getCategory());
            args.putString("name", categories.get(position).getName());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }
}
