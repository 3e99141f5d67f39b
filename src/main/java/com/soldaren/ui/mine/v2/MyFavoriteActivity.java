/*
 * Shows the user's favorites in two tabs: favorite rings, with a header of play buttons, and
 * favorite videos. onCreate builds both page fragments in initFragments before the ViewPager
 * adapter reads them, and the adapter always hands back those same instances. tabTitles is read by
 * the same index as fragments, so the two lists must stay in the same order. Both play buttons act
 * on the "favorite_ring_list" list through the player service.
 */
package com.soldaren.ui.mine.v2;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFavoriteActivity extends SwipeBackActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private List<String> tabTitles = Arrays.asList("收藏的铃声", "收藏的视频");

    private void initFragments() {
        fragments = new ArrayList<>(2);

        // Tab 0 uses the shared "favorite_ring_list" list, with feed ads enabled only when
        // AdConfig allows them and the play-button header added on top.
        DDListFragment consConFragment = new DDListFragment();
        Bundle bundle = new Bundle();
        // 铃声收藏列表
        bundle.putString("adapter_type", "ring_list_adapter");
        bundle.putBoolean("support_feed_ad", true && AdConfig.isFeedAdEnabled());
        DDList ddList = DataManager.getUserListMgr().getList("favorite_ring_list");
        bundle.putBoolean("support_play_controller", true);
        consConFragment.setArguments(bundle);
        consConFragment.setPlayList(ddList);
        consConFragment.addHeader(createPlayButtons("user_favorite"));

        // 收藏的视频列表
        VideoHomeFragment mineVideoFragment = VideoHomeFragment.newInstanceOfType(VideoHomeFragment.TYPE_FAVORITE);
        UserInfo userInfo = DataManager.getInstance().getUserInfo();

        // The video tab gets its data list only for a logged-in user; otherwise it is added
        // without one.
        if (userInfo.isLogin()) {
            mineVideoFragment.setList(
                    new DataList(ListType.LIST_TYPE.list_user_video_fav, userInfo.getUid(), false));
        }

        fragments.add(consConFragment);
        fragments.add(mineVideoFragment);
    }

    private View createPlayButtons(String listId) {
        // Only "user_favorite" gets the header, and any other id returns null.
        if ("user_favorite".equals(listId)) {
            View playButtonContainer = LayoutInflater.from(this).inflate(R.layout.layout_two_model_play_button_container, null);
            playButtonContainer.findViewById(R.id.randomPlayButton).setOnClickListener((v) -> onRandomPlayClick(v));
            playButtonContainer.findViewById(R.id.playAllButton).setOnClickListener((v) -> onPlayAllClick(v));

            return playButtonContainer;
        } else {
            return null;
        }
    }

    private void onRandomPlayClick(View v) {
        DDList list = DataManager.getUserListMgr().getList("favorite_ring_list");
        // Nothing happens unless the favorites list supports random mode, has items and the player
        // service is running.
        if (list instanceof RandomAbilityList && list.size() > 0) {
            PlayerService service = PlayerManager.getInstance().getService();
            if (service != null) {
                String curListId = service.getCurrentListId();
                DDList curList = service.getCurrentList();
                boolean isRandomList = false;
                if (curList instanceof RandomAbilityList) {
                    isRandomList = ((RandomAbilityList) curList).isRandomModeList();
                }

                // Playback restarts on a shuffled copy when nothing is playing, another list is
                // playing, or this list is playing in order. Example: the favorites are playing in
                // order, so isRandomList is false and a click switches to shuffled play and opens
                // the player page.
                if (TextUtils.isEmpty(curListId)
                        || !curListId.equals(list.getListId())
                        || !isRandomList) {
                    // 播放列表不同或者当前不该列表的随机播放列表，则进行播放。
                    // 当前就是该列表且当前为随机播放时，不必重新设置
                    service.playList(((RandomAbilityList) list).getRandomRingList(), 0);
                    // 启动播放页面
                    DuoPlayerActivity.start(this);
                    MobclickAgent.onEvent(this, "ring_sheet_play_button", "playRandom");
                }
            }
        }
    }

    /**
     * 播放全部按钮的点击事件
     * @param v 按钮view
     */
    private void onPlayAllClick(View v) {
        DDList list = DataManager.getUserListMgr().getList("favorite_ring_list");
        if (list instanceof RandomAbilityList && list.size() > 0) {
            PlayerService service = PlayerManager.getInstance().getService();
            if (service != null) {
                String curListId = service.getCurrentListId();
                DDList curList = service.getCurrentList();
                boolean isRandomList = false;
                if (curList instanceof RandomAbilityList) {
                    isRandomList = ((RandomAbilityList) curList).isRandomModeList();
                }

                // This is the opposite check to random play: it restarts in order when a
                // random-mode list is playing. Unlike random play, it does not open the player
                // page.
                if (TextUtils.isEmpty(curListId)
                        || !curListId.equals(list.getListId())
                        || isRandomList) {
                    // 播放列表不同或者当前是随机播放列表，则重新播放列表。
                    // 当前就是该列表不是随机播放时，不必重新设置
                    service.playList(list, 0);
                    MobclickAgent.onEvent(this, "ring_sheet_play_button", "playAll");
                }
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void bindBackButton() {
        findViewById(com.aliyun.svideo.editor.R.id.back).setOnClickListener((v) -> onBackClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the pages need the list and header set in initFragments.
        super.onCreate(null);
        setContentView(R.layout.activity_my_favorite);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_white), 0);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, and dark status icons are used only when
        // dark mode is off, to match the white bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!DeviceUtils.isDarkMode(this)){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        tabLayout = findViewById(R.id.tabView);
        viewPager = findViewById(R.id.viewPager);
        // This must run before setAdapter, because getCount and getItem read the fragments list.
        initFragments();
        bindBackButton();
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // The pages are always the fresh instances from initFragments.
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the prebuilt instance for this position, so each position always maps to the
            // same fragment.
            return fragments.get(pos);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
