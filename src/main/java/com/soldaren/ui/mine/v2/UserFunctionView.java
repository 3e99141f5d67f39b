/*
 * A grid of shortcut entries on the mine page, each opening its own screen, plus a VIP row and
 * count badges for made, favorite, downloaded, local and recently played rings. The constructor
 * inflates the layout and caches the badge views, and every refresh method relies on that having
 * happened. refresh() redraws the VIP row and the counts on demand. While the view is attached,
 * four observers also react to events: scans, user ring loads and list updates redraw the counts,
 * and VIP changes redraw the VIP row. Clicks pass through onClick(), which maps view ids to open
 * methods that start an activity from getContext().
 */
package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makering.MyProductionActivity;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.oi0;
import com.soldaren.core.listener.ScanListener;
import com.soldaren.core.observers.UserRingObserver;
import com.soldaren.core.observers.ListDataObserver;

import java.util.ArrayList;
import java.util.List;

class UserFunctionView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "UserFunctionView";

	/**
	 * Written only by refreshVipState(), which picks the icon and text together so the two always
	 * match.
	 */
	private ImageView vipTag;
	private TextView vipDesc;

	/**
	 * Count badges, written only by refreshCounts(); no count is kept in this class, each one is
	 * read from DataManager on every redraw.
	 */
	private TextView collectNum;
	private TextView downloadNum;
	private TextView localNum;
	private TextView makeNum;
	private TextView recentNum;

	public UserFunctionView(@NonNull Context context) {
		this(context, null);
	}

	public UserFunctionView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so initViews() runs whichever constructor creates the
	 * view.
	 */
	public UserFunctionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews(context);
	}

	private void initViews(@NonNull Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// attachToRoot is true, so the layout becomes a child of this FrameLayout and the
		// findViewById() calls below can find its views.
		inflater.inflate(R.layout.item_mine_function, this, true);

		// All seven clickable entries share this view as their listener, and onClick() tells them
		// apart by view id.
		findViewById(R.id.myCollectionBtn).setOnClickListener(this);
		findViewById(R.id.myDownloadBtn).setOnClickListener(this);
		findViewById(R.id.localBtn).setOnClickListener(this);
		findViewById(R.id.curRingBtn).setOnClickListener(this);
		findViewById(R.id.myMakeBtn).setOnClickListener(this);
		findViewById(R.id.recentBtn).setOnClickListener(this);
		findViewById(R.id.vipLayout).setOnClickListener(this);

		vipTag = (ImageView) findViewById(R.id.vipTag);
		vipDesc = (TextView) findViewById(R.id.vipDesc);

		collectNum = (TextView) findViewById(R.id.collectNum);
		downloadNum = (TextView) findViewById(R.id.downloadNum);
		localNum = (TextView) findViewById(R.id.localNum);
		makeNum = (TextView) findViewById(R.id.makeNum);
		recentNum = (TextView) findViewById(R.id.recentNum);
	}

	/**
	 * Each open method follows the same steps: return quietly if there is no context, otherwise
	 * start one activity.
	 */
	private void openFavorites() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, MyFavoriteActivity.class);
		context.startActivity(intent);
	}

	private void openCurrentRingSetting() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, CurrentRingSettingActivity.class);
		context.startActivity(intent);
	}

	private void openDownloadList() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, RingListActivity.class);
		// The "list_id" extra picks which user list RingListActivity shows ("download_ring" here,
		// "play_history" in openPlayHistory()), and "title" gives the header text.
		intent.putExtra("list_id", "download_ring");
		intent.putExtra("title", "我下载的铃声");

		context.startActivity(intent);
	}

	private void openLocalMusic() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, LocalMusicActivity.class);
		context.startActivity(intent);
	}

	private void openMyProduction() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, MyProductionActivity.class);

		context.startActivity(intent);
	}

	private void openPlayHistory() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		// Intent(Context, Class) uses the context only to resolve the component's package, so an
		// intent built from the application context still targets RingListActivity, and it is
		// started from the view's own context.
		Intent intent = new Intent(RingDDApp.getAppContext(), RingListActivity.class);
		intent.putExtra("list_id", "play_history");
		intent.putExtra("title", "最近播放");

		context.startActivity(intent);
	}

	/**
	 * Three outcomes: when oi0.h().y() is false the login screen opens; when the phone number is
	 * non-empty, maps to Carrier.cm and oi0.h().e() is false, CmccVipActivity opens; in every
	 * other case UserCenterActivity opens. For example, an empty phone number leads to
	 * UserCenterActivity.
	 */
	private void openVipPage() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		Intent intent;
		if (!oi0.h().y()) {
			intent = new Intent(context, UserLoginActivity.class);
		} else {
			String phone = oi0.h().A().getPhoneNum();
			if (!TextUtils.isEmpty(phone) && CommonUtils.getCarrierTypeByPhone(phone) == CommonUtils.Carrier.cm
					&& !oi0.h().e()) {
				intent = new Intent(context, CmccVipActivity.class);
			} else {
				intent = new Intent(context, UserCenterActivity.class);
			}
		}
		context.startActivity(intent);
	}

	/**
	 * Every call reads fresh sizes. The local badge adds two scanner lists together, and each
	 * other badge shows the size of one named user list.
	 */
	private void refreshCounts() {
		makeNum.setText(String.valueOf(DataManager.getUserListMgr().getList("make_ring_list").size()));

		DDList list = DataManager.getUserListMgr().getList("favorite_ring_list");
		collectNum.setText(String.valueOf(list.size()));

		list = DataManager.getUserListMgr().getList("download_ring_list");
		downloadNum.setText(String.valueOf(list.size()));

		// Stays "0" when isScanFinished() is false or either list is null. Otherwise it is the sum, e.g. 120
		// scanned songs plus 5 made rings shows "125".
		String localNumStr = "0";
		if (DataManager.getMusicScanner().isScanFinished()) {
			ArrayList<RingData> alRingList = DataManager.getMusicScanner().getMusicList();
			ArrayList<RingData> alMakeRingList = DataManager.getMusicScanner().getRingList();
			if (null != alRingList && null != alMakeRingList) {
				localNumStr = String.valueOf(alRingList.size() + alMakeRingList.size());
			}

		}
		Logger.debug(TAG, "setupNumberView : " + localNumStr);
		localNum.setText(localNumStr);

		list = DataManager.getUserListMgr().getList("play_history_ring_list");
		recentNum.setText(String.valueOf(list.size()));
	}

	/**
	 * The opened state appears only for user info that is non-null, logged in and VIP; a null
	 * user, a logged-out user or a non-VIP user all get the "not opened" icon and the invitation
	 * text.
	 */
	private void refreshVipState() {
		UserInfo userInfo = oi0.h().A();
		if (userInfo == null || !userInfo.isLogin() || !userInfo.isVip()) {
			vipTag.setImageResource(R.drawable.icon_vip_not_open);
			vipDesc.setText("开通VIP会员");
		} else {
			vipTag.setImageResource(R.drawable.icon_vip_opened);
			vipDesc.setText("我的VIP特权");
		}
	}

	/**
	 * Redraws the VIP row and all count badges; the two steps do not depend on each other.
	 */
	void refresh() {
		refreshVipState();
		refreshCounts();
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
			case R.id.myCollectionBtn:
				openFavorites();
				break;
			case R.id.curRingBtn:
				openCurrentRingSetting();
				break;
			case R.id.myDownloadBtn:
				openDownloadList();
				break;
			case R.id.localBtn:
				openLocalMusic();
				break;
			case R.id.myMakeBtn:
				openMyProduction();
				break;
			case R.id.recentBtn:
				openPlayHistory();
				break;

			case R.id.vipLayout:
				openVipPage();
				break;
		}
	}

	/**
	 * Only onScanComplete() updates the counts; onScanFail() and onScanStart() deliberately do nothing.
	 */
	private ScanListener scanObserver = new ScanListener() {
		@Override
		public void onScanComplete() {
			Logger.debug(TAG, "onScanComplete : ");
			refreshCounts();
		}

		@Override
		public void onScanFail(String s) {

		}

		@Override
		public void onScanStart() {

		}
	};

	/**
	 * Both a successful load and a failed load recount, so the badges show what the lists hold
	 * after either outcome; onUserRingReady() changes nothing.
	 */
	private UserRingObserver userRingObserver = new UserRingObserver() {
		@Override
		public void onRingsLoaded(int ret, List<RingData> data, String listId) {
			refreshCounts();
		}

		@Override
		public void onUserRingReady() {
		}

		@Override
		public void onLoadFailed(String id) {
			refreshCounts();
		}
	};

	/**
	 * Any list update recounts every badge, whatever the list or the status code.
	 */
	private ListDataObserver listDataObserver = new ListDataObserver() {

		@Override
		public void onDataUpdate(DDList ddList, int sta) {
			refreshCounts();
		}
	};

	/**
	 * Redraws only the VIP row, and ignores retCode.
	 */
	private VipListener vipObserver = new VipListener() {
		@Override
		public void onVipStateChanged(int retCode) {
			refreshVipState();
		}
	};

	/**
	 * Registers the four observers while the view is in a window; onDetachedFromWindow() removes
	 * the same type and instance pairs, so each registration is undone.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_RING, userRingObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaches before calling super, which mirrors onAttachedToWindow() attaching after super.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_RING, userRingObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);

		super.onDetachedFromWindow();
	}
}
