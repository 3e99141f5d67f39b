package cn.symetix.aichang.entry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the singing-rooms tab, one per SdkConfig entry: a "song" entry is a song list
 * (HotChannelFragment over the entry's url), any other a room list (HotRoomFragment, with feed
 * ads when the tab supports them). No entries (the config did not load) means no pages.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
    private final List<SdkConfig.SdkEntry> entries;
    private final boolean supportAd;

    public MainFragmentAdapter(FragmentManager fm, List<SdkConfig.SdkEntry> entries, boolean supportAd) {
        super(fm);
        this.entries = entries == null ? new ArrayList<SdkConfig.SdkEntry>() : entries;
        this.supportAd = supportAd;
    }

    @Override
    public Fragment getItem(int position) {
        SdkConfig.SdkEntry entry = entries.get(position);
        if ("song".equals(entry.type)) {
            return HotChannelFragment.newInstance(Channel.ChannelSource.HotUrl, entry.url);
        }
        return HotRoomFragment.newInstance(RoomList.RoomType.HOT, entry.url, supportAd);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return entries.get(position).name;
    }
}
