/*
 * Hosts a tabbed video screen whose tabs come from a "listVideoTabs" request and feed a ViewPager
 * and a MagicIndicator tab bar bound together. loadData starts loadTabs, which shows a spinner,
 * parses the reply and either builds the tabs through onTabsLoaded and populateTabs or shows a
 * lazily inflated fail view whose tap retries. populateTabs keeps the tabs list and fragments list
 * index-aligned, which both the pager adapter and the tab adapter rely on. Visibility callbacks
 * pair analytics page start and end events, and the upload button pauses playback before opening
 * MakeRingActivity.
 */
package com.soldaren.ui.video;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.bean.VideoTabBean;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.ScaleTitleView;
import com.umeng.analytics.MobclickAgent;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多多视频主页。
 */
public class DuoVideoFragment extends BaseFragment {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private boolean pageVisible;
    private boolean loading;
    private View loadingView;
    private View failView;

    /**
     * Parallel to fragments: index i of each list describes the same page.
     */
    private ArrayList<VideoTabBean> tabs = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_duo_video;
    }

    /**
     * Rebuilds both lists from scratch on every load, so repeat calls replace rather than append.
     */
    private void populateTabs(List<VideoTabBean> tabBeans) {
        tabs.clear();
        for (VideoTabBean bean : tabBeans) {
            // Server tabs of any other type are dropped before local tabs are added.
            if (bean.getType() == 0) {
                tabs.add(bean);
            }
        }
        fragments.clear();
        // 本地追加的标签：-1 关注，-2 / -3 管理
        if (isLoggedIn()) {
            // The follow tab is inserted at index 0, shifting every server tab one place right.
            tabs.add(0, new VideoTabBean("关注", 0, -1));
        }
        if (isAdminUser()) {
            tabs.add(new VideoTabBean("管理", 0, -2));
            tabs.add(new VideoTabBean("管理", 0, -3));
        }
        // A tab is given a fragment only when its type is 0, and the kind of fragment is chosen by
        // id: -1 follow, -2 admin, -3 admin_hot_new, anything else a common list for that tab id.
        for (VideoTabBean tab : tabs) {
            if (tab.getType() == 0) {
                if (tab.getId() == -1) {
                    BaseFragment fragment = VideoHomeFragment.newInstanceOfType("follow");
                    fragment.setHiddenByUser(true);
                    fragments.add(fragment);
                } else if (tab.getId() == -2) {
                    fragments.add(VideoHomeFragment.newInstanceOfType("admin"));
                } else if (tab.getId() == -3) {
                    fragments.add(VideoHomeFragment.newInstanceOfType("admin_hot_new"));
                } else {
                    fragments.add(VideoHomeFragment.newInstance("common", tab.getId()));
                }
            }
        }
        // Both adapters must be notified only after both lists are rebuilt, since each reads both
        // lists.
        refreshPager();
        // When logged in the follow tab sits at 0, so index 1 opens the first server tab; for
        // example follow plus server tabs A, B, C selects A.
        int selectIndex = isLoggedIn() ? 1 : 0;
        // The indicator is told directly as well as through the pager, so the title highlight
        // matches even when the pager's position does not change.
        magicIndicator.onPageSelected(selectIndex);
        viewPager.setCurrentItem(selectIndex, false);
    }

    private boolean isAdminUser() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        return userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
    }

    private boolean isLoggedIn() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        return userInfo != null && userInfo.isLogin();
    }

    @Override
    protected void initViews() {
        Logger.debug(tag, "initViews");
        loadingView = findView(R.id.list_loading_view);
        magicIndicator = (MagicIndicator) findView(R.id.duo_video_tab);
        viewPager = (ViewPager) findView(R.id.duo_video_view_pager);
        View upload = findView(R.id.duo_video_upload);
        upload.setOnClickListener(v -> onUploadClick(v));
        // The adapter is set while the lists are still empty; it reports zero pages until
        // populateTabs fills them.
        viewPager.setAdapter(new DuoVideoPagerAdapter(getChildFragmentManager()));
        // 最多缓存3页。
        viewPager.setOffscreenPageLimit(3);
        CommonNavigator tabNavigator = new CommonNavigator(getContext());
        tabNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(tabNavigator);
        magicIndicator.setBackgroundColor(ColorUtils.getColor(com.bytedance.applog.R.color.white));
        // Links pager scroll and selection to the tab bar so swiping moves the highlight.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void onUploadClick(View view) {
        openMakeRing();
    }

    private void onRetryClick(View view) {
        // The fail view is hidden before loadTabs shows the spinner again.
        failView.setVisibility(View.GONE);
        loadTabs();
    }

    private void loadTabs() {
        // Guards against a second request while one is in flight; the flag is cleared only in
        // onTabsLoaded or showFailView.
        if (loading) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        HttpUtils.request("listVideoTabs", "", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(tag, "listVideoTabs success: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing resCode reads as -1 and is treated as a failure.
                    int resCode = object.optInt("resCode", -1);
                    if (resCode == 0) {
                        List<VideoTabBean> tabs = UserDataParser.parseVideoTabs(object.optJSONArray("tabs"));
                        // A null parse result falls through to the fail view, like a bad code or a
                        // JSONException.
                        if (tabs != null) {
                            DuoVideoFragment.this.onTabsLoaded(tabs);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DuoVideoFragment.this.showFailView();
            }

            @Override
            public void onFailure(String responseCode, String msg) {
                DuoVideoFragment.this.showFailView();
            }
        });
    }

    private void refreshPager() {
        // Skips work when called before initViews has created the pager.
        if (viewPager != null && tabAdapter != null) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            tabAdapter.notifyDataSetChanged();
        }
    }

    private CommonNavigatorAdapter tabAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            // Reports no tabs until both lists are filled, so the bar stays empty before the first
            // successful load.
            if (tabs.isEmpty() || fragments.size() <= 0) {
                return 0;
            } else {
                return tabs.size();
            }
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Returns null under the same empty condition getCount uses, when no titles should be
            // requested.
            if (tabs.isEmpty() || fragments.size() <= 0) {
                return null;
            }
            ScaleTitleView titleView = new ScaleTitleView(context);
            titleView.setText(tabs.get(index).getName());
            // Text is drawn at 22 and scaled down to 0.636 of that for unselected tabs, about 14
            // in size.
            titleView.setTextSize(22f);
            titleView.setMinScale(0.636f);
            TextPaint tp = titleView.getPaint();
            tp.setFakeBoldText(true);
            int paddingSize = DeviceUtils.dp2px(2);
            titleView.setPadding(paddingSize, 0, paddingSize, 0);
            titleView.setNormalColor(ColorUtils.getColor(R.color.home_tab_text_color));
            titleView.setSelectedColor(ColorUtils.getColor(R.color.text_green));
            titleView.setOnClickListener(view -> selectTab(index, view));
            return titleView;
        }

        // Jumps without a scroll animation, so pages in between are not scrolled past.
        private void selectTab(int position, final View view) {
            viewPager.setCurrentItem(position, false);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator line is drawn; selection is shown only by title colour and scale.
            return null;
        }
    };

    private void showFailView() {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // The ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // failures.
        if (failView == null) {
            ViewStub stub = (ViewStub) findView(R.id.failStub);
            failView = stub.inflate();
            failView.setOnClickListener(v -> onRetryClick(v));
        }
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the loading state before populating so a later reload is not blocked.
     */
    private void onTabsLoaded(List<VideoTabBean> tabs) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        populateTabs(tabs);
    }

    @Override
    protected void loadData() {
        Logger.debug("DuoVideoFragment", "getData");
        loadTabs();
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        // Reuses onPause so its analytics end event fires when the page is hidden as well as when
        // paused.
        onPause();
        Logger.debug(tag, "onInvisible: ");
        // This tracks the page under a different name from the one used in onPause and onResume,
        // so two page sessions are recorded.
        MobclickAgent.onPageEnd("DuoVideoFragment");
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Calls onResume only while the fragment is actually resumed, so a hidden-to-visible
        // switch in the background does not start tracking.
        if (isResumed()) {
            onResume();
        }
        Logger.debug(tag, "onVisible: ");
        MobclickAgent.onPageStart("DuoVideoFragment");
    }

    /**
     * Index-aligned with tabs: getItem reads fragments and getPageTitle reads tabs at the same
     * position.
     */
    public class DuoVideoPagerAdapter extends FragmentStatePagerAdapter {

        public DuoVideoPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance held in fragments instead of creating a new one.
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getName();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pageVisible ensures each onPageEnd matches exactly one onPageStart from onResume, even
        // when onPause runs twice through onUserInvisible.
        if (pageVisible) {
            pageVisible = false;
            MobclickAgent.onPageEnd("DuoVideoFrag");
            Logger.debug("visible", "DuoVideoFrag invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page session only when the fragment is the visible one to the user.
        if (getUserVisibleHint()) {
            pageVisible = true;
            MobclickAgent.onPageStart("DuoVideoFrag");
            Logger.debug("visible", "DuoVideoFrag visible");
        }
    }

    /**
     * 正在播放时暂停播放器
     */
    private void stopPlayer() {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            // Pauses only an active playback; with no service bound nothing is done.
            if (service.isPlaying()) {
                service.pause();
            }
        }
    }

    private void openMakeRing() {
        stopPlayer();
        Intent intent = new Intent();
        intent.setClass(activity, MakeRingActivity.class);
        // SINGLE_TOP reuses an existing MakeRingActivity when it is already on top instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
