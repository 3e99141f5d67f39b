/*
 * Three AdapterView item-click listeners turn a tap on a list row into an action, using the
 * dataList they inherit from BaseItemClickListener. The play listener hands the whole list and an
 * index to the PlayerService that PlayerManager holds. The collect and artist listeners pass the
 * tapped item to RingDDApp.putData under a fixed key, then open a detail activity with that same
 * key as the "parakey" extra. Each listener does nothing when dataList is null or the id is
 * negative.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.PlayerManager;

/**
 * 各种各样的列表统一的点击事件处理
 */

public class ItemClickListeners {

    /**
     * 播放用
     * 点击直接进入播放
     */
    public static class PlayerItemClickListener extends BaseItemClickListener {

        private Context context;

        public PlayerItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item id, not the position, becomes the playlist index, so the adapter's ids must
            // match indices into dataList; a negative id drops the tap.
            if (dataList != null && id >= 0) {
                int index = (int) id;
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                // If the player service is not available yet, the tap is ignored without any
                // message.
                if (ps != null) {
                    ps.playList(dataList, index);
                }
            }
        }
    }

    /**
     * 歌单用
     * 点击进入对应的明细界面
     */
    public static class CollectItemClickListener extends BaseItemClickListener {

        private Context context;

        public CollectItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dataList != null && id >= 0) {
                // The item itself never goes into the Intent; only the key string travels with it,
                // so the key written here and the "parakey" value below must stay identical.
                RingDDApp.getInstance().putData("collectdata", dataList.get(position));
                Intent it = new Intent(this.context, CollectRingActivity.class);
                it.putExtra("parakey", "collectdata");
                this.context.startActivity(it);
            }
        }
    }

    /**
     * 歌手用
     * 点击进入对应的明细界面
     */
    public static class ArtistItemClickListener extends BaseItemClickListener {

        private Context context;

        public ArtistItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dataList != null && id >= 0) {
                // Same pattern as the collect listener, keyed by "artistdata", so both strings
                // must change together.
                RingDDApp.getInstance().putData("artistdata", dataList.get(position));
                Intent it = new Intent(this.context, ArtistRingActivity.class);
                it.putExtra("parakey", "artistdata");
                this.context.startActivity(it);
            }
        }
    }

}
