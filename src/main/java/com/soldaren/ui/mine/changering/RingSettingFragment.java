/*
 * Shows the user's current incoming-call, message and alarm ringtones plus the carrier coloring
 * ring (cailing) in a list, lets each one be previewed, and sends the change button either to the
 * host activity or to a carrier-specific open or login flow. onCreateView builds the local rows on
 * a background thread, then posts MSG_SET_ADAPTER so SettingHandler binds the adapter and starts
 * queryColoringState on the main thread. The carrier query callbacks fill row 3 and move
 * queryState among uninit, querying, success and fail, and that state decides what the play and
 * change buttons do. Ring-change and play-status observers are attached in onCreateView and
 * detached in onDestroyView, and their handlers act only once viewReady is set.
 */
package com.soldaren.ui.mine.changering;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.PlayStatusListener;
import core.lib.app.listener.RingChangeObserver;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CarrierConfirmDialog;
import com.soldaren.ui.cailing.PhoneInputDialog;
import com.soldaren.ui.utils.LoadingDialogUtils;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.CurrentRingLoader;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.ctcc.SmsAuthService;
import com.soldaren.util.cucc.LoginManager;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 显示当前的用户设置情况，而且可以跳转到当前的铃声列表或者彩铃列表。
 */
public class RingSettingFragment extends Fragment {
	public static final int SETTING_NOTIFICATION = 2;
	/**
	 * Ring type sent to RingSettingListener.onChangeRing by every coloring-ring path, while rows 0
	 * to 2 send their own position instead.
	 */
	public static final int SETTING_CAILING = 3;
	private static final String TAG = "RingSettingFragment";
	//handler消息
	private static final int MSG_INIT_SDK = 1;
	/**
	 * MSG_NOTIFY_CHANGED only redraws the list. MSG_SET_ADAPTER is posted once per view creation,
	 * after the background build. MSG_REFRESH_RING carries the changed ring type in msg.obj.
	 */
	private static final int MSG_NOTIFY_CHANGED = 4;
	private static final int MSG_SET_ADAPTER = 5;
	private static final int MSG_REFRESH_RING = 10;
	private static final String PREF_RANDOM_CAILING_SWITCH = "pref_random_cailing_switch";
	private ListView listView;
	private RingItemAdapter adapter;
	/**
	 * Built on a background thread in buildRingItems and read by the adapter, which is why the
	 * adapter is bound only after the build has finished.
	 */
	private ArrayList<RingItem> ringItems;
	private SettingHandler handler;
	/**
	 * Row whose play icon was last tapped; getView reflects the player state on this row only. It
	 * starts at 0.
	 */
	private int selectedPosition;
	/**
	 * Cleared at each onCreateView and set on the background thread right after buildRingItems.
	 * The observer callbacks skip their work while it is false, so they never touch a list or
	 * adapter that has not been built yet.
	 */
	private boolean viewReady;
	/**
	 * Coloring-ring query state. The play button on the coloring row refuses to play unless it is
	 * success, and ChangeButtonListener uses it to choose between navigating and starting an open
	 * flow.
	 */
	private QueryState queryState;
	private RingSettingListener settingListener;
	/**
	 * Name, singer and id of the current coloring ring from the last carrier query. ringId is also
	 * read inside the nested second-stage callbacks.
	 */
	private String ringName;
	private String singerName;
	private String ringId;
	/**
	 * True between onSetPlay and onCancelPlay; getView reads the player status only while it is
	 * set.
	 */
	private boolean isPlayingRing;

	// 监听函数，看是否需要刷新列表
	private RingChangeObserver ringChangeListener = new RingChangeObserver() {

		@Override
		public void onRingChange(int ringType, RingData ringData) {
			// Posts to the handler instead of refreshing here, so the reload and redraw run on the
			// handler's thread. The boxed ring type travels in msg.obj.
			if (viewReady) {
				handler.sendMessage(handler.obtainMessage
						(MSG_REFRESH_RING, (Integer) ringType));
			}
		}
	};

	private PlayStatusListener playStatusListener = new PlayStatusListener() {
		@Override
		public void onPlayModeChange(PlayerService.PlayMode newPlayMode) {

		}

		@Override
		public void onStatusChange(String content, int progress, int duration) {
			// Each progress update redraws the whole list so the selected row's icons follow the
			// player.
			if (viewReady) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSetPlay(String content, int resId) {
			if (viewReady) {
				isPlayingRing = true;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCancelPlay(String content, int resId) {
			if (viewReady) {
				isPlayingRing = false;
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * China Mobile path: the first ring in the returned list is taken as the current coloring ring
	 * and written into row 3. RingData keeps the duration in seconds (48) while the row keeps
	 * milliseconds, so 48 * 1000 is shown as 48 seconds by getView.
	 */
	private RequestCallback cmccQueryCallback = new RequestCallback(){
		@Override
		public void onSuccess(VipQueryResult.ResponseBase response){
			super.onSuccess(response);
			// A response that is not a ListResult is ignored, and queryState stays at querying.
			if (response != null && response instanceof VipQueryResult.ListResult) {
				VipQueryResult.ListResult recevceResult = (VipQueryResult.ListResult) response;
				// A null code or an empty ring list counts as a failed query.
				if(recevceResult.getCode() != null && recevceResult.getRings() != null && recevceResult.getRings().size()>0) {
					ringId = recevceResult.getRings().get(0).getId();
					ringName = recevceResult.getRings().get(0).getName();
					singerName = recevceResult.getRings().get(0).getSinger();

					queryState = QueryState.success;

					RingData data = new RingData();
					data.cid = ringId;
					data.hasmedia = 0;
					data.name = ringName + "-" + singerName;
					data.duration = 48;
					// Row 3 exists only when all three local rows and the coloring row were built.
					// With fewer rows, only queryState and the redraw take effect.
					if (ringItems.size() > 3) {
						ringItems.get(3).duration = 48 * 1000;
						ringItems.get(3).name = ringName + "-" + singerName;
						ringItems.get(3).data = data;
					}
					adapter.notifyDataSetChanged();
				}
				else{
					Logger.error(TAG, "查询默认彩铃失败，code:" + response.getCode() + " msg:" + response.getMessage());
					onQueryFailed();
				}
			}
		}

		@Override
		public void onFailure(VipQueryResult.ResponseBase response){
			super.onFailure(response);
			Logger.error(TAG, "查询默认彩铃失败，code:" + response.getCode() + " msg:" + response.getMessage());
			onQueryFailed();
		}
	};

	/**
	 * China Telecom path, done in two requests: the first returns the default ring id, and the
	 * second lists the user's rings so that id can be matched to a name and singer. ringId is
	 * stored before the second request and compared inside its callback.
	 */
	private RequestCallback ctQueryCallback = new RequestCallback(){
		@Override
		public void onSuccess(VipQueryResult.ResponseBase response){
			super.onSuccess(response);
			if (response != null && response instanceof VipQueryResult.ListResult) {
				VipQueryResult.ListResult recevceResult = (VipQueryResult.ListResult) response;
				if(recevceResult.getCode() != null && recevceResult.getRings() != null && recevceResult.getRings().size()>0) {
					ringId = recevceResult.getRings().get(0).getId();
					// Uses the stored phone number, the same one queryColoringState checked before
					// sending the first request.
					UserInfo tmpInfo = DataManager.getUserManager().getUserInfo();
					SmsAuthService.getInstance().queryRingList(tmpInfo.getPhoneNum(),new RequestCallback(){
						@Override
						public void onSuccess(VipQueryResult.ResponseBase response){
							super.onSuccess(response);
							if (response instanceof VipQueryResult.ListResult) {
								VipQueryResult.ListResult ffpResult = (VipQueryResult.ListResult) response;
								// 在铃音列表中查找默认彩铃的名称和歌手
								boolean find = false;
								for (VipQueryResult.RingItemInfo item : ffpResult.getRings()){
									if(ringId.equals(item.getId())){
										singerName = item.getSinger();
										ringName = item.getName();
										find = true;
										break;
									}
								}
								// If the id is not in the list, the query is recorded as failed.
								if(find) {
									queryState = QueryState.success;
									RingData data = new RingData();
									// Telecom results fill ctcid and cthasmedia, where the mobile
									// path fills cid and hasmedia.
									data.ctcid = ringId;
									data.cthasmedia = 0;
									data.name = ringName + "-" + singerName;
									data.duration = 48;
									if (ringItems.size() > 3) {
										ringItems.get(3).duration = 48 * 1000;
										ringItems.get(3).name = ringName + "-" + singerName;
										ringItems.get(3).data = data;
									}
									adapter.notifyDataSetChanged();
								}
								else {
									onQueryFailed();
								}
							}
						}

						@Override
						public void onFailure(VipQueryResult.ResponseBase response) {
							super.onFailure(response);
							Logger.error(TAG, "查询默认彩铃失败，code:" + response.getCode() + " msg:" + response.getMessage());
							onQueryFailed();
						}
					});
				}
				else{
					Logger.error(TAG, "查询默认彩铃失败，code:" + response.getCode() + " msg:" + response.getMessage());
					onQueryFailed();
				}
			}
		}

		@Override
		public void onFailure(VipQueryResult.ResponseBase response){
			super.onFailure(response);
			Logger.error(TAG, "查询默认彩铃失败，code:" + response.getCode() + " msg:" + response.getMessage());
			onQueryFailed();
		}
	};

	/**
	 * China Unicom path: the tone settings give the default ring's id, then queryUserTones maps
	 * that id to a name and singer.
	 */
	private RequestCallback cuQueryCallback = new RequestCallback(){
		@Override
		public void onSuccess(VipQueryResult.ResponseBase response){
			super.onSuccess(response);
			if (response != null && response instanceof VipQueryResult.ToneListResult) {
				VipQueryResult.ToneListResult recevceResult = (VipQueryResult.ToneListResult) response;
				ringId = null;
				if(recevceResult.toneSettings != null ){
					for(int i=0 ; i<recevceResult.toneSettings.length; ++i) {
						// type为"0"的是默认彩铃
						if(recevceResult.toneSettings[i].type.equals("0")){
							ringId = recevceResult.toneSettings[i].toneId;
							Logger.debug(TAG , "default cucc cailing id:" + ringId);
							break;
						}
					}
				}

				// ringId is cleared above, so when no type "0" entry is found the query fails.
				if(!StringUtils.isEmpty(ringId)) {
					// 查询用户的全部铃音，从中找出默认彩铃的名称和歌手
					LoginManager.getInstance().queryUserTones(new RequestCallback(){
						@Override
						public void onSuccess(VipQueryResult.ResponseBase response) {
							super.onSuccess(response);
							if(response instanceof VipQueryResult.UserToneResult){
								VipQueryResult.UserToneInfo[] userToneInfo = ((VipQueryResult.UserToneResult) response).tones;
								if (userToneInfo == null || userToneInfo.length == 0) {
									Logger.debug(TAG, "userToneInfo == null");
								} else {
									for (int i = 0; i < userToneInfo.length; ++i) {
										if (ringId.equals(userToneInfo[i].toneId)) {
											ringName = userToneInfo[i].toneName;
											singerName = userToneInfo[i].singerName;

											// A match sets success, and the check after the loop
											// reads that state to decide whether to report
											// failure.
											queryState = QueryState.success;
											RingData data = new RingData();
											data.cucid = ringId;
											data.name = ringName + "-" + singerName;
											data.duration = 48;
											if (ringItems.size() > 3) {
												ringItems.get(3).duration = 48 * 1000;
												ringItems.get(3).name = ringName + "-" + singerName;
												ringItems.get(3).data = data;
											}
											adapter.notifyDataSetChanged();
											break;
										}
									}
								}
								// If the id is not in the list, the query is recorded as failed.
								if (queryState == QueryState.querying) {
									onQueryFailed();
								}
							}
						}

						@Override
						public void onFailure(VipQueryResult.ResponseBase response) {
							super.onFailure(response);
							onQueryFailed();
						}
					});
				}
				else {
					onQueryFailed();
				}
			}
		}

		@Override
		public void onFailure(VipQueryResult.ResponseBase response){
			super.onFailure(response);
			onQueryFailed();
		}
	};

	/**
	 * buildRingItems sets querying or uninit, and the callbacks move the state to success or fail.
	 * queryColoringState falls back to uninit when the mobile SDK is not ready or no telecom phone
	 * number is stored.
	 */
	private static enum QueryState{
		uninit, // 未初始化
		querying, // 正在查询中
		success, // 成功
		fail,// 失败
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The default Handler constructor binds to the calling thread's Looper, here the main
		// thread. The background task started in onCreateView relies on this handler existing
		// before it posts.
		handler = new SettingHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");

		// Reset before the rebuild, so observer events that arrive while a recreated view is
		// loading are dropped.
		viewReady = false;
		View view = inflater.inflate(R.layout.my_ringtone_setting, container, false);
		listView = (ListView) view.findViewById(R.id.my_ringtone_setting_list);
		adapter = new RingItemAdapter();
		// CurrentRingLoader runs off the main thread. The getActivity check skips the build when
		// the fragment was detached before the task started.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}

				buildRingItems();
				viewReady = true;
				// The adapter is attached only after ringItems exists, and the first coloring
				// query starts from this same message.
				handler.sendEmptyMessage(MSG_SET_ADAPTER);
			}
		});

		// Paired with the detach calls in onDestroyView.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE, ringChangeListener);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestroyView");
		super.onDestroyView();

		if (handler != null) {
			// Drops pending MSG_INIT_SDK, MSG_SET_ADAPTER and refresh messages so none of them run
			// against a destroyed view.
			handler.removeCallbacksAndMessages(null);
		}

		if(refreshTimer != null){
			refreshTimer.cancel();
		}

		// Stops any preview started from this list when the view goes away.
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
		}

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE, ringChangeListener);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement RingSettingListener, because every navigation from
			// this screen goes through it.
			settingListener = (RingSettingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implents ChangRingListener");
		}
	}

	/**
	 * Opens China Mobile coloring service through the SDK behind a loading dialog. On success the
	 * state is set and queryColoringState reloads row 3, which sets querying again. On failure a
	 * carrier confirm dialog is shown, and choosing open there repeats the success path.
	 */
	private void openCmccRing() {
		LoadingDialogUtils.showLoading(getActivity());
		CmccSdkManager.getInstance().openCailing("", new RequestCallback() {
			@Override
			public void onSuccess(VipQueryResult.ResponseBase response) {
				super.onSuccess(response);
				LoadingDialogUtils.dismissLoading();
				queryState = QueryState.success;
				queryColoringState();
			}

			@Override
			public void onFailure(VipQueryResult.ResponseBase response) {
				super.onFailure(response);
				LoadingDialogUtils.dismissLoading();
				queryState = QueryState.fail;
				new CarrierConfirmDialog(getActivity(), R.style.MelnoDexDialog, CommonUtils.Carrier.cm, new CarrierConfirmDialog.CarrierConfirmCallback() {
					@Override
					public void onResult(CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult ret) {
						if (ret == CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult.open) {
							queryState = QueryState.success;
							queryColoringState();
						}
					}
				}).show();
			}
		});
	}

	/**
	 * Same flow as openCmccRing, but through the Unicom LoginManager.
	 */
	private void openCuRing(String phoneNum){
		LoadingDialogUtils.showLoading(getActivity());
		LoginManager.getInstance().openCailing(new RequestCallback() {
			@Override
			public void onSuccess(VipQueryResult.ResponseBase response) {
				super.onSuccess(response);
				LoadingDialogUtils.dismissLoading();
				queryState = QueryState.success;
				queryColoringState();
			}

			@Override
			public void onFailure(VipQueryResult.ResponseBase response) {
				super.onFailure(response);
				LoadingDialogUtils.dismissLoading();

				queryState = QueryState.fail;
				new CarrierConfirmDialog(getActivity(), R.style.MelnoDexDialog, CommonUtils.Carrier.cu, new CarrierConfirmDialog.CarrierConfirmCallback(){
					@Override
					public void onResult(CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult ret) {
						if (ret == CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult.open) {
							queryState = QueryState.success;
							queryColoringState();
						}
					}
				}).show();
			}
		});
	}

	/**
	 * Telecom open flow for phoneNum. A failure only shows a wait toast when the number's open
	 * state is wait_open; otherwise it shows the confirm dialog.
	 */
	private void openCtRing(final String phoneNum){
		LoadingDialogUtils.showLoading(getActivity());
		SmsAuthService.getInstance().openCailing(phoneNum, new RequestCallback() {
			@Override
			public void onSuccess(VipQueryResult.ResponseBase response) {
				super.onSuccess(response);
				LoadingDialogUtils.dismissLoading();

				queryState = QueryState.success;
				queryColoringState();
			}

			@Override
			public void onFailure(VipQueryResult.ResponseBase response) {
				super.onFailure(response);
				LoadingDialogUtils.dismissLoading();

				queryState = QueryState.fail;
				// 正在开通中时只提示等待，否则弹出开通确认框
				if(SmsAuthService.getInstance().getOpenState(phoneNum).equals(SmsAuthService.AuthState.wait_open)){
					ToastUtils.show("正在为您开通业务，请耐心等待一会儿.");
				}
				else {
					new CarrierConfirmDialog(getActivity(), R.style.MelnoDexDialog, CommonUtils.Carrier.ct, new CarrierConfirmDialog.CarrierConfirmCallback() {
						@Override
						public void onResult(CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult ret) {
							if (ret == CarrierConfirmDialog.CarrierConfirmCallback.CarrierConfirmResult.open) {
								queryState = QueryState.success;
								queryColoringState();
							}
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Shows the loading and waiting views, then after 4000 ms MSG_INIT_SDK starts SDK
	 * initialisation. Success goes to the coloring screen, and failure falls back to manual phone
	 * input.
	 */
	private void initMobileSdk() {
		Logger.debug(TAG, "准备初始化移动sdk");
		LoadingDialogUtils.showLoadingWithText(getActivity(), "正在初始化，请稍候...");
		LoadingDialogUtils.showWaiting(getActivity());
		handler.sendEmptyMessageDelayed(MSG_INIT_SDK, 4000);
	}

	/**
	 * Shown only while the activity is alive and not finishing. An entered number is saved on the
	 * user, who is marked as logged in with status 1. User name and uid ("phone_" followed by the
	 * number) are set only for a user who was not already logged in.
	 */
	private void showPhoneInput(final String msg, CommonUtils.Carrier carrier){
		if(getActivity() != null && !getActivity().isFinishing()) {
			new PhoneInputDialog(getActivity(), R.style.MelnoDexDialog, msg, carrier, new PhoneInputDialog.PhoneInputCallback(){
				@Override
				public void onPhoneEntered(String phoneNum) {
					queryState = QueryState.success;
					UserInfo info = DataManager.getUserManager().getUserInfo();
					if (!info.isLogin()) {
						info.setUserName(phoneNum);
						info.setUid("phone_" + phoneNum);
					}
					info.setPhoneNum(phoneNum);
					info.setLoginStatus(1);

					DataManager.getUserManager().setUserInfo(info);
					// Tells user-center observers about the login before opening the coloring
					// screen.
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
						@Override
						public void call() {
							observer.onLogin(1, true, "", "");
						}
					});
					settingListener.onChangeRing(RingSettingFragment.SETTING_CAILING);
				}

			}).show();
		}
	}

	private void buildRingItems() {
		// Rows are appended in a fixed order: ringtone, notification, alarm, then coloring ring.
		// The adapter labels and the row-3 updates address rows by index 0 to 3, while
		// refreshRingItem finds rows by type.
		ringItems = new ArrayList<RingItem>();
		CurrentRingLoader rLoader = new CurrentRingLoader(getActivity());
		CurrentRingLoader.CurrentRings rings = rLoader.load();

		if (rings.ringtone != null) {
			ringItems.add(new RingItem(
					rings.ringtone.name,
					rings.ringtone.duration,
					createRingtoneData(rings),
					RingItemType.ringtone));
		}

		if (rings.notification != null) {
			ringItems.add(new RingItem(
					rings.notification.name,
					rings.notification.duration,
					createNotificationData(rings),
					RingItemType.notification));
		}

		if (rings.alarm != null) {
			ringItems.add(new RingItem(
					rings.alarm.name,
					rings.alarm.duration,
					createAlarmData(rings),
					RingItemType.alarm));
		}
		// 添加当前彩铃设置
		switch(CarrierUtils.getCarrier()){
			// Each carrier adds the coloring row only when its matching isCmcc, isCucc or isCtcc
			// check also passes. Otherwise, and for any other carrier, there is no row 3 and
			// queryState keeps its previous value.
			case cm:
				if (CarrierUtils.isCmcc()) {
					// With the SDK ready, the row shows the querying hint; without it, the row
					// invites the user to set a coloring ring.
					if (CmccSdkManager.getInstance().getInitStatus().equals(CmccSdkManager.SdkStatus.success)){
						queryState = QueryState.querying;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.query_coloring_hint), 0, null, RingItemType.cailing));
					} else {
						queryState = QueryState.uninit;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.set_coloring_hint), 0, null, RingItemType.cailing));
					}
				}
				break;
			case cu:
				if (CarrierUtils.isCucc()) {
					// Unicom and Telecom choose querying or uninit by whether a phone number is
					// stored.
					if (!StringUtils.isEmpty(DataManager.getUserManager().getUserInfo().getPhoneNum())) {
						queryState = QueryState.querying;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.query_coloring_hint), 0, null, RingItemType.cailing));
					} else {
						queryState = QueryState.uninit;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.set_coloring_hint), 0, null, RingItemType.cailing));
					}
				}
				break;
			case ct:
				if (CarrierUtils.isCtcc()) {
					if (!StringUtils.isEmpty(DataManager.getUserManager().getUserInfo().getPhoneNum())) {
						queryState = QueryState.querying;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.query_coloring_hint), 0, null, RingItemType.cailing));
					} else {
						queryState = QueryState.uninit;
						ringItems.add(new RingItem(RingDDApp.getContext().getString(R.string.set_coloring_hint), 0, null, RingItemType.cailing));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The loader gives durations in milliseconds and RingData keeps seconds, here and in the two
	 * builders below. For example, 30500 becomes 30 by integer division, while the row itself
	 * keeps 30500.
	 */
	private RingData createAlarmData(CurrentRingLoader.CurrentRings rings) {
		RingData data = new RingData();
		data.localPath = rings.alarm.localPath;
		data.name = rings.alarm.name;
		data.duration = rings.alarm.duration / 1000;

		return data;
	}

	private RingData createRingtoneData(CurrentRingLoader.CurrentRings rings) {
		RingData data = new RingData();
		data.localPath = rings.ringtone.localPath;
		data.name = rings.ringtone.name;
		data.duration = rings.ringtone.duration / 1000;

		return data;
	}

	private RingData createNotificationData(CurrentRingLoader.CurrentRings rings) {
		RingData data = new RingData();
		data.localPath = rings.notification.localPath;
		data.name = rings.notification.name;
		data.duration = rings.notification.duration / 1000;

		return data;
	}

	// 重新读取指定类型的当前铃声并刷新列表（1: 来电, 2: 短信, 4: 闹钟）
	private void refreshRingItem(int ringType){
		// Reloads all current rings but updates only the row of the given type. Any other type
		// value just redraws the list.
		CurrentRingLoader rLoader = new CurrentRingLoader(getActivity());
		CurrentRingLoader.CurrentRings rings = rLoader.load();
		switch (ringType) {
			case 1:
				if (rings.ringtone != null) {
					updateRingItem(RingItemType.ringtone, rings.ringtone.name, rings.ringtone.duration, createRingtoneData(rings));
				}
				break;
			case 2:
				if (rings.notification != null) {
					updateRingItem(RingItemType.notification, rings.notification.name, rings.notification.duration, createNotificationData(rings));
				}
				break;
			case 4:
				if (rings.alarm != null) {
					updateRingItem(RingItemType.alarm, rings.alarm.name, rings.alarm.duration, createAlarmData(rings));
				}
				break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds the row by type rather than by index, so it still works when earlier rows were
	 * skipped. A type with no row changes nothing.
	 */
	private void updateRingItem(RingItemType type, String name, int duration, RingData data) {
		for (RingItem item : ringItems) {
			if (item.type == type) {
				item.duration = duration;
				item.name = name;
				item.data = data;
				return;
			}
		}
	}

	private void queryColoringState(){
		// 按运营商查询当前彩铃
		queryState = QueryState.querying;
		adapter.notifyDataSetChanged();

		CommonUtils.Carrier carrier = CarrierUtils.getCarrier();
		switch (carrier) {
			case cm:
				if (CarrierUtils.isCmcc()) {
					if(CmccSdkManager.getInstance().getInitStatus().equals(CmccSdkManager.SdkStatus.success)){
						CmccSdkManager.getInstance().queryDefaultRing("", cmccQueryCallback);
					}
					else{
						queryState = QueryState.uninit;
					}
				}
				break;
			case cu:
				if (CarrierUtils.isCucc()) {
					// Unicom always sends the request, even when buildRingItems marked the row
					// uninit for lack of a phone number; cuQueryCallback then settles the state.
					LoginManager.getInstance().queryToneSettings(cuQueryCallback);
				}
				break;
			case ct:
				if (CarrierUtils.isCtcc()) {
					UserInfo tmpInfo = DataManager.getUserManager().getUserInfo();
					// With no stored phone number no request is sent, and queryState goes back to
					// uninit so tapping change asks for the number.
					if (!StringUtils.isEmpty(tmpInfo.getPhoneNum())) {
						SmsAuthService.getInstance().queryDefaultRing(tmpInfo.getPhoneNum(), ctQueryCallback);
					} else {
						queryState = QueryState.uninit;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shared failure end for all three carrier paths. The row keeps its old duration and data, but
	 * its label becomes the error string, and a toast is shown.
	 */
	private void onQueryFailed(){
		queryState = QueryState.fail;
		//查询失败要另外显示
		if(ringItems.size() > 3){
			ringItems.get(3).name = RingDDApp.getContext().getString(R.string.set_coloring_error);
		}
		adapter.notifyDataSetChanged();
		ToastUtils.show("当前彩铃查询失败，请稍后再试");
	}

	/**
	 * Implemented by the host activity. ringType is 0 to 2 for the local rows and SETTING_CAILING
	 * for the coloring ring.
	 */
	public interface RingSettingListener {
		void onChangeRing(int ringType);
	}

	public enum RingItemType {
		ringtone,
		notification,
		alarm,
		cailing
	}

	/**
	 * One list row. name is shown as-is; duration is in milliseconds, and 0 hides the duration
	 * views; type is used by updateRingItem and the play button; data is handed to the player.
	 */
	private class RingItem {
		public String name;
		public int duration;
		public RingItemType type;
		public RingData data;

		public RingItem(String name, int duration, RingData data, RingItemType type) {
			this.name = name;
			this.duration = duration;
			this.data = data;
			this.type = type;
		}
	}

	/**
	 * Views are recycled, so getView rebinds everything on each call: listeners, text and every
	 * icon's visibility are reset each time.
	 */
	private class RingItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ringItems.size();
		}

		@Override
		public Object getItem(int i) {
			return ringItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflator.inflate(R.layout.listitem_current_ring, viewGroup, false);
			}

			TextView tvRingType = (TextView) view.findViewById(R.id.tv_ring_type);
			TextView tvRingName = (TextView) view.findViewById(R.id.tv_ring_name);
			TextView tvDuration = (TextView) view.findViewById(R.id.tv_duradion);
			Button btnChangeRing = (Button) view.findViewById(R.id.btn_change_ring);
			ImageView ivDuration = (ImageView) view.findViewById(R.id.iv_duration);

			// A new listener is created per bind so it captures this row's position.
			btnChangeRing.setOnClickListener(new ChangeButtonListener(position));
			tvRingName.setText(ringItems.get(position).name);
			// A duration of 0 hides the duration text and icon. Otherwise milliseconds are shown
			// as whole seconds with a floor of 1: 48000 shows 48, and 400 divides to 0 and shows
			// 1.
			if (ringItems.get(position).duration == 0) {
				tvDuration.setVisibility(View.GONE);
				ivDuration.setVisibility(View.GONE);
			} else {
				int duration = ringItems.get(position).duration / 1000;
                if (duration == 0) {
                    duration = 1;
                }
				tvDuration.setText("时长:" + duration + "秒");
			}

			// Labels come from the position, not the row type, so positions 0 to 3 are read as
			// ringtone, message, alarm and coloring ring.
			switch (position) {
				case 0:
					tvRingType.setText("来电铃声");
                    break;
				case 1:
					tvRingType.setText("短信铃声");
                    break;
				case 2:
					tvRingType.setText("闹钟铃声");
                    break;
				case 3:
					tvRingType.setText("当前彩铃");
					break;
			}

			final ImageView playImg = (ImageView) view.findViewById(R.id.ringitem_play);
			playImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stored before any check, so the next redraw treats this row as the selected
					// one.
					selectedPosition = position;

					// Local rows need data with a non-empty localPath. The coloring row plays only
					// when queryState is success and a query callback has filled its data.
					switch (ringItems.get(position).type) {
						case ringtone:
						case notification:
						case alarm:
							RingData data = ringItems.get(position).data;
							if (data != null) {
								if (TextUtils.isEmpty(data.localPath)) {
									ToastUtils.show(R.string.no_ring_hint);
									return;
								}
							} else {
								return;
							}
							break;
						case cailing:
							switch (queryState){
								case uninit:
									ToastUtils.show("请先设置一首彩铃吧");
									return;
								case fail:
									ToastUtils.show("未查询到您的当前彩铃");
									return;
								case querying:
									ToastUtils.show("正在查询彩铃状态，请稍候...");
									return;
							}
							if (ringItems.get(position).data == null) {
								Logger.error(TAG, "cailing data error");
								return;
							}
							break;
					}

					PlayerService player = PlayerManager.getInstance().getPlayerService();
					if (player != null) {
						// Starts playback and redraws; the play-status observer then updates
						// isPlayingRing as the player reports.
						player.playRing(ringItems.get(position).data, "");
						adapter.notifyDataSetChanged();
					} else {
						Logger.error(TAG, "PlayerService is unavailable!");
					}
				}
			});

			ImageView pauseImg = (ImageView) view.findViewById(R.id.ringitem_pause);
			pauseImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PlayerService player = PlayerManager.getInstance().getPlayerService();
					if (player != null) {
						player.pause();
					}
				}
			});

			ImageView failImg = (ImageView) view.findViewById(R.id.ringitem_failed);
			failImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The fail icon retries playback of the row's data directly.
					PlayerService player = PlayerManager.getInstance().getPlayerService();
					if (player != null) {
						player.playRing(ringItems.get(position).data, "");
						adapter.notifyDataSetChanged();
					} else {
						Logger.error(TAG, "PlayerService is unavailable!");
					}
				}
			});

			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ringitem_download_progress);
			// Every row starts in the idle layout: play icon visible, and pause, fail and download
			// progress hidden.
			progressBar.setVisibility(View.INVISIBLE);
			CircleProgressBar circleProgressBar = (CircleProgressBar) ViewFinder.get(view, R.id.play_progress_bar);
			playImg.setVisibility(View.VISIBLE);
			pauseImg.setVisibility(View.INVISIBLE);
			failImg.setVisibility(View.INVISIBLE);

			// 按照播放器的当前状态设置当前View的状态（播放、暂停、下载中）
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			// Only the selected row follows the player, and only while isPlayingRing is set.
			// Status 1 shows the progress bar, status 2 the pause icon, statuses 3 to 6 the play
			// icon, and other values keep the idle layout.
			if (position == selectedPosition && player != null) {
				if (isPlayingRing) {
					switch (player.getStatus()) {
						case 1:
							progressBar.setVisibility(View.VISIBLE);
							playImg.setVisibility(View.INVISIBLE);
							break;
						case 2:
							pauseImg.setVisibility(View.VISIBLE);
							playImg.setVisibility(View.INVISIBLE);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							playImg.setVisibility(View.VISIBLE);
							break;
					}
				} else {
					playImg.setVisibility(View.VISIBLE);
				}
			} else {
				playImg.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

	/**
	 * Runs on the main Looper it was bound to in onCreate. Every message that touches views or the
	 * adapter is handled here.
	 */
	private class SettingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
                case MSG_SET_ADAPTER:
					listView.setAdapter(adapter);
					queryColoringState();
					break;
				case MSG_REFRESH_RING:
					// Ring type posted by ringChangeListener: 1, 2 and 4 reload the matching local
					// row, 16 reruns the coloring query, and any other value only redraws.
					int ringType = (Integer) msg.obj;
					switch (ringType){
						case 1:
						case 2:
						case 4:
							refreshRingItem(ringType);
							break;
						case 16:
							queryColoringState();
							break;
					}
					adapter.notifyDataSetChanged();
					break;
				case MSG_NOTIFY_CHANGED:
					adapter.notifyDataSetChanged();
					break;
                case MSG_INIT_SDK:
					// Hides the waiting view before SDK initialisation starts. The loading dialog
					// stays up until the init callback dismisses it.
					LoadingDialogUtils.dismissWaiting();
					CmccSdkManager.getInstance().initSdk(new RequestCallback() {
						@Override
						public void onSuccess(VipQueryResult.ResponseBase response) {
							super.onSuccess(response);
							LoadingDialogUtils.dismissLoading();
							settingListener.onChangeRing(RingSettingFragment.SETTING_CAILING);
						}

						@Override
						public void onFailure(VipQueryResult.ResponseBase response) {
							super.onFailure(response);
							LoadingDialogUtils.dismissLoading();
							showPhoneInput("", CommonUtils.Carrier.cm);
						}
					});
					break;
			}
		}
	}

	/**
	 * Click handler for each row's change button. It holds the row position captured at bind time.
	 */
	private class ChangeButtonListener implements View.OnClickListener {
		private int position;

		public ChangeButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			switch (position) {
				// Positions 0 to 2 are forwarded unchanged as the ring type.
				case 0:
				case 1:
				case 2:
					settingListener.onChangeRing(position);
					break;
				default:
					// Position 3 and above. For China Mobile with the SDK ready, the coloring
					// screen opens at once. Otherwise queryState picks the step: uninit starts SDK
					// init, and fail tries to open the service. querying has no case in any
					// carrier branch, so a tap then does nothing.
					switch (CarrierUtils.getCarrier()) {
						case cm:
							if (CmccSdkManager.getInstance().getInitStatus().equals(CmccSdkManager.SdkStatus.success)) {
								settingListener.onChangeRing(SETTING_CAILING);
							} else {
								switch (queryState) {
									case success:
										settingListener.onChangeRing(SETTING_CAILING);
										break;
									case uninit:
										/**
										 * 尝试初始化移动SDK，初始化失败后
										 * 提示手动输入手机号
										 */
										initMobileSdk();
										break;
									case fail:
										openCmccRing();
										break;
								}
							}
							break;
						case cu:
							switch (queryState){
								case success:
									settingListener.onChangeRing(SETTING_CAILING);
									break;
								case uninit:
								case fail:
									String phoneNum = DataManager.getUserManager().getUserInfo().getPhoneNum();
									// Unicom opens directly only when a phone number and a
									// LoginManager token for it both exist; otherwise the number
									// is asked for first.
									if (!TextUtils.isEmpty(phoneNum) && LoginManager.getInstance().hasToken(phoneNum)) {
										openCuRing(phoneNum);
									} else {
										new PhoneInputDialog(getActivity(), R.style.MelnoDexDialog, "", CommonUtils.Carrier.cu, new PhoneInputDialog.PhoneInputCallback() {
											@Override
											public void onPhoneEntered(String phoneNum) {
												openCuRing(phoneNum);
											}
										}).show();
									}
									break;
							}
							break;
						case ct:
							switch (queryState){
								case success:
									settingListener.onChangeRing(SETTING_CAILING);
									break;
								case uninit:
								case fail:
									String phoneNum = DataManager.getUserManager().getUserInfo().getPhoneNum();
									// Telecom needs only a stored phone number to open directly;
									// without one, the number is asked for first.
									if(!TextUtils.isEmpty(phoneNum)){
										openCtRing(phoneNum);
									}
									else {
										new PhoneInputDialog(getActivity(), R.style.MelnoDexDialog, "", CommonUtils.Carrier.ct, new PhoneInputDialog.PhoneInputCallback() {
											@Override
											public void onPhoneEntered(String phoneNum) {
												openCtRing(phoneNum);
											}
										}).show();
									}
									break;
							}
							break;
					}
			}
		}
	}

	private Timer refreshTimer;
}
