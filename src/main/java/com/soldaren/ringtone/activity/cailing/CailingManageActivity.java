/*
 * Hosts a management page for the user's cailing. onCreate inflates the layout, wires the back
 * button, embeds a ColoringManagePage fed with a RingList of kind cailing_lib, starts a background
 * LoadDataTask and stops any running playback. Leaving through the back key or button goes through
 * closeActivity, which reports RESULT_CANCELED, stops playback again and finishes. ManageHandler
 * is created before loadData, so it exists by the time the worker thread starts, and onDestroy
 * clears its queue.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.ColoringManagePage;
import com.soldaren.ringtone.data.RingList;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.widget.SwitchButton;

public class CailingManageActivity extends Activity {
	static final String TAG = CailingManageActivity.class.getSimpleName();

	private final static int MESSAGE_WHAT = 4;
	private static final String PREF_RANDOM_SWITCH_KEY = "pref_random_cailing_switch";

	private RelativeLayout listContent;

	private Button backButton = null;
	private TextView emptyText = null;
	private SwitchButton randomSwitch;
	ManageHandler handler;
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cailing_manage);
		backButton = (Button) findViewById(R.id.cailing_manage_back);
		backButton.setOnClickListener(new BackClickListener(this));
		listContent = (RelativeLayout) findViewById(R.id.list_content);

		// The list is built with empty strings and a false flag, and the page receives it right
		// after being attached to listContent.
		RingList ringList = new RingList(RingList.ListKind.cailing_lib, "", false, "");
		ColoringManagePage coloringManagePage = new ColoringManagePage(this);
		listContent.addView(coloringManagePage);
		coloringManagePage.setRingList(ringList);

		// Created on the main thread, so its messages are handled there.
		handler = new ManageHandler();

		loadData();
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			ps.stopPlayback();
		}
	}

	private void loadData() {
		new Thread(new LoadDataTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Passing null drops every pending callback and message, so nothing queued while
			// loading runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}

	final void closeActivity() {
		this.setResult(Activity.RESULT_CANCELED);
		// The service reference can be null, so playback is stopped only when one is held.
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			ps.stopPlayback();
		}
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class ManageHandler extends Handler {
		private ManageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE_WHAT:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
