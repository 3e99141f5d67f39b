/*
 * Screen for managing ringback tones for the phone's carrier. onCreate picks the carrier from
 * CarrierUtils, builds a DataList of the matching list type for a DDListFragment in list_content,
 * and stops any playing audio. It also registers an observer with ObserverCenter, which onDestroy
 * removes. When a status check reports the service is off, a dialog offers to enable it, and its
 * confirm button opens a CarrierConfirmDialog for the stored carrier. Leaving by the back button
 * or the back key stops playback and sets RESULT_CANCELED.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.data.list.DataList;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.CailingObserver;
import com.soldaren.base.bean.ListType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.CommonUtils;

public class CailingManageActivity extends BaseFragmentActivity {
	private DDListFragment listFragment;
	private TextView bottomTips = null;
	private CommonUtils.Carrier carrier;
	/**
	 * Only the status-checked callback acts; the closed and change callbacks do nothing.
	 */
	private CailingObserver carrierListener = new CailingObserver() {

		@Override
		public void onCailingClosed(CommonUtils.Carrier paramCarrier) {

		}

		@Override
		public void onCailingStatusChecked(boolean enabled, CommonUtils.Carrier paramCarrier) {
			// Any exception while building or showing the dialog is swallowed, so no dialog
			// appears and nothing is logged.
			try {
				// Offer to enable the ringback service when the user doesn't have it yet
				if(!enabled){
					// For a carrier outside the three cases the name stays empty and the dialog is
					// still shown.
					String carrierText = "";
					switch(paramCarrier){
						case cm:
							carrierText = "中国移动";
							break;

						case cu:
							carrierText = "中国联通";
							break;

						case ct:
							carrierText = "中国电信";
							break;

						default:
							break;
					}
					new AlertDialog.Builder(CailingManageActivity.this).setTitle("")
					.setMessage("尊敬的用户，您好！您还不是" + carrierText + "彩铃用户，是否立即开通彩铃业务？")
					.setPositiveButton("确认", confirmListener)
					.setNegativeButton("取消", cancelListener).show();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onCailingChange(CommonUtils.Carrier paramCarrier) {

		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Uses the carrier field set in onCreate, which stays null if no carrier check
			// matched.
			new CarrierConfirmDialog(CailingManageActivity.this, R.style.MelnoDexDialog, carrier, null).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cailing_manage);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		findViewById(R.id.cailing_manage_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithResult();
			}
		});

		// Paired with removeObserver in onDestroy.
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_CAILING, carrierListener);

		listFragment = new DDListFragment();

		bottomTips = (TextView) findViewById(R.id.cailing_bottom_tips);
		// If none of the three carrier checks matches, adapter and carrier stay null, the fragment
		// gets a null list, and the tips keep the layout's text.
		DataList adapter = null;
		if (CarrierUtils.isCmcc()) {
			carrier = CommonUtils.Carrier.cm;
			adapter = new DataList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
			bottomTips.setText(R.string.cmcc_manage_hint);
		} else if (CarrierUtils.isCtcc()) {
			carrier = CommonUtils.Carrier.ct;
			adapter = new DataList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
			bottomTips.setText(R.string.ctcc_manage_hint);
		} else if (CarrierUtils.isCucc()) {
			carrier = CommonUtils.Carrier.cu;
			adapter = new DataList(ListType.LIST_TYPE.list_ring_cucc, "", false, "");
			bottomTips.setText(R.string.cucc_manage_hint);
		}
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type", "cailing_list_adapter");
		listFragment.setArguments(bundle);
		listFragment.setPlayList(adapter);

		FragmentManager fragmentMsg = this.getSupportFragmentManager();
		FragmentTransaction transactionMsg = fragmentMsg.beginTransaction();
		transactionMsg.replace(R.id.list_content, listFragment);
		transactionMsg.commit();

		// Same stop-if-playing check as finishWithResult, done here when the screen opens.
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			if (ps.isPlaying()) {
				ps.stopPlay();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_CAILING, carrierListener);
	}

	
	/**
	 * Shared exit path for the header back button and the back key.
	 */
	private void finishWithResult() {
		setResult(RESULT_CANCELED);
		PlayerService ps = PlayerManager.getInstance().getPlayerService();
		if (ps != null) {
			if (ps.isPlaying()) {
				ps.stopPlay();
			}
		}
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is still passed to the superclass after finishWithResult has run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishWithResult();
        }
        
		return super.onKeyDown(keyCode, event);
	}
}
