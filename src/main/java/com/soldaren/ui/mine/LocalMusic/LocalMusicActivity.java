package com.soldaren.ui.mine.LocalMusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.makering.ScanMusicFrag;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ColorUtils;

/**
 * 本地音乐：手机里的歌曲和铃声文件（媒体库扫描结果）分两页列出，点一首就用播放器播放。
 */
public class LocalMusicActivity extends BaseFragmentActivity {
    private final int[] tabTitles = {R.string.local_music_tab_music, R.string.local_music_tab_ring};
    private final String[] scanTypes = {"music", "ring"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new LocalMusicPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabView);
        tabLayout.setupWithViewPager(viewPager);

        // The pages show the scanner's last result and wait for OBSERVER_SCAN_MUSIC otherwise;
        // the first visit starts the scan, later ones rescan by pulling the list.
        if (!DataManager.getMusicScanner().isScanFinished()) {
            DataManager.getMusicScanner().startScan();
        }
    }

    private class LocalMusicPagerAdapter extends FragmentPagerAdapter {
        LocalMusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ScanMusicFrag fragment = new ScanMusicFrag();
            Bundle args = new Bundle();
            args.putString("type", scanTypes[position]);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return scanTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }
}
