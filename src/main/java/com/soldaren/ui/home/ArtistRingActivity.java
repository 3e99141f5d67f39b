/*
 * Shows one artist's ring list: the launching intent carries only a lookup key, and the ArtistData
 * stored under that key in the app object drives the header title, the artist picture, text and
 * sales line. It also supplies the id for the DataList that is handed to an embedded
 * DDListFragment. The fragment must be added before the list is set on it. When the screen is
 * destroyed, playback is stopped.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PlayerManager;

import java.text.DecimalFormat;

public class ArtistRingActivity extends BaseFragmentActivity {
	private static final String TAG = "ArtistRingActivity";
	private ArtistData artistData;
	private TextView headerTitle;
	private DDListFragment listFragment;
	private Button favButton;
	private Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_ring);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		headerTitle = (TextView) findViewById(R.id.header_title);

		View backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The artist object is not in the intent itself. The "parakey" extra names an entry held
		// by RingDDApp.getExtra, so a missing or stale key leaves artistData null and the screen
		// keeps only its static layout.
		Intent intent = getIntent();
		if (intent != null) {
			String paraKey = intent.getStringExtra("parakey");
			artistData = (ArtistData) RingDDApp.getInstance().getExtra(paraKey);
			if (artistData != null) {
				headerTitle.setText(artistData.name);
				// addListFragment assigns listFragment, so it must run before setPlayList on the
				// next lines; otherwise that call would hit a null field.
				addListFragment();
				DataList commentAdapter = new DataList(ListType.LIST_TYPE.list_ring_artist,
						artistData.id, false, "");
				listFragment.setPlayList(commentAdapter);
				bindArtistInfo();
			} else {
				Logger.warn(TAG, "wrong collect data prarm");
			}
		} else {
			Logger.warn(TAG, "wrong intent == null");
		}
	}

	private void bindArtistInfo() {
		ImageView headerIcon = (ImageView) findViewById(R.id.pic);
		TextView contentText = (TextView) findViewById(R.id.content);
		TextView saleText = (TextView) findViewById(R.id.sale);

		ImageLoader.getInstance().displayImage(artistData.pic, headerIcon, ImageOptions.getInstance().artistOptions());
		contentText.setText(artistData.work);
		int saleCount = artistData.sale;
		StringBuilder sb = new StringBuilder();
		sb.append("彩铃销量:");
		// Counts above 10000 are shown in units of 万 with two decimals. For example, 12345 becomes
		// 1.2345 and then formats as "1.23万". Exactly 10000 is not greater, so it prints as
		// "10000".
		if (saleCount > 10000) {
			DecimalFormat df = new DecimalFormat("#.00");
			float fDownloadCount = (float) saleCount / 10000f;
			sb.append(df.format(fDownloadCount));
			sb.append("万");
		} else {
			sb.append(saleCount);
		}
		saleText.setText(sb.toString());
	}

	private void addListFragment() {
		listFragment = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transation = fm.beginTransaction();
		transation.add(R.id.list_layout, listFragment);
		// The commit only schedules the add, so setPlayList in onCreate reaches the fragment
		// instance before the transaction runs. Allowing state loss avoids an exception if the
		// activity state was already saved.
		transation.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		// Any ring still playing through the shared player service is stopped when this screen
		// goes away, so audio started from its list does not outlive it.
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			if (ps.isPlaying()) {
				ps.stop();
			}
		}
		super.onDestroy();
	}
}
