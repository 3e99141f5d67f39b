/*
 * Shows one ring collection: the intent's "parakey" extra selects a CollectData object stored in
 * the app object. That object supplies the title, picture, description and formatted favourite
 * count, and its id builds the DataList given to an embedded DDListFragment. The favourite button
 * adds the collection to the user's list, shows a toast and sends a statistics report. Playback is
 * stopped when the screen is destroyed.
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.widget.ToastUtils;

import java.text.DecimalFormat;

public class CollectRingActivity extends BaseFragmentActivity {
	private static final String TAG = "CollectListActivity";
	private CollectData collectData;
	private TextView headerTitle;
	private DDListFragment listFragment;
	private Button favButton;
	private Button shareButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_ring);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		favButton = (Button) findViewById(R.id.fav_btn);
		shareButton = (Button) findViewById(R.id.share_btn);

		headerTitle = (TextView) findViewById(R.id.header_title);
		View backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A null intent or an unknown key only logs a warning. The header, list and favourite
		// handler are then never set up.
		Intent intent = getIntent();
		if (intent != null) {
			String paraKey = intent.getStringExtra("parakey");
			collectData = (CollectData) RingDDApp.getInstance().getExtra(paraKey);
			if (collectData != null) {
				headerTitle.setText(collectData.title);
				// listFragment is assigned inside addListFragment, so this call has to come before
				// setPlayList below.
				addListFragment();
				DataList commentAdapter = new DataList(ListType.LIST_TYPE.list_ring_collect,
						collectData.id, false, "");
				listFragment.setPlayList(commentAdapter);
				bindCollectInfo();
			} else {
				Logger.warn(TAG, "wrong collect data prarm");
			}
		} else {
			Logger.warn(TAG, "wrong intent null");
		}
	}

	private void addListFragment() {
		listFragment = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transation = fm.beginTransaction();
		// The add is only scheduled, so setPlayList reaches the instance before the fragment is
		// attached. Allowing state loss prevents an exception if the state was already saved.
		transation.add(R.id.list_layout, listFragment);
		transation.commitAllowingStateLoss();
	}

	private void bindCollectInfo() {
		ImageView headerIcon = (ImageView) findViewById(R.id.pic);
		TextView contentTxt = (TextView) findViewById(R.id.content);
		TextView favNumText = (TextView) findViewById(R.id.fav_num);

		ImageLoader.getInstance().displayImage(collectData.pic, headerIcon, ImageOptions.getInstance().collectOptions());
		contentTxt.setText(collectData.content);
		// favNum is held as a string and is turned into an int here by DateUtils2.parseInt.
		int faveCount = DateUtils2.parseInt(collectData.favNum, 1000);
		StringBuilder sb = new StringBuilder();
		// Counts above 10000 are shown in 万 with two decimals. For example, 25000 becomes 2.5 and
		// then formats as "2.50万", while 10000 itself prints as "10000".
		if (faveCount > 10000) {
			DecimalFormat df = new DecimalFormat("#.00");
			float fFaveCount = (float) faveCount / 10000f;
			sb.append(df.format(fFaveCount));
			sb.append("万");
		} else {
			sb.append(faveCount);
		}
		favNumText.setText(sb.toString());

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap adds the collection and reports again, because nothing here checks
				// whether it is already in the user's list. The report uses the collection id,
				// code 12 and a from/listType query fragment.
				DataManager.getUserListManager().addCollect(collectData);
				ToastUtils.show("添加收藏成功", Toast.LENGTH_SHORT);
				String param = "&from=collect&listType=" + ListType.LIST_TYPE.list_ring_collect;
				StatisticsHelper.report(collectData.id, 12, param);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		// A ring still playing through the shared player service is stopped before the activity
		// finishes tearing down.
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			if (ps.isPlaying()) {
				ps.stop();
			}
		}
		super.onDestroy();
	}
}
