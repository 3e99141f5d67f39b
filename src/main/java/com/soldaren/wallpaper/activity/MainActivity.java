/*
 * Hosts a five-tab wallpaper screen with a tab strip bound to a view pager whose adapter builds
 * one fragment per tab. onCreate wires up the views, registers this activity in ActivityRegistry,
 * starts StatusHelper and shows or hides an install banner depending on whether a package is
 * present. onDestroy undoes that setup and clears the shared singletons, so they must not be used
 * once this activity is gone. The back key closes the activity with a slide transition.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.ActivityRegistry;
import com.soldaren.wallpaper.utils.AppConfig;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.PagerSlidingTabStrip;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.StatusHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements the page change callbacks only so it can be passed to the tab strip; all three
 * handlers are empty.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * 分页适配器
     */
    private MainPagerAdapter pagerAdapter = null;

    /**
     * Tab选项
     */
    private PagerSlidingTabStrip tabStrip = null;

    /**
     * 分页控件
     */
    private FixViewPager viewPager = null;

    /**
     * 返回键
     */
    private ImageButton backButton = null;

    /**
     *	 退出广告
     */
    private View.OnClickListener exitClickListener = new ExitAdClickListener(this);
    /**
     * Shared by the install button; the banner view below gets its own separate
     * InstallClickListener instance.
     */
    private View.OnClickListener installClickListener = new InstallClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // The adapter's titles array calls getString while the adapter is being built, so it must
        // be created after super.onCreate has set up the context.
        pagerAdapter = new MainPagerAdapter(fm);
        setContentView(ResourceUtils.getResId(getPackageName(), "layout","wallpaperdd_main_activity"));
        // Every view and layout id is fetched from ResourceUtils by package name, resource type
        // and resource name.
        tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtils.getResId(getPackageName(), "id","main_tab"));
        // Stretches the tabs so the five titles share the strip's width.
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(this);
        // The adapter is attached before the strip is bound, so the pager already has its five
        // pages when setViewPager reads it.
        viewPager = (FixViewPager)findViewById(ResourceUtils.getResId(getPackageName(), "id","main_viewpager"));
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // The registry holds this activity until onDestroy sets it back to null.
        ActivityRegistry.getInstance().setActivity(this);
        backButton = (ImageButton)findViewById(ResourceUtils.getResId(getPackageName(), "id","back_to_ring_button"));
        backButton.setOnClickListener(new BackButtonClickListener(this));

        // 启动状态更新
        StatusHelper.getInstance(this).start();

        // 注册广告事件
        ((Button)findViewById(ResourceUtils.getResId(getPackageName(), "id", "wallpaperduoduo_btn_install"))).setOnClickListener(installClickListener);
        ((ImageButton)findViewById(ResourceUtils.getResId(getPackageName(), "id","wallpaperdd_exit_ad"))).setOnClickListener(exitClickListener);


        // 判断是否显示ddwallpaper的广告，已安装则不显示
        ViewGroup ddwallpaper = (ViewGroup)findViewById(ResourceUtils.getResId(getPackageName(), "id", "wallpaperdd_wallpaperduoduo_ad_view"));
        // The whole banner area is clickable, not just the install button inside it.
        ddwallpaper.setOnClickListener(new InstallClickListener(this));
        // INVISIBLE, unlike GONE, keeps the banner's space in the layout when the package is
        // installed.
        boolean isDDWallpaperInstalled = ResourceUtils.isAppInstalled("com.soldaren.wallpaper");
        if(!isDDWallpaperInstalled) {
            ddwallpaper.setVisibility(View.VISIBLE);
        }
        else {
            ddwallpaper.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the registry is cleared, the user list and image cache are
        // released, the config singleton is dropped and status updates stop.
        super.onDestroy();

        // 释放
        ActivityRegistry.getInstance().setActivity(null);
        UserListManager.getInstance().release();
        ImageCacheManager.getInstance().clear();
        // Anything that reads AppConfig.instance after this point sees null.
        AppConfig.instance = null;

        // 停止状态更新
        StatusHelper.getInstance(this).stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls come in pairs: onResume here and onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default back handling never runs; all
        // other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            // 设置activity转场动画
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The pager events are not handled here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * Five pages, one per title; getCount returns titles.length, which is 5.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{getString(ResourceUtils.getResId(
                getPackageName(), "string", "wallpaper_tab1_title")),
                getString(ResourceUtils.getResId(getPackageName(),
                        "string", "wallpaper_tab2_title")),
                getString(ResourceUtils.getResId(getPackageName(),
                        "string", "wallpaper_tab3_title")),
                getString(ResourceUtils.getResId(getPackageName(),
                        "string", "wallpaper_tab4_title")),
                getString(ResourceUtils.getResId(getPackageName(),
                        "string", "wallpaper_tab5_title"))
        };

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Logged on each call; the fragment manager calls getItem only for pages that have no
            // fragment yet.
            Logger.log("TabAdapter", "getItem " + position);

            Bundle args = new Bundle();

            // Both list tabs share one fragment class and differ only by list_id: position 0 gets
            // list_id 1, position 1 gets list_id 0.
            if (position == 0) {
                args.putInt("list_id", 1);
            } else if (position == 1) {
                args.putInt("list_id", 0);
            }

            // Positions 0 to 4 each map to a fragment (2 category, 3 search, 4 user list),
            // matching the five titles; any other position returns null.
            if (position == 0 || position == 1) {
                fragment = Fragment.instantiate(MainActivity.this, WallpaperListFragment.class.getName(), args);
            } else if (position == 2) {
                fragment = Fragment.instantiate(MainActivity.this, CategoryFragment.class.getName());
            }else if(position == 4){
                fragment = Fragment.instantiate(MainActivity.this, UserListFragment.class.getName());
            } else if(position == 3) {
                Logger.log(TAG, "SearchFragment instantiate.");
                fragment = Fragment.instantiate(MainActivity.this, SearchFragment.class.getName());
            }

            return fragment;
        }

        // Tab标题
        @Override
        public CharSequence getPageTitle(int position) {
            // Valid only for positions 0 to 4; anything larger throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
