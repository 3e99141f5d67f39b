/*
 * Shows one list of rings chosen by the intent's "list_id", with the intent's "title" on the
 * header. "user_collect" and "user_make" get their own fragments. Any other id gets a
 * DDListFragment using the ring list adapter, with the play controller on and the feed-ad flag
 * taken from config. Its play list comes from the ring list manager for favorites, downloads and
 * play history, or is a new DataList built from the id. The back button and a right swipe both
 * close the screen with a slide-out animation.
 */
package com.soldaren.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.MakeRingFragment;
import com.soldaren.ui.mine.UserCollectFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.AdConfig;
import com.soldaren.util.ServerConfig;

/**
 * 铃声列表页面，根据传入的list_id显示对应的列表。
 */
public class RingListActivity extends SlidingActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringlist);
		// The status bar is tinted with the bkg_green colour, passed with 0 as the last argument.
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);
		Fragment listFrag = null;

		Intent intent = getIntent();

		// With no intent, no title is set and no fragment is added; only the back button gets
		// wired.
		if (intent != null) {
			String listId = intent.getStringExtra("list_id");
			String title = intent.getStringExtra("title");
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);

			// Each of these ids takes a fragment with its own setup, so no arguments or play list
			// are given to it.
			if ("user_collect".equals(listId)) {
				listFrag = new UserCollectFragment();
			} else if ("user_make".equals(listId)) {
				listFrag = new MakeRingFragment();
			} else {
				boolean isFeedAd;
				DDList list;
				listFrag = new DDListFragment();
				Bundle param1 = new Bundle();
				param1.putString("adapter_type", "ring_list_adapter");
				// "user_favorite", "download_ring" and "play_history" map to lists held by the ring list manager.
				// Any other id is passed to DataList as a list id.
				if (listId.equals("user_favorite")) {
					// 我的收藏
					isFeedAd = ServerConfig.getInstance().getBoolean(ServerConfig.FEED_AD_V3_FAVORITE_ENABLE_TAG);
					// Favorites use their own server-side feed-ad switch, and downloads below use
					// another.
					list = DataManager.getRingListManager().getList("favorite_ring_list");
				} else if (listId.equals("download_ring")) {
					// 历史
					isFeedAd = ServerConfig.getInstance().getBoolean(ServerConfig.FEED_AD_V3_DOWNLOAD_ENABLE_TAG);
					list = DataManager.getRingListManager().getList("download_ring_list");
				} else if (listId.equals("play_history")) {
					// Play history and any other id use the general feed-ad setting.
					isFeedAd = AdConfig.isFeedAdEnabled();
					list = DataManager.getRingListManager().getList("play_history_ring_list");
				} else {
					isFeedAd = AdConfig.isFeedAdEnabled();
					// The list id itself becomes the list key for a normal ring list.
					list = new DataList(ListType.LIST_TYPE.list_ring_normal, listId, false, "");
				}

				param1.putBoolean("support_feed_ad", isFeedAd);
				// Always on for this screen, unlike the ad flag, which varies by list.
				param1.putBoolean("support_play_controller", true);
				listFrag.setArguments(param1);
				((DDListFragment) listFrag).setPlayList(list);
			}

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// replace swaps out whatever fragment is already in the container.
			ft.replace(R.id.list_frag_layout, listFrag);
			ft.commit();

		}
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0,R.anim.push_right_out);
	}
	
	@Override
	public void onSwipeLeft() {
	}

	@Override
	public void onSwipeRight() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
