/*
 * Runs a live room screen: it requests the room info, then the live config, and on success opens a
 * SocketRouter connection and sends login and join messages. Socket callbacks are posted to
 * mHandler, so each parsed LiveMessage is filtered by checkMessage and dispatched on the main
 * thread, by MessageKey and flag, to a LiveMessageProcess subclass. Those handlers append to
 * per-page message adapters shown in a ViewPager, open or close players through
 * LiveObjectController and refresh LiveController. The room, mic user, config and controllers are
 * static and shared with the static permission helpers, and onCreate must run initRoom, initUI and
 * initData in that order.
 */
package cn.symetix.aichang.room;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aichang.sdk.R;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.gift.GiftUtils;
import cn.symetix.aichang.room.message.ClubMessage;
import cn.symetix.aichang.room.message.ContextError;
import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.room.message.MessageKey;
import cn.symetix.aichang.room.message.MicMessage;
import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.SimpleMessage;
import cn.symetix.aichang.room.message.SocketMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.sdk.ACException;
import com.soldaren.ui.utils.BaseFragmentActivity;
import cn.symetix.aichang.ui.DownloadFragment;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.PreferencesUtils;
import cn.symetix.aichang.utils.SharedPreferencesUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import com.soldaren.ringtone.kernel.Logger;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.IAdView;
import com.melnodex.mobads.IAdViewListener;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.UserAccount;
import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.GiftListRequest;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.NotifyKey;
import com.garretra.kshare.requestobjs.LiveRoom;
import com.garretra.kshare.requestobjs.JsonResponseListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives SocketRouter callbacks, which it forwards to mHandler, and dialog button callbacks,
 * which it dispatches by request code.
 */
@SuppressLint({ "CutPasteId", "InflateParams" })
public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener {

	// Intent extra keys that launch writes and that initRoom and onCreate read back.
	public static final String ROOM = "room";
	public static final String PROGRESS = "progress";
	
	public static final String UPDATE_CURRENT_USER = "com.symetix.sdk.updateuser";
	public static final String GET_MIC_NOTIFY_BROADCAST = "get_mic_notify_broadcast";
	// Preference key for showing free gifts (costType "0"). Both gift handlers read it with a
	// default of true, so free gifts show until it is stored as false.
	public static final String PRE_KEY_SHOWFREEGIFT = "isShowFreeGift";
	public static final String PRE_KEY_SHOW_VOICE_GIFT = "isShowVoiceGift";

	// Set in onCreate to the newest instance. onDestroy compares against it, so an older instance
	// destroyed after a newer one was created leaves the shared players alone.
	public static SimpleLiveRoomActivity mInstance;
	// Static so that static helpers such as isAdminUser and canDoConnectMic can read the current
	// room and mic user without an instance; every new room replaces them.
	public static LiveRoom mRoom;
	public static User mMicUser;
	// Created in initRoom, or after the live library download, before the room request.
	// RoomInfoListener writes its room id and requests it, and the response decides whether the
	// socket connects.
	public static LiveConfig mConfig;
	// Taken from the "mMedia" intent extra; ReqMicMessage shows its waiting toast only when this
	// is non-null.
	public String mMedia;

	// Handler what codes: MESSAGE for good socket messages and ERROR for failed ones, while Event
	// (4) is used by SendMessageToHandle. They must stay distinct from the download codes 3000 to
	// 3002 that the same Handler switches on.
	private static final int ERROR = 2;
	private static final int MESSAGE = 1;

	public static final int Event = 4;

	// Request codes given to the dialogs and switched on in onPositiveButtonClicked and
	// onNegativeButtonClicked.
	protected static final int DIALOG_EXIT_CODE = 101;
	protected static final int DIALOG_MUTED_CODE = 102;
	protected static final int DIALOG_NET_ERROR_CODE = 103;
	
	// Set true in onResume. FinishRoomReceiver finishes the activity only once this is true, so a
	// finish broadcast that arrives before the first onResume does not close it.
	protected boolean isRunningBg = false;
	private PowerManager.WakeLock mWakeLock;
	// Download progress passed in by launch. -1 means none, and any value from 0 up makes onCreate
	// open the download progress view at that value.
	private int mProgress = -1;
	
    private SessionFragmentAdapter mAdapter;
    private ViewPager mPager;
    private RadioGroup groupHead;

    private RelativeLayout mBannnerAdLayout;

    // Read from the "support_ad" extra; it decides whether the banner container is shown and the
    // ad is requested.
    private boolean mSupportAd;

    private String BAIDU_BANNER_APPID = "YOUR_BAIDU_BANNER_APP_ID";
    private String BAIDU_BANNER_POSID = "YOUR_BAIDU_BANNER_POS_ID";
    
    // Asks the ad helper for a banner view and adds it full width to mBannnerAdLayout, which must
    // already have been looked up. If no view comes back, the container is hidden so it takes no
    // space. The listener callbacks do nothing.
    private void initializeBannerAd() {
        IAdView mBaiduBannerAdView = DuoMobAdUtils.Ins.BaiduIns.getAdViewIns(
                this,
                BAIDU_BANNER_APPID,
                BAIDU_BANNER_POSID,
                new IAdViewListener() {
                    @Override
                    public void onAdReady(IAdView adViewIns) {

                    }

                    @Override
                    public void onAdShow(JSONObject info) {
                    }

                    @Override
                    public void onAdClick(JSONObject info) {

                    }

                    @Override
                    public void onAdFailed(String reason) {

                    }

                    @Override
                    public void onAdSwitch() {

                    }

                    @Override
                    public void onAdClose(JSONObject info) {
                    }
                });

        if (mBaiduBannerAdView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            View adView = mBaiduBannerAdView.getAdView();
            mBannnerAdLayout.addView(adView, params);
        } else {
            mBannnerAdLayout.setVisibility(View.GONE);
        }
    }
	
	
	// Starts the room screen from any context. The finish broadcast goes out first so that a room
	// activity already running with isRunningBg set closes. A null room adds no extra, and
	// initRoom then builds a default room; progress and supportAd are always added.
	public static void launch(Context context, LiveRoom room, int progress, boolean supportAd) {

		// Close any room that is already open before starting a new one
		context.sendBroadcast(new Intent(FINISH_ROOM_ACTION));
		Intent intent = new Intent(context, SimpleLiveRoomActivity.class);
		if(room != null) {
			intent.putExtra(ROOM, room);
		}
		intent.putExtra(PROGRESS, progress);
		intent.putExtra("support_ad", supportAd);
        context.startActivity(intent);
	}

	// Registered in onCreate and unregistered in onDestroy; it turns download broadcasts into the
	// handler codes below.
	private DownloadReceiver mDownloadReceiver = null;
	// Handler what codes for download start, progress (value in arg1) and completion.
	public final static int DONWLOAD_START = 3000;
	public final static int DOWNLOAD_PROCESS = 3001;
	public final static int DOWNLOAD_COMP = 3002;
	private FinishRoomReceiver mFinishRoomReceiver = null;
	// Action sent by launch and listened for by FinishRoomReceiver.
	public final static String FINISH_ROOM_ACTION = "com.symetix.sdk.finishroom";

	// setRoomStart re-requests the config only when this is true.
	boolean isRoomPause = false;

	private UserAccount mUser = null;

	// Video containers for the primary and secondary streams, handed to LiveObjectController in
	// initUI; the right one starts hidden.
	private FrameLayout mHeadVideoView = null;
	private FrameLayout mRightVideoView = null;
	private ViewGroup mLiveControlLayout = null;
	private ViewGroup mLiveGiftLayout = null;

	// Holds one adapter per ViewPager page, in page order, so an adapter index equals a page
	// index. Page 0 is reached from the group chat button, 1 from private chat, 2 from spend top
	// and 3 from gift. addMessageToAdapter checks every index against this list.
	private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();

	// The primary stream url comes from the join ack or a ChangeMic message. The right url comes
	// from the join ack's second url or a MultiChangeMic message. openMediaPlayer uses them for
	// slots 0 and 1.
	private Rtmp mPubRtmp = null;
	private Rtmp.RtmpUrls mAudRtmpUrl = null;
	private Rtmp mRightPubRtmp = null;
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	private User mMicRightUser = null;
	// Unread counts for the middle (page 1) and right (page 3) badges. They rise while another
	// page is shown and are zeroed when their page is selected.
	private int mMidNum = 0;
	private int mRightNum = 0;

	private LiveGiftView mGiftView = null;
	private LiveCenterGiftView mCenterGiftView = null;

	// Static so the static isVideoOpen can reach it; replaced in every initUI.
	private static LiveController mController;
	private static LiveObjectController mLiveObjectController;
	private static LiveRoom mHanHuaRoomInfo;

	// Non-null once the matching dialog has been built. showNetError and showRoomMuted use them as
	// guards so each dialog is not stacked.
	MyDialogFragment netErrorDialog = null;
	MyDialogFragment mutedDialog = null;
	
	// Unregisters any existing receiver first, so calling this twice does not leave two receivers
	// each handling the same broadcast.
	private void registerDownloadReceiver(Context context) {
		if (mDownloadReceiver != null) {
			unregisterDownloadReceiver(context);
		}
		mDownloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.symetix.aichang.startdownload");
		intentFilter.addAction("cn.symetix.aichang.downloadprogress");
		intentFilter.addAction("cn.symetix.aichang.downloadcomplite");
		context.registerReceiver(mDownloadReceiver, intentFilter);
	}

	public void unregisterDownloadReceiver(Context context) {
		if (mDownloadReceiver != null) {
			context.unregisterReceiver(mDownloadReceiver);
			mDownloadReceiver = null;
		}
	}

	// Registers at most once. A failing registerReceiver is swallowed and the field stays set.
	private void registerFinishRoomReceiver(){
		if(mFinishRoomReceiver==null){
			mFinishRoomReceiver = new FinishRoomReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(FINISH_ROOM_ACTION);
			try {
				registerReceiver(mFinishRoomReceiver, intentFilter);
			} catch (Exception e) {
			}	
		}
	}
	
    // Clears the field even when nothing was registered; any unregister exception is swallowed.
    private void unregisterFinishRoomReceiver(){
        try {
        	if(mFinishRoomReceiver!=null){
        		unregisterReceiver(mFinishRoomReceiver);
        	}
        	mFinishRoomReceiver = null;
		} catch (Exception e) {
		}	
    }
    
	public PhoneStatReceiver mPhoneStatReceiver;

	// Closes the room as soon as the phone starts ringing; other call states are ignored.
	public class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Logger.d(TAG, "tm.getCallState() = " + tm.getCallState());
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if(SimpleLiveRoomActivity.this != null){
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	public void registerPhoneStatReceiver() {
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Highest priority, so this receiver comes first when the phone state broadcast is
		// delivered in order.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mPhoneStatReceiver, intentFilter);
	}

	public void unregisterPhoneStatReceiver() {
		if (mPhoneStatReceiver != null) {
			unregisterReceiver(mPhoneStatReceiver);
			mPhoneStatReceiver = null;
		}
	}

	// Makes sure the application data is initialised before super.onCreate; an ACException is only
	// printed, so setup continues. The room, views and data are then built in a fixed order and
	// the receivers are registered, each of which onDestroy unregisters.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			if(!KShareApplication.getInstance().isInitData) {
				KShareApplication.getInstance().initData(false);
			}

		} catch (ACException e) {
			e.printStackTrace();
		}
		
		super.onCreate(savedInstanceState);

        mInstance = this;
		setContentView(R.layout.activity_room_sample);
		mProgress = getIntent().getIntExtra(PROGRESS, -1);
		
		// Order matters. initRoom sets mRoom, and initUI finds mPager and creates the gift views
		// and controllers. initData needs all of them for the pager adapter and the message
		// adapters.
		initRoom();
		initUI();
		initData();
		// Looked up before initializeBannerAd, which adds the ad view into it.
		mBannnerAdLayout = (RelativeLayout) findViewById(R.id.banner_ad_layout);
		mSupportAd = getIntent().getBooleanExtra("support_ad", false);
		if (mSupportAd) {
            mBannnerAdLayout.setVisibility(View.VISIBLE);
		    initializeBannerAd();
        } else {
            mBannnerAdLayout.setVisibility(View.GONE);
        }
		
		registerDownloadReceiver(this);
		registerPhoneStatReceiver();
		registerFinishRoomReceiver();
		
		DownloadService.mFrom="zhibo";
		// Shows download progress passed through launch. For a progress of 40, the handler calls
		// updateDownloadProcess(40), which creates the download fragment and sets it to 40.
		if(mProgress >= 0) {
			Message message = new Message();
			message.what = DOWNLOAD_PROCESS;
			message.arg1 = mProgress;
			mHandler.sendMessage(message);
		}
		
		// Broadcasts the "aichang_start_play" action once the room is set up.
		Intent intent = new Intent();
		intent.setAction("aichang_start_play");
		sendBroadcast(intent);
	}
	
	
	// Stops and frees the players only if this is still the current instance. launch can start a
	// newer room whose onCreate replaces mInstance and the static mLiveObjectController, and those
	// must survive the old instance's destroy. The socket and the receivers are always released.
	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy");
		super.onDestroy();
        
		if (mInstance == this) {
			// 关闭当前的语音播放
			downMic();
			// 结束界面时候释放所以的播放媒体
			mLiveObjectController.removeAll();
		}
		if (mRouter != null) {
			mRouter.disconnect();
			mRouter = null;
		}
		
		unregisterDownloadReceiver(this);
		unregisterPhoneStatReceiver();
		unregisterFinishRoomReceiver();
        
		
        try {
            KShareApplication.getInstance().onDestroy();
        } catch (ACException e) {
            e.printStackTrace();
        }
	}
	
	// Stamps the receipt time, which processSocketMessage later copies into the parsed message's
	// mBegin, and posts the message to mHandler. A null error or code 0 goes as MESSAGE and any
	// other code as ERROR; a null message is dropped.
	@Override
	public void OnMessageReceived(SocketMessage message) {
		if (message != null) {
			message.mBeginTime = System.currentTimeMillis();
			if(message.mError == null || message.mError.getError() == 0) {
				Message.obtain(mHandler, MESSAGE, message).sendToTarget();
			} else {
				Message.obtain(mHandler, ERROR, message).sendToTarget();
			}
		}
	}

	// Socket failures always take the ERROR path; the handler ignores them if mError is null.
	@Override
	public void OnSocketError(SocketMessage message) {
		if (message != null) {
			Message.obtain(mHandler, ERROR, message).sendToTarget();
		}
	}
	
	// Forwards only the Event code to mHandler; other codes and null messages are dropped.
	// mHandler then processes the object only if it is an EventMessage.
	public void SendMessageToHandle(int what, Object message) {
		Logger.d("SocketRouter", "sendmessage to handle what: " + what + "; obj: " + message);
		if (message == null) {
			return;
		}
		switch (what) {
		case Event:
			Message.obtain(mHandler, what, message).sendToTarget();
			break;
		}
	}

	private SocketRouter mRouter = null;
	private User mRecorderUser = null;

	// Maps each MessageKey to the handler that choseMessageProcess calls; a key missing from this
	// map is logged and skipped. It is built by an instance initializer on an anonymous HashMap
	// subclass, which needs its own serialVersionUID because HashMap is Serializable.
	private HashMap<MessageKey, LiveMessageProcess> mMessageProcessMap = new HashMap<MessageKey, LiveMessageProcess>() {
		private static final long serialVersionUID = 1L;

		{
			put(MessageKey.Message_AdjustMic, new AdjustMicMessage());
			put(MessageKey.Message_CancelMic, new CancelMicMessage());
			put(MessageKey.Message_ChangeBanzou, new ChangeBanzouMessage());
			put(MessageKey.Message_ChangeMic, new ChangeMicMessage());
			put(MessageKey.Message_CloseMic, new CloseMicMessage());
			put(MessageKey.Message_Family, new FamilyMessage());
			put(MessageKey.Message_FAMILY_DISSOLVE, new FamilyDisMessage());
			put(MessageKey.Message_Gift, new GiftMessageProcess());
			put(MessageKey.Message_Join, new JoinMessage());
			put(MessageKey.Message_KickUser, new KickUserMessage());
			put(MessageKey.Message_Leave, new LeaveMessage());
			put(MessageKey.Message_Media, new MediaMessage());
			put(MessageKey.Message_MuteRoom, new MuteRoomMessage());
			put(MessageKey.Message_OpenMic, new OpenMicMessage());
			put(MessageKey.Message_ReqMic, new ReqMicMessage());
			put(MessageKey.Message_RoomMod, new RoomModMessage());
			put(MessageKey.Message_RoomUpdate, new RoomUpdateMessage());
			put(MessageKey.Message_STalk, new STalkMessage());
			put(MessageKey.Message_Talk, new TalkMessage());
			put(MessageKey.Message_Toast, new ToastMessage());
			put(MessageKey.Message_ServerSys, new ServerSysMessage());

			put(MessageKey.Message_MultiReqMic, new MultiReqMicMessage());
			put(MessageKey.Message_MultiInviteMic, new MultiInviteMicMessage());
			put(MessageKey.Message_MultiChangeMic, new MultiChangeMicMessage());
			put(MessageKey.Message_MultiCloseMic, new MultiColseMicMessage());
			put(MessageKey.Message_MultiConfirmMic,
					new MultiConfirmMicMessage());
			put(MessageKey.Message_MultiMedia, new MultiMediaMessage());
			put(MessageKey.Message_MultiCancelMic, new MultiCancelMicMessage());
			put(MessageKey.Message_GlobalGift, new GlobalGiftMessageProcess());
		}
	};

	// Handles the live config response. Status -1000 is the only value that starts the socket
	// connection. Statuses 503 and 533 open the blocking muted dialog, and every other status is
	// shown as a toast.
	private JsonResponseListener mLiveConfigListener = new JsonResponseListener() {

		@Override
		public void onResponse(JSONObject json) {
			super.onResponse(json);
			mConfig.parse(json);
			if (mConfig.status == -1000) {
				// Runs on an AsyncTask so that router.connect() and the login and join sends
				// happen off the main thread.
				new ConnectRoomTask().execute();
			} else {
                int status = mConfig.getStatus();
			    if (status == 503 || status == 533) {
			        showRoomMuted(ContextError.getErrorString(mConfig.getStatus()));
                }
                else {
                    KShareUtil.showToastJsonStatus(SimpleLiveRoomActivity.this, mConfig);
                }
			}
		}
	};

	// Runs connectRoom with the host and port from mConfig; a null config does nothing. The pre
	// and post hooks only call super.
	private class ConnectRoomTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (mConfig != null) {
				connectRoom(mConfig.host, mConfig.port);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private void setRoomPause() {
		if (mLiveObjectController == null) {
			return;
		}
	}

	// Re-requests the live config when the room was marked paused; the config response then
	// reconnects through mLiveConfigListener.
	private void setRoomStart() {
		if (mLiveObjectController == null) {
			return;
		}
		if (!isRoomPause) {
			return;
		}
		if (mConfig != null) {
			mConfig.request();
		}
	}

	// Releases the screen wake lock taken in onResume so the screen can turn off while the room is
	// hidden, and closes a visible download view.
	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		setRoomPause();

		if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
			KShareUtil.pop(mDownloadFragment);
			mDownloadFragment = null;
		}

	}

	// Takes a bright-screen wake lock only if none is held, pairing with the release in onPause,
	// and refreshes the logged-in account. Clearing isCallOnSave marks that fragment transactions
	// are allowed again.
	@Override
	public void onResume() {
		super.onResume();
		if(mWakeLock == null){
			mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			mWakeLock.acquire();
		}
		if(Session.getCurrentAccount().isLogin()){
			Session.getSharedSession().updateAccount();
		}
		UserAccount user = Session.getCurrentAccount();

		if (mUser == null) {
			mUser = user;
		}
		mUser = user;

		Logger.d(TAG, "onResume");

		isRunningBg = true;
		
		isCallOnSave = false;
	}

	// Clears the player info and removes every player before finishing, so playback stops at once
	// instead of waiting for onDestroy.
	@Override
	public void finish() {
		if (mController != null) {
			showPlayerInfo(null, false);
		}
		closeMediaPlayer(-1);
		super.finish();
	}
	
	// The muted and exit dialogs close the room. The net error dialog's positive button
	// re-requests the config, and a successful response reconnects. Clearing netErrorDialog lets
	// showNetError open a new dialog if that reconnect fails too.
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case DIALOG_MUTED_CODE:
		case DIALOG_EXIT_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			if(mConfig != null) {
				mConfig.request();
			}
			netErrorDialog = null;
			break;
		default:
			break;
		}
	}

	// Cancel on the muted or net error dialog closes the room; other codes do nothing.
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {
		case DIALOG_MUTED_CODE:
		case DIALOG_NET_ERROR_CODE:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void backAffirm() {
		finish();
	}

	// Back is consumed and closes the room through backAffirm; other keys get the default
	// handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyDown: " + keyCode + "; home: " + KeyEvent.KEYCODE_HOME);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAffirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Drops the message when there is no router or it is not active, so callers get no error while
	// offline.
	public void sendSocketMessage(LiveMessage message) {
		if (mRouter != null && mRouter.isActive()) {
			mRouter.sendMessage(message.getSocketMessage(), false);
		}
	}
	
	// True between onSaveInstanceState and the next onResume. The live library download callback
	// checks it and skips dismissing its dialog, because fragment transactions after state saving
	// raise an exception.
	boolean isCallOnSave = false;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isCallOnSave = true;
	}

	MyDialogFragment dialog = null;
	DownloadFragment mDownloadFragment = null;

	// Pushes a new download fragment from the bottom unless one is already visible.
	private void createDownloadProcessDialog() {
		if (mDownloadFragment != null && mDownloadFragment.isVisible()) {
			return;
		}

		mDownloadFragment = new DownloadFragment();
		KShareUtil.pushFromBottom(this, mDownloadFragment, R.id.container);

	}

	// If no fragment exists, it creates one and calls itself once more. The second call finds
	// mDownloadFragment set and updates it, so the recursion stops after one level.
	private void updateDownloadProcess(int progress) {
		if (mDownloadFragment != null) {
			mDownloadFragment.updateProgress(progress);
		} else {
			createDownloadProcessDialog();
			updateDownloadProcess(progress);
		}
	}

	// Pops and forgets the fragment; a later progress update creates a new one.
	private void closeDownloadProcess() {
		if (mDownloadFragment != null) {
			KShareUtil.pop(mDownloadFragment);
			mDownloadFragment = null;
		}
	}

	// Turns the three download broadcasts into handler messages so the fragment work runs on the
	// main thread. A missing progress extra counts as 0, and an empty or unknown action is
	// ignored.
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("cn.symetix.aichang.startdownload")) {
				Message msg = new Message();
				msg.what = DONWLOAD_START;
				mHandler.sendMessage(msg);
			} else if (action.equals("cn.symetix.aichang.downloadprogress")) {
				int proress = intent.getIntExtra(
						"cn.symetix.aichang.downloadprogress", 0);

				Logger.d("ACDownload", "receive download process: " + proress);
				Message msg = new Message();
				msg.what = DOWNLOAD_PROCESS;
				msg.arg1 = proress;
				mHandler.sendMessage(msg);
			} else if (action.equals("cn.symetix.aichang.downloadcomplite")) {
				Message msg = new Message();
				msg.what = DOWNLOAD_COMP;
				mHandler.sendMessage(msg);
			}
		}

	}
	
	
	private class FinishRoomReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isRunningBg ) {
				finish();
			} 
		}
	}

	// Single main-thread dispatcher for socket results, view events and download updates. ERROR
	// messages without an mError are ignored, and objects of the wrong type are skipped.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Event:
				if (msg.obj != null && msg.obj instanceof EventMessage) {
					EventMessage eventMessage = (EventMessage) msg.obj;
					processEventMessage(eventMessage);
				}
				break;
			case MESSAGE:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage message = (SocketMessage) msg.obj;
					processSocketMessage(message);
				}
				break;
			case ERROR:
				if (msg.obj instanceof SocketMessage) {
					SocketMessage message = (SocketMessage) msg.obj;
					if(message.mError != null) {
						processErrorSocketMessage(message);
					}
				}
				break;
			case DONWLOAD_START:
				createDownloadProcessDialog();
				break;
			case DOWNLOAD_PROCESS:
				updateDownloadProcess(msg.arg1);
				break;
			case DOWNLOAD_COMP:
				closeDownloadProcess();
				break;
			default:
				break;
			}
		}
	};

	// Returns false until initUI has created the controller.
	public static boolean isVideoOpen() {

		if (mController != null) {
			return mController.isVideoOpen();
		}
		return false;
	}

	// True only in a Show room whose current mic user is the logged-in account, comparing uids
	// without regard to case; no room or no mic user gives false. MultiReqMicMessage uses it to
	// decide whether to count a request.
	public static boolean canDoConnectMic() {
		if (mRoom == null) {
			return false;
		}
		if (mMicUser == null) {
			return false;
		}
		if (mRoom.roomType == LiveRoom.RoomType.Show) {
			return mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
		}
		return false;
	}


	/**
	 * 判断当钱uid是否是管理员
	 * 
	 */
	public static boolean isAdminUser(String uid, boolean isMoreThanVice) {
		// The owner always counts. A vice counts only when isMoreThanVice is false: for a vice's
		// uid, isMoreThanVice true gives false and isMoreThanVice false gives true.
		return isAdminUser(uid) || (mRoom != null ? ((!isMoreThanVice) ? mRoom.isVice(uid) : false) : false);
	}
	
	public static boolean isVipUser(String uid) {
		return mRoom != null ? mRoom.isVip(uid) : false;
	}
	
	public static boolean isViceUser(String uid) {
		return mRoom != null ? mRoom.isVice(uid) : false;
	}

	// Compares uid with the owner's uid, ignoring case. A missing room, uid or owner, or an empty
	// owner uid, gives false.
	public static boolean isAdminUser(String uid) {
		if (mRoom == null || uid == null || mRoom.owner == null) {
			return false;
		}
		if (TextUtils.isEmpty(mRoom.owner.mUid)) {
			return false;
		}
		return mRoom.owner.mUid.equalsIgnoreCase(uid);
	}

	// Counts the password dialogs shown; from the second one on, a wrong-password toast comes
	// first.
	private int passwordShowNum = 0;
	// HanHua gifts copied from the room info by RoomInfoListener and passed to GiftUtils.putGifts.
	public List<GiftInfo> mHanHua = new ArrayList<GiftInfo>();
	public static int mClubUserApply;

	// -1 removes all players, 0 the primary and 1 the secondary; any other id does nothing.
	private void closeMediaPlayer(int controllerId) {
		switch (controllerId) {
		case -1:
			mLiveObjectController.removeAll();
			break;
		case 0:
			mLiveObjectController
					.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			break;
		case 1:
			mLiveObjectController
					.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			break;
		default:
			break;
		}
	}

	// Creates one RoomMessgeAdapter per pager page and wires the item click listener. Pages 0 and
	// 1 keep at most 100 items and buffer while scrolling, and later pages keep 500. mAdapter must
	// exist first, so initData calls this after creating it.
	private void initMessageAdapters() {
		for (int i = 0; i < mAdapter.getCount(); ++i) {
			RoomMessgeAdapter adapter = new RoomMessgeAdapter(this, i, mRoom);

			if (i == 0 || i == 1) {
				adapter.setLimit(100, false);
				adapter.setUseBufferForScorll(true);
			} else if (i == 2) {
				adapter.setLimit(500, false);
			} else {
				adapter.setLimit(500, false);
			}
			adapter.setListener(roomMessageClickListener);

			liveMessageAdapters.add(adapter);
		}
	}

	// Finds the layouts and creates the gift views and controllers, which later code uses without
	// null checks. The video, control and gift layouts each get a height equal to the screen
	// width, so they are square. Every tab and action button shares mOnClickListener.
	private void initUI() {
		mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
		mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
		mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
		mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
		mRightVideoView.setVisibility(View.GONE);

		mGiftView = new LiveGiftView(this, mLiveGiftLayout);
		mCenterGiftView = new LiveCenterGiftView(this);
		mLiveObjectController = new LiveObjectController(this,
				mHeadVideoView, mRightVideoView);

		mController = new LiveController(this, mLiveControlLayout);
		mController.setControllerType(LiveController.LiveControllerType.None);

		mPager = (ViewPager) findViewById(R.id.pager);
		groupHead = (RadioGroup) findViewById(R.id.head_rb_group);
		
		View room_video_layout = findViewById(R.id.room_video_layout);
		ViewGroup.LayoutParams room_video_layout_layoutParams = room_video_layout.getLayoutParams();
		int mScreenWidth = UIUtil.getInstance().getmScreenWidth();
		room_video_layout_layoutParams.height = mScreenWidth;
		room_video_layout.setLayoutParams(room_video_layout_layoutParams);

		View room_live_control_layout_layoutParams = findViewById(R.id.room_live_control_layout);
		ViewGroup.LayoutParams room_live_control_layout_layoutParams_v = room_live_control_layout_layoutParams
				.getLayoutParams();
		room_live_control_layout_layoutParams_v.height = mScreenWidth;
		room_live_control_layout_layoutParams
				.setLayoutParams(room_live_control_layout_layoutParams_v);

		View room_live_gift_layout_layoutParams = findViewById(R.id.room_live_gift_layout);
		ViewGroup.LayoutParams room_live_gift_layout_layoutParams_v = room_live_gift_layout_layoutParams
				.getLayoutParams();
		room_live_gift_layout_layoutParams_v.height = mScreenWidth;
		room_live_gift_layout_layoutParams
				.setLayoutParams(room_live_gift_layout_layoutParams_v);

		findViewById(R.id.btn_room_group_chat).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.btn_room_private_chat).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.btn_room_gift).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_room_spend_top).setOnClickListener(
				mOnClickListener);

		findViewById(R.id.head_rb_0).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_1).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_2).setOnClickListener(mOnClickListener);
		findViewById(R.id.head_rb_3).setOnClickListener(mOnClickListener);

		findViewById(R.id.room_sendmessage_btn)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.room_gift_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_getmic_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_viewers_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.room_share_btn).setOnClickListener(mOnClickListener);
	
		// Starts the mic request badge at zero.
		setMultiReqNum(0);
	}
	
	// Stores the count and draws it on the request badge, if that view exists in this layout.
	private void setMultiReqNum(int multiReqNum) {
		this.multiReqNum = multiReqNum;
		Button numBtn = (Button) findViewById(R.id.req_mic_otify_count);
		if(numBtn != null) {
			KShareUtil.setNumUpIcon(this.multiReqNum, numBtn);
		}
	}

	// Checks one of the first four radio buttons, unchecks the other three and moves the pager; an
	// index outside 0 to 3 changes nothing. The radio group must have at least four RadioButton
	// children.
	private void setGroupChecked(int index) {
		switch (index) {
		case 0:
			((RadioButton) groupHead.getChildAt(0)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 1:
			((RadioButton) groupHead.getChildAt(1)).setChecked(true);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 2:
			((RadioButton) groupHead.getChildAt(2)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			((RadioButton) groupHead.getChildAt(3)).setChecked(false);
			break;
		case 3:
			((RadioButton) groupHead.getChildAt(3)).setChecked(true);
			((RadioButton) groupHead.getChildAt(1)).setChecked(false);
			((RadioButton) groupHead.getChildAt(2)).setChecked(false);
			((RadioButton) groupHead.getChildAt(0)).setChecked(false);
			break;

		default:
			break;
		}
		if (index > -1 && index < 4) {
			mPager.setCurrentItem(index);
		}
	}
	

	// Tab buttons and radio heads switch pages and clear their badge. The other action buttons
	// only set KShareUtil.mCurrentNotifyKey and call processAnonymous, which reads mRoom.id, so
	// mRoom must be set.
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_room_group_chat || id == R.id.head_rb_0) {
				Logger.d(TAG, "radio 0 status: "
						+ ((RadioButton) groupHead.getChildAt(0)).isChecked());
				KShareUtil.setNumUpIcon(-1,
						(Button) findViewById(R.id.notify_count_left));
				setGroupChecked(0);
				return;
			}
			if (id == R.id.btn_room_private_chat || id == R.id.head_rb_1) {
				Logger.d(TAG, "radio 1 status: "
						+ ((RadioButton) groupHead.getChildAt(1)).isChecked());
				// The private panel counter resets along with its badge; the left badge has no
				// counter.
				mMidNum = 0;
				KShareUtil.setNumUpIcon(-1,
						(Button) findViewById(R.id.notify_count_middle));
				setGroupChecked(1);
				return;
			}
			if (id == R.id.btn_room_spend_top || id == R.id.head_rb_2) {
				Logger.d(TAG, "radio 2 status: "
						+ ((RadioButton) groupHead.getChildAt(2)).isChecked());
				setGroupChecked(2);
				return;
			}
			if (id == R.id.btn_room_gift || id == R.id.head_rb_3) {
				Logger.d(TAG, "radio 3 status: "
						+ ((RadioButton) groupHead.getChildAt(3)).isChecked());
				mRightNum = 0;
				KShareUtil.setNumUpIcon(-1,
						(Button) findViewById(R.id.notify_count_right));
				setGroupChecked(3);
				return;
			}

			if (id == R.id.room_sendmessage_btn) {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_CHAT;
			} else if (id == R.id.room_gift_btn) {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_GIFT;
			} else if (id == R.id.room_getmic_btn) {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_SING;
			} else if (id == R.id.room_viewers_btn) {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_MICS;
			} else if (id == R.id.room_share_btn) {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_INVITE;
			} else {
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.DEFAULT;
			}
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this,
					null, mRoom.id)) {
				return;
			}
		}
	};
	
	// Keeps the radio heads and badges in step when the page is swiped.
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The loop visits every child, but a counter is zeroed only when its page is selected,
			// together with that page's badge. Page 1 maps to the middle badge and
			// page 3 (gifts) to the right one. Page 2 leaves id at 0, so no badge is touched.
			for (int i = 0; i < groupHead.getChildCount(); ++i) {
				int id = 0;
				switch (i) {
				case 0:
					id = R.id.notify_count_left;
					break;
				case 1:
					id = R.id.notify_count_middle;
					if (position == i) {
						mMidNum = 0;
					}
					break;
				case 3:
					id = R.id.notify_count_right;
					if (position == i) {
						mRightNum = 0;
					}
					break;
				default:
					break;
				}
				if (position == i) {
					if (id > 0) {
						KShareUtil.setNumUpIcon(-1, (Button) findViewById(id));
					}
					((RadioButton) groupHead.getChildAt(position))
							.setChecked(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}
		}
	};
	// Both item taps and icon taps set a notify key and call processAnonymous; nothing else
	// follows whatever it returns.
	private OnRoomMessageClickListener roomMessageClickListener = new OnRoomMessageClickListener() {

		@Override
		public void OnItemClick(LiveMessage message, int msgType) {
			KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_CHAT;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this,
					null, mRoom.id)) {
				return;
			}
		}

		@Override
		public void OnItemIconClick(LiveMessage message, int msgType) {
			KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_HEAD;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this,
					null, mRoom.id)) {
				return;
			}
		}
	};

	// Returns false for every drag callback.
	private ListViewOnTouch mListViewOnTouch = new ListViewOnTouch() {

		@Override
		public boolean OnDragXMove() {
			return false;
		}

		@Override
		public boolean OnDragUpMove() {
			return false;
		}

		@Override
		public boolean OnDragDownMove() {
			return false;
		}

		@Override
		public boolean OnDrag() {
			return false;
		}
	};
	// On status -1000, saves the parsed gift list to GiftUtils.fileName and then calls
	// GiftUtils.resetHash; any other status is ignored. A null application instance stops the
	// handler before saving.
	private JsonResponseListener getGiftListener = new JsonResponseListener() {

		@Override
		public void onResponse(JSONObject json) {
			super.onResponse(json);
			GiftListRequest giftListRequest = new GiftListRequest(GiftListRequest.RequestType.GiftList);
			giftListRequest.parse(json);
			if (giftListRequest.getStatus() == -1000) {

				try {
                    if (KShareApplication.getInstance() == null) {
                        return;
                    }
				} catch (ACException e) {
					e.printStackTrace();
				}
				try {
					SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance().getApp(), giftListRequest, GiftUtils.fileName);
				} catch (ACException e) {
					e.printStackTrace();
				}
				
				GiftUtils.resetHash();
			}
		}
	};

	private void initGiftSound(GiftListRequest request) {

	}

	// Requests the gift list for the current room; mRoom must be set, so this runs after initRoom.
	public void initGiftList() {
		GiftListRequest request = new GiftListRequest(GiftListRequest.RequestType.GiftList,
				mRoom.id);
		request.setListener(getGiftListener);
		request.request();
	}

	// Builds the pager adapter from the room and the message adapters and attaches it to mPager;
	// initRoom and initUI must have run.
	private void initData() {
		mAdapter = new SessionFragmentAdapter(getSupportFragmentManager(),
                mRoom);
		initGiftList();
		initMessageAdapters();
		mAdapter.setCenterGiftView(mCenterGiftView);
		mAdapter.setOnTouch(mListViewOnTouch);
		mAdapter.setAdapters(liveMessageAdapters);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	// Reads the room from the intent, or builds one with id "2" when none was passed. If the live
	// library is present, the config is created and the room info requested at once. Otherwise the
	// library is downloaded behind a progress dialog and the same three steps run in onDownloaded.
	// mConfig is created before the room request because RoomInfoListener writes to it.
	private void initRoom() {
		mMedia = getIntent().getStringExtra("mMedia");
		mRoom = (LiveRoom) getIntent().getSerializableExtra(ROOM);
		if (mRoom == null) {
			mRoom = new LiveRoom();
			mRoom.id = "2";
		}
		
		try {
			if(KShareApplication.getInstance().hasLiveLib()) {
				mConfig = new LiveConfig(mRoom.id);
				mRoom.load(new RoomInfoListener());
				mRoom.request();
			}else {
				KShareApplication.getInstance().checkLiveLib(new KShareApplication.DownloadListener() {

					// Progress dialog for the library download, created in onStart and dismissed
					// in onDownloaded.
					MyDialogFragment dialog = null;
					@Override
					public void onStart() {
						if(dialog != null) {
							dialog = null;
						}
						dialog = (MyDialogFragment) MyDialogFragment.builder(SimpleLiveRoomActivity.this, getSupportFragmentManager())
								.setTitle(R.string.title_for_install_lib)
								.setPositiveButton(R.string.hide_dialog)
								.setLayoutId(R.layout.progressview)
								.build();
					}
					
					@Override
					public void onLoading(int loaded) {
						// Progress updates are dropped while the dialog or its window is missing.
						if(dialog == null || dialog.getDialog() == null) {
							return;
						}
						final ProgressBar dialog_loading = (ProgressBar) dialog.getDialog().findViewById(R.id.progressbar_updown);
						dialog_loading.setProgress(loaded);
					}
					
					@Override
					public void onError(String reason) {
						Toaster.showLongToast("直播模块下载失败");
					}
					
					@Override
					public void onDownloaded(String path) {
						// A finishing activity ignores the finished download. Otherwise the room
						// load starts before the isCallOnSave check, so it runs even when
						// dismissing the dialog is skipped because state was saved.
						if(isFinishing()) {
							return;
						}
						mConfig = new LiveConfig(mRoom.id);
						mRoom.load(new RoomInfoListener());
						mRoom.request();
						if(isCallOnSave) {
							return;
						}
						if(dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
			}
		
		} catch (ACException e) {
			e.printStackTrace();
		}
	}

	// Drops the message when the list, the index, the adapter or the message is missing. With four
	// adapters, type 3 is added and type 4 is ignored.
	private void addMessageToAdapter(int type, LiveMessage message,
			boolean isScroll) {
		if (liveMessageAdapters == null) {
			return;
		}
		if (type < 0 || type >= liveMessageAdapters.size()) {
			return;
		}
		if (liveMessageAdapters.get(type) == null) {
			return;
		}
		if (message == null) {
			return;
		}
		liveMessageAdapters.get(type).addItem(message, isScroll);
	}

	// Once the current account is the recorder it stays so; any other recorder is replaced by
	// user, which may be null.
	private void processRecorderUser(User user) {

		if (mRecorderUser != null) {
			if (mRecorderUser.mUid
					.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				return;
			}
		}
		mRecorderUser = user;

	}

	private void downMic() {
		downMic(false, null, null);
	}

	private void downMic(String message) {
		downMic(false, null, message);
	}

	private void downMic(boolean changeMic, MicMessage.CannelMicAction action) {
		downMic(changeMic, action, null);
	}

	private void downMic(boolean changeMic, MicMessage.CannelMicAction action,
			String message) {
		downMic(changeMic, action, message, false);

	}

	// Resets the mic request badge and sets the controller from the primary player. A running
	// video player gives VideoPlay and a running audio player gives AudioPlay. No running player
	// gives None, with the player info cleared. The room info is then redrawn.
	private void downMic(boolean changeMic, MicMessage.CannelMicAction action,
			String message, boolean isFinish) {
		setMultiReqNum(0);
		LiveObject liveObject = mLiveObjectController.
				getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
		if (liveObject != null && liveObject.isRunning()) {
			if (liveObject.isVideo()) {
				mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
			} else {
				mController.setControllerType(LiveController.LiveControllerType.AudioPlay);
			}

		} else {
			mController.setControllerType(LiveController.LiveControllerType.None);
			showPlayerInfo(null, false);
		}
		mController.showRoomInfo(mRoom);
	}

	// Handles taps forwarded as events. The video button toggles video with a Boolean payload and
	// ignores other payloads, and back closes the room. The more and connect-mic buttons only go
	// through processAnonymous.
	private void processEventViewMessage(EventMessage viewMessage) {
		if (viewMessage.mViewId == R.id.room_video_button) {
			if (viewMessage.mObject == null
					|| !(viewMessage.mObject instanceof Boolean)) {
				return;
			}
			Boolean B_View = (Boolean) viewMessage.mObject;
			mLiveObjectController.CloseOrOpenVideo(B_View);
			return;
		}
		
		if(viewMessage.mViewId == R.id.head_back) {
			backAffirm();
			return;
		}

		if (viewMessage.mViewId == R.id.room_more_btn) {
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this,
					null, mRoom.id)) {
				return;
			}
			return;
		}

		if (viewMessage.mViewId == R.id.req_connect_mic_btn) {
			KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.DEFAULT;
			if (KShareUtil.processAnonymous(SimpleLiveRoomActivity.this,
					null, mRoom.id)) {
				return;
			}
			return;
		}

		return;

	}
	
	// Handles only ViewMessage events; a null event or type is ignored.
	private void processEventMessage(EventMessage eventMessage) {

		if (eventMessage == null || (eventMessage.mType == null)) {
			return;
		}
		switch (eventMessage.mType) {
		case ViewMessage:
			processEventViewMessage(eventMessage);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the message must not be processed further.
	 */
	private boolean checkMessage(LiveMessage message) {
		// A null message is not filtered here; choseMessageProcess ignores it.
		if (message == null) {
			return false;
		}

		// Global gifts skip the user checks and reach GlobalGiftMessageProcess, which applies its
		// own free-gift filter.
		if (message.mKey == MessageKey.Message_GlobalGift) {
			return false;
		}

		String mUid = message.mUid;
		if (TextUtils.isEmpty(mUid)) {
			return false;
		}
		// Chat from users muted locally is dropped
        boolean flag = PreferencesUtils.loadPrefBoolean(this,
                "mk_" + mUid, false);
		// Only talk messages from such users are dropped; other keys carry on.
		if (flag) {
			switch (message.mKey) {
			case Message_Talk:
			case Message_STalk:
				return true;
			default:
				break;
			}
		}

		// A uid that parses to 0 or less is filtered. Join and Leave acks for such a uid are
		// processed here first: for uid "0", a Join ack is dispatched once here, and returning
		// true stops processSocketMessage from dispatching it again. A uid that is not a number
		// passes.
		try {
			long uid = Long.parseLong(mUid);
			if (uid <= 0) {
				switch (message.mKey) {
				case Message_Join:
				case Message_Leave:
					if (message.mFlag == LiveMessage.Message_Flag.Message_ACK) {
						choseMessageProcess(message);
					}
					break;

				default:
					break;
				}
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}

		return false;
	}

	// Picks the handler by key and the method by flag. Server and Vehicle share serverMessage, and
	// unknown keys or flags do nothing beyond logging.
	private void choseMessageProcess(LiveMessage message) {
		if (message == null) {
			return;
		}
		Logger.d("SocketRouter", "choseMessageProcess begin " + message.mKey
				+ "; flag: " + message.mFlag);
		LiveMessageProcess liveMessageProcess = mMessageProcessMap
				.get(message.mKey);
		if (liveMessageProcess != null) {
			switch (message.mFlag) {
			case Message_ACK:
				liveMessageProcess.ackMessage(message);
				break;
			case Message_Broadcast:
				liveMessageProcess.broadcastMesssage(message);
				break;
			case Message_Normal:
				liveMessageProcess.normalMessage(message);
				break;
			case Message_Server:
			case Message_Vehicle:
				liveMessageProcess.serverMessage(message);
				break;

			default:
				break;
			}
		}
		Logger.d("SocketRouter", "choseMessageProcess end " + message.mKey
				+ "; flag: " + message.mFlag);
	}

	// Runs on ConnectRoomTask's background thread. Any old router is closed first, and an empty
	// host or a port of 0 or less leaves no router. After connecting, a finishing activity or a
	// router replaced by a newer connectRoom call means this one is closed and no join is sent.
	// The room's stored password, empty if none, is used to join.
	private void connectRoom(String host, int port) {
		if (mRouter != null) {
			mRouter.disconnect();
			mRouter = null;
		}
		if (TextUtils.isEmpty(host) || port <= 0) {
			return;
		}
		SocketRouter router = new SocketRouter(host, port);
		router.setListener(this);
		mRouter = router;
		if (router.connect()) {
			if (isFinishing() || mRouter != router) {
				router.disconnect();
				return;
			}
			String pass = PreferencesUtils.getString(this, "rid" + mRoom.id, "");
			joinRoom(pass,true);
		}
	}

	// With isReplay, a Login goes out before the Join, as on a fresh connection; the password
	// dialog sends only the Join on the existing socket. Both sends need mConfig and a non-null
	// pass. The pass is trimmed and stored on the room so the join ack can save it.
	private void joinRoom(String pass,boolean isReplay) {
		if (isReplay && mConfig != null) {
			SimpleMessage simpleMessage = new SimpleMessage(
					SimpleMessage.SimpleType.Message_Login, mRoom, mConfig.userId);

			mRouter.sendMessage(simpleMessage.getSocketMessage(), false);
		}

		if (mConfig != null) {
			SimpleMessage simpleMessage = new SimpleMessage(
					SimpleMessage.SimpleType.Message_Join, mRoom, mConfig.userId);
			mRoom.password = pass.trim();
			simpleMessage.roomPass = mRoom.password;
			mRouter.sendMessage(simpleMessage.getSocketMessage(), false);
		}
	}

	// Opens a player for a stream; no url or an empty uid does nothing. The video url is used only
	// when media is "video". controllerId 1 picks the secondary slot and anything else the
	// primary, so 0 with media "audio" gives a primary audio player. A play controller switches to
	// VideoPlay for new video, and a secondary stream closes the lyric display.
	private void openMediaPlayer(Rtmp.RtmpUrls rtmpUrl, int controllerId) {
		if (rtmpUrl == null || TextUtils.isEmpty(rtmpUrl.uid)) {
			return;
		}

		boolean isVideo = rtmpUrl.media.equalsIgnoreCase("video");
		String audioUrl = rtmpUrl.urlAudio;
		String videoUrl = isVideo ? rtmpUrl.urlVideo : null;
		String hostUid = rtmpUrl.uid;
		Logger.d("SocketRouter", "audiourl: " + audioUrl);
		Logger.d("SocketRouter", "videourl: " + videoUrl);
		LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
		if (controllerId == 1) {
			index = LiveObjectController.LiveObjectIndex.Secondary;
		}
		LiveObject.LiveObjectType type = isVideo ? LiveObject.LiveObjectType.VideoPlayer
				: LiveObject.LiveObjectType.AudioPlayer;
		User user = new User();
		user.mUid = hostUid;

		if (mController.isPlayController()) {
			if (!mController.isPlayVideo() && isVideo) {
				mController
						.setControllerType(LiveController.LiveControllerType.VideoPlay);
			}
			if (index == LiveObjectController.LiveObjectIndex.Secondary) {
				mController.ClosePlayLyric();
			}
		}

		mLiveObjectController.addLiveObject(index, type, rtmpUrl, user);
		mLiveObjectController.startLiveObject(index);
	}

	private void updateMenuNotify(int count) {
		TextView notifyCount = (TextView) findViewById(R.id.room_notify_count);
		KShareUtil.setNumUpIcon(count, notifyCount);
	}
	
	private void showRoomInfo(LiveRoom mRoom) {
		showRoomInfo(mRoom, false, false);
	}
	
	// Replaces mRoom with room, refreshes it and passes it to every adapter and to the controller.
	// With isOpenBottomMedia, an anchor is shown, and if its banzou time is above 0 the anchor
	// becomes the mic user. The players then open when supportBackgroundMusic is set, and the
	// timer restarts with the room's start and end. With no anchor, the player info is cleared and
	// all players close.
	private void showRoomInfo(LiveRoom room, boolean supportBackgroundMusic, boolean isOpenBottomMedia) {
		if (room == null) {
			return;
		}
		mRoom = room;
		mRoom.refresh();
		if (liveMessageAdapters != null) {
			for (int i = 0; i < liveMessageAdapters.size(); ++i) {
				RoomMessgeAdapter adapter = (RoomMessgeAdapter) liveMessageAdapters
						.get(i);
				if (adapter != null) {
					adapter.setRoomClass(mRoom.roomType);
				}
			}
		}
		mController.showRoomInfo(mRoom);
		if (isOpenBottomMedia) {
			if (room.anchorUser != null) {
				showPlayerInfo(room.anchorUser, false);
				if (room.anchorUser.mBanzou != null
						&& room.anchorUser.mBanzou.bztime > 0) {

					// The mic user becomes the anchor when it is null or has a different uid.
					if (mMicUser == null) {
						mMicUser = room.anchorUser;
					}
					if (!mMicUser.mUid
							.equalsIgnoreCase(room.anchorUser.mUid)) {
						mMicUser = room.anchorUser;
					}

					processRecorderUser(mMicUser);
					if(supportBackgroundMusic) {
						openMediaPlayer(mAudRtmpUrl, 0);
						if (mRightAudRtmpUrl != null) {
							openMediaPlayer(mRightAudRtmpUrl, 1);
						}
						mLiveObjectController.setUser(
								LiveObjectController.LiveObjectIndex.Primary, mMicUser);
					}
					if (room.anchorUser.mBanzou != null) {
						mController.stopTimer();
						mController.beginTimer(
								room.anchorUser.mBanzou.bztime,
								room.timerStart, room.timerEnd);
					}

				}
			} else {
				showPlayerInfo(null, false);
				closeMediaPlayer(-1);
			}
		}
	}

	// Also clears both gift views whenever the shown player changes.
	private void showPlayerInfo(User user, boolean isSong) {
		mController.showPlayInfo(user, isSong);
		mGiftView.cleanGifts();
		if (mCenterGiftView != null) {
			mCenterGiftView.cleanGifts();
		}
	}

	int multiReqNum = 0;

	// Sends a broadcast that carries the key string under "message_key".
	private void sendBroadcast(String action, MessageKey key) {
		Intent intent = new Intent(action);
		intent.putExtra("message_key", key.getKey());
		sendBroadcast(intent);
	}

	private void backToCurrentActivity() {
	}

	// The ack only toasts; other flags append to page 0 and close the secondary player.
	private class MultiCancelMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			addMessageToAdapter(0, message, true);
			closeMediaPlayer(1);
		}

	}

	// Ack and server messages take the mic down; broadcast and normal ones only append to page 0.
	private class MultiColseMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Every flag reaches the empty base comProcess, so this message is accepted and then ignored.
	private class MultiConfirmMicMessage extends LiveMessageProcess {

	}

	// Counts a request on the badge only when canDoConnectMic holds.
	private class MultiReqMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "请求连麦成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			if(canDoConnectMic()) {
				setMultiReqNum(multiReqNum + 1);
			}
		}
	}

	// Called for join error 509. A second or later call first toasts that the password was wrong.
	// OK reads the input and sends a Join without a Login on the current socket, while cancel or
	// dismissing closes the room.
	private void showRoomPassword() {
		passwordShowNum++;
		if (passwordShowNum > 1) {
			Toaster.showLongAtCenter(this, "密码错误");
		}
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.builder(
				this, getSupportFragmentManager())
				.setTitle("请输入房间密码")
				.setLayoutId(R.layout.inputdialog)
				.setNegativeButton(R.string.cancel)
				.setPositiveButton(R.string.ok)
				.build();
		
		dialog.setButtonListener(new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int arg0) {
				String pass = ((EditText) dialog.getDialog().findViewById(R.id.dialog_input)).getText().toString();
				joinRoom(pass,false);
			}
			
			@Override
			public void onNegativeButtonClicked(int arg0) {
				finish();
			}
		});
		
		dialog.setCancelListener(new eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener() {
			
			@Override
			public void onCancelled(int arg0) {
				finish();
			}
		});
		
	}

	// The first url becomes the secondary stream url, and the up user becomes the right mic user.
	// When a non-anonymous user goes down, the change is shown on page 0 and the secondary player
	// closes.
	private class MultiChangeMicMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage msg = (MicMessage) message;
				if (msg.mRtmp != null) {

					if (msg.mRtmp.urlsList != null
							&& msg.mRtmp.urlsList.size() > 0) {
						mRightAudRtmpUrl = msg.mRtmp.urlsList.get(0);
					}
				}
				mMicRightUser = msg.mUpUser;
				processRecorderUser(mMicRightUser);
				if (msg.mDownUser != null && !msg.mDownUser.isAnonymous()) {
					addMessageToAdapter(0, message, true);
					closeMediaPlayer(1);
				}
			}
		}
	}

	private class MultiInviteMicMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
			backToCurrentActivity();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
			
		}
	}
	
	// If the current account holds the right mic, only the user is attached. Otherwise an Accept
	// with both a url and a user restarts the secondary player with the user's mix flag, and
	// anything else clears the right mic and closes its player. Each SimpleMessage is then shown
	// on page 0.
	private class MultiMediaMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if(mMicRightUser != null && mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				return;
			}
			if (message instanceof SimpleMessage) {
				SimpleMessage simpleMessage = (SimpleMessage) message;
				if(simpleMessage.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = mMicRightUser.isMixStreams;
					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				}else {
					mRightAudRtmpUrl = null;
					mMicRightUser = null;
					closeMediaPlayer(1);
				}
				addMessageToAdapter(0, message, true);
			}
		}
	}

	// A server kick naming the current account opens the blocking muted dialog, whose OK closes
	// the room.
	private class KickUserMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
		}

		@Override
		public void serverMessage(LiveMessage message) {
			SimpleMessage simpleMessage = (SimpleMessage) message;
			if (simpleMessage.mUser.mUid
					.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				showRoomMuted("你被管理员踢出了房间");
			}
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	// Merges the returned room into mRoom and redraws it; a leave is shown on page 0 only when the
	// owner left. Ack and server leaves do nothing.
	private class LeaveMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage simpleMessage = (SimpleMessage) message;
			if(mRoom == null) {
				if(simpleMessage.retRoom != null) {
					mRoom = simpleMessage.retRoom;
				}
			}
			mRoom.merge(simpleMessage.retRoom);
			showRoomInfo(mRoom);
			
			if (simpleMessage.mUser.mUid.equalsIgnoreCase(mRoom.owner.mUid)) {
				addMessageToAdapter(0, message, true);
			}

		}

		@Override
		public void serverMessage(LiveMessage message) {
		}
	}

	private class FamilyMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}

		/**
		 * Club messages on the TalkTo panel go to page 1, and the rest go to page 0.
		 */
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof ClubMessage) {
				ClubMessage clubMessage = (ClubMessage) message;
				switch (clubMessage.mType) {
					default:
						switch (clubMessage.mPanel) {
							case TalkTo:
								if (liveMessageAdapters.size() < 1) {
									break;
								}
								int currentType = mPager.getCurrentItem();
								addMessageToAdapter(1, message, true);
								break;
							default:
								addMessageToAdapter(0, message, true);
								break;
						}

				}
			}
		}
	}

	// Any family dissolve message opens the blocking dialog.
	private class FamilyDisMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("家族已解散");
		}
	}

	// Only broadcasts are shown; normal and server flags reach the empty base comProcess.
	private class AdjustMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "调整排麦顺序成功");
		}

		@Override
		public void broadcastMesssage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	private class ReqMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			if (mMedia != null) {
				Toaster.showShortAtCenter(SimpleLiveRoomActivity.this,
						"您已经排麦，请耐心等待");
			}
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

	}

	// Shows only queue cancels made by an admin or a user; other reasons are ignored.
	private class CancelMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
		}

		@Override
		public void comProcess(LiveMessage message) {
			MicMessage msg = (MicMessage) message;
			switch (msg.mReason) {
			case ADMIN_CANCEL_MIC_QUEUE:
			case USER_CANCEL_MIC_QUEUE:
				addMessageToAdapter(0, message, true);
				break;
			default:
				break;
			}
		}

	}

	// The mic goes down on an ack or a server close; the broadcast and normal flags just list the
	// close on page 0.
	private class CloseMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}

		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}
	}

	// Ack and server messages go to processOpenMic; the other flags reach the empty base
	// comProcess.
	private class OpenMicMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			processOpenMic(message);
		}

		private void processOpenMic(LiveMessage message) {
		}

		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}
	}

	private class ToastMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage simpleMessage = (SimpleMessage) message;
				if (!TextUtils.isEmpty(simpleMessage.mMsg)) {
					Toaster.showShortAtCenter(SimpleLiveRoomActivity.this,
							simpleMessage.mMsg);
				}
			}
		}
	}

	// The ack shows the sender's own message, and comProcess skips messages from the current
	// account, so one's own talk appears through the ack path only.
	private class TalkMessage extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (!TextUtils.isEmpty(message.mUid) && message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				return;
			}
			addMessageToAdapter(0, message, true);
		}

	}

	// Private talk goes to page 1 and bumps the middle badge unless page 1 is shown.
	private class STalkMessage extends LiveMessageProcess {

		@Override
		public void comProcess(LiveMessage message) {
			if (mPager.getCurrentItem() != 1) {
				mMidNum++;
				KShareUtil.setNumUpIcon(mMidNum,
						(Button) findViewById(R.id.notify_count_middle));
			}
			addMessageToAdapter(1, message, true);
		}
	}

	// Skips free gifts when the free gift preference is off and drops a message without a gift. A
	// gift from another room is marked invisible, and every gift is flagged global before the
	// center view gets it.
	private class GlobalGiftMessageProcess extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage giftMessage = (GiftMessage) message;
				GiftInfo gift = giftMessage.getGift();
				if (gift != null
						&& "0".equalsIgnoreCase(gift.costType)
						&& !PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, true)) {
					return;
				}
				Logger.d("SocketRouter", "Global Gift: " + gift);
				if (gift != null) {
					gift.globalFlag = "1";
					// Room ids are compared as text, so mRid is turned into a string first.
					if (!mRoom.id.equalsIgnoreCase(giftMessage.mRid + "")) {
						gift.visible = false;
					}
				} else {
					return;
				}
				mCenterGiftView.playGiftAnim(mConfig, gift,
						giftMessage);
			}
		}

	}

	// Skips free gifts when that preference is off, and bumps the right badge for gifts to the
	// current account unless page 3 is shown. The gift type then picks the pages and whether to
	// animate.
	private class GiftMessageProcess extends LiveMessageProcess {

		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage giftMessage = (GiftMessage) message;
				GiftInfo gift = giftMessage.getGift();
				if (gift != null
						&& "0".equalsIgnoreCase(gift.costType)
						&& !PreferencesUtils.loadPrefBoolean(SimpleLiveRoomActivity.this, PRE_KEY_SHOWFREEGIFT, true)) {
					return;
				}
				if (giftMessage.mTo != null
						&& giftMessage.mTo.mUid
								.equalsIgnoreCase(Session.getCurrentAccount().uid)
						&& mPager.getCurrentItem() != 3) {
					mRightNum++;
					KShareUtil.setNumUpIcon(mRightNum,
							(Button) findViewById(R.id.notify_count_right));
				}
				if (gift !=null) {
					boolean isShowAnim = true;
					// GuiBin goes to page 0 with no animation, and HanHua goes to page 0 with
					// animation. SaQian goes to page 2 without animation on the Gift panel and to
					// page 0 otherwise. Other gifts go to pages 0 and 2 and animate only when
					// there is a mic user and the gift has no recipient or goes to that user.
					switch (gift.type) {
					case GuiBin:
						addMessageToAdapter(0, message, true);
						isShowAnim = false;
						break;
					case HanHua:
						addMessageToAdapter(0, message, true);
						break;
					case SaQian:
						switch (message.mPanel) {
							case Gift:
								addMessageToAdapter(2, message, true);
								isShowAnim = false;
								break;
							default:
								addMessageToAdapter(0, message, true);
								break;
						}

						break;
					default:
						addMessageToAdapter(0, message, true);
						addMessageToAdapter(2, message, true);
						if (mMicUser == null
								|| (giftMessage.mTo != null
								&& !mMicUser.mUid
								.equals(giftMessage.mTo.mUid))) {
							isShowAnim = false;
						}
						break;
					}
					Logger.d("LiveGiftView", "showAnim: " + isShowAnim
							+ "gift.id: " + gift.id);
					if (isShowAnim) {

						// Config giftFlag "1" or a HanHua gift uses the center view, which is
						// skipped when the message's mGlobal is "1"; otherwise the side gift view
						// plays it.
						if ("1".equalsIgnoreCase(mConfig.giftFlag)
								|| gift.type == GiftInfo.GiftType.HanHua) {
							if (!"1".equalsIgnoreCase(giftMessage.mGlobal)) {
								mCenterGiftView.playGiftAnim(mConfig, gift,
										giftMessage);
							}
						} else {
							mGiftView.playGiftAnim(mConfig, gift,
									giftMessage);
						}
					}
				}
			}
		}
	}

	// The join ack saves a non-empty room password under "rid" plus the room id, which connectRoom
	// reads on the next connect. It takes the first stream url for the primary slot and the
	// second, if present, for the secondary, clearing it otherwise. It then shows the room with
	// background music and bottom media on.
	private class JoinMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			if (mRoom != null & !TextUtils.isEmpty(mRoom.password)) {
				PreferencesUtils.putString(SimpleLiveRoomActivity.this, "rid"+mRoom.id, mRoom.password);
			}
			SimpleMessage simpleMessage = (SimpleMessage) message;
			List<Rtmp.RtmpUrls> urlsList = simpleMessage.mRtmp.urlsList;

			if (urlsList != null && urlsList.size() > 0) {
				mAudRtmpUrl = urlsList.get(0);
			}

			if (urlsList != null && urlsList.size() > 1) {
				mRightAudRtmpUrl = urlsList.get(1);
			} else {
				mRightAudRtmpUrl = null;
			}
			
			
			showRoomInfo(simpleMessage.retRoom, true,
					true);
		}

		@Override
		public void broadcastMesssage(LiveMessage message) {
			super.broadcastMesssage(message);

		}

		/**
		 * Another user's join merges the returned room, redraws it and shows the join on page 0.
		 */
		@Override
		public void comProcess(LiveMessage message) {
			if(mRoom == null) {
				mRoom = ((SimpleMessage) message).retRoom;
			}
			mRoom.merge(((SimpleMessage) message).retRoom);
			showRoomInfo(mRoom);
			addMessageToAdapter(0, message, true);
		}
	}

	// Applies RoomName and Type property changes to mRoom and redraws; other properties are
	// ignored.
	private class RoomUpdateMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {

			SimpleMessage simpleMessage = (SimpleMessage) message;

			if (simpleMessage.mPropertys != null
					&& simpleMessage.mPropertys.size() > 0) {
				for (int i = 0; i < simpleMessage.mPropertys.size(); ++i) {
					SimpleMessage.Property property = simpleMessage.mPropertys
							.get(i);
					switch (property.getType()) {
					case RoomName:
						mRoom.roomName = property.getNewValue();
						break;
					case Type: {
						mRoom.roomType = LiveRoom.RoomType.fromValue(property.getNewValue());
					}
						break;

					default:
						break;
					}
				}
			}

			showRoomInfo(mRoom);
		}
	}

	private class RoomModMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			SimpleMessage retMessage = (SimpleMessage) message;
			if (retMessage.retRoom != null) {
				showRoomInfo(retMessage.retRoom);
			}
		}
	}

	private class MuteRoomMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("房间被封");
		}
	}

	// While recording, only the primary user is reattached. Otherwise a new anchor becomes the mic
	// user and all players close. Then, with both a primary url and a mic user, the primary player
	// opens with the user's mix flag and the timer restarts with -1 and zero bounds.
	private class MediaMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (mController.isRecordController()) {
				mLiveObjectController.setUser(
						LiveObjectController.LiveObjectIndex.Primary, mMicUser);
				return;
			}
			if (message instanceof SimpleMessage) {

				SimpleMessage simpleMessage = (SimpleMessage) message;
				if (simpleMessage.mAnchor != null) {
					mMicUser = simpleMessage.mAnchor;
					processRecorderUser(mMicUser);
					Logger.d(TAG, "Message_Media - micUser: " + mMicUser.mUid);
					closeMediaPlayer(-1);
				}
				if (mAudRtmpUrl != null && mMicUser != null) {
					mAudRtmpUrl.isMixStream = mMicUser.isMixStreams;
					showPlayerInfo(mMicUser, true);
					openMediaPlayer(mAudRtmpUrl, 0);
					mController.stopTimer();
					mController.beginTimer(-1L, 0L, 0L);
					mLiveObjectController.setUser(
							LiveObjectController.LiveObjectIndex.Primary, mMicUser);
				}
			}
		}
	}

	private class ChangeBanzouMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}

		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage micMessage = (MicMessage) message;
				if (mController != null && micMessage.mBanzou != null) {
					mController.changeBanzou(micMessage.mBanzou);
				}
			}
		}
	}

	// System messages on the TalkTo panel go to page 1 with the middle badge, and the rest go to
	// page 0.
	private class ServerSysMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage simpleMessage = (SimpleMessage) message;
				switch (simpleMessage.mPanel) {
				case TalkTo:
					if (mPager.getCurrentItem() != 1) {
						mMidNum++;
						KShareUtil.setNumUpIcon(mMidNum,
								(Button) findViewById(R.id.notify_count_middle));
					}
					addMessageToAdapter(1, message, true);
					break;

				default:
					addMessageToAdapter(0, message, true);
					break;
				}
			}
		}
	}

	// Takes the first url as the primary stream, moves the banzou onto the up user and makes it
	// the mic user. It then closes every player and resets the controller. A non-anonymous down
	// user is shown on page 0.
	private class ChangeMicMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage msg = (MicMessage) message;
				if (msg.mRtmp != null) {

					if (msg.mRtmp.urlsList != null
							&& msg.mRtmp.urlsList.size() > 0) {
						mAudRtmpUrl = msg.mRtmp.urlsList.get(0);
					}
				}
				showPlayerInfo(null, false);
				if (msg.mUpUser != null) {
					msg.mUpUser.mBanzou = msg.mBanzou;
				}
				mMicUser = msg.mUpUser;
				processRecorderUser(mMicUser);
				closeMediaPlayer(-1);
				downMic();
				if (msg.mDownUser != null && !msg.mDownUser.isAnonymous()) {

					addMessageToAdapter(0, message, true);
					if (msg.mDownUser.mUid
							.equalsIgnoreCase(Session.getCurrentAccount().uid)) {

						switch (mRoom.roomType) {
						case Show:
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	// Base handler: every flag falls through to comProcess, which does nothing. Subclasses
	// override comProcess for shared handling and the per-flag methods for special cases.
	private class LiveMessageProcess {
		public void ackMessage(LiveMessage message) {
			comProcess(message);
		}

		public void broadcastMesssage(LiveMessage message) {
			comProcess(message);
		}

		public void comProcess(LiveMessage message) {
		}

		public void serverMessage(LiveMessage message) {
			comProcess(message);
		}

		public void normalMessage(LiveMessage message) {
			comProcess(message);
		}
	}

	// Handles the room info response: a status other than -1000 is toasted and stops the chain. On
	// success, HanHua gifts replace mHanHua and go to GiftUtils. The config then gets the room id
	// and is requested, and the chain continues in mLiveConfigListener.
	private class RoomInfoListener extends JsonResponseListener {
		@Override
		public void onResponse(JSONObject json) {
			super.onResponse(json);
			Logger.d("JSGAPI", "RoomInfoListener response: " + json);
			Logger.d("JSGAPI", "RoomInfoListener response: " + json.optJSONObject("result"));
			Logger.d("JSGAPI", "parseError: " + mRoom.getStatus() + "; noerror: 0");
			mRoom.parse(json);
			if (mRoom.getStatus() != -1000) {
				KShareUtil.showToastJsonStatus(SimpleLiveRoomActivity.this, mRoom);
				return;
			}
			if (mRoom.hanHuaGifts != null && mRoom.hanHuaGifts.size() > 0) {
				if (mHanHua == null) {
					mHanHua = new ArrayList<GiftInfo>();
				}
				mHanHua.clear();
				mHanHua.addAll(mRoom.hanHuaGifts);
				GiftUtils.putGifts(mHanHua);
			}
			mConfig.roomId = mRoom.id;
			Logger.d("JSGAPI", "roominfo id: " + mRoom.id + "; config.mRid: " + mConfig.roomId);
			mConfig.setListener(mLiveConfigListener);
			mConfig.request();
		}
	}

	// Returns at once if a muted dialog was already built. Otherwise it stops playback first and
	// opens a dialog that cannot be cancelled, so OK, which closes the room, is the only way on.
	private void showRoomMuted(String string) {
		if (mutedDialog != null) {
			return;
		}
		if (mController != null) {
			showPlayerInfo(null, false);
		}
		closeMediaPlayer(-1);
		backToCurrentActivity();

		
		mutedDialog = (MyDialogFragment) ((MyDialogFragment.Builder) MyDialogFragment
			.builder(this, getSupportFragmentManager())
			.setTitle("通知")
			.setMessage((CharSequence) string)
			.setCancelable(false)
			.setRequestCode(DIALOG_MUTED_CODE))
			.setPositiveButton(R.string.ok)
			.build();
	}

	// Skipped while a net error or muted dialog exists. Otherwise it takes the mic down, stops all
	// players and opens a dialog that cannot be cancelled: reconnect re-requests the config, and
	// cancel closes the room.
	private void showNetError(String string) {
		if(netErrorDialog != null || mutedDialog != null) {
			return;
		}
		downMic(true, null);
		if (mController != null) {
			showPlayerInfo(null, false);
		}
		closeMediaPlayer(-1);

		netErrorDialog = (MyDialogFragment) ((MyDialogFragment.Builder) MyDialogFragment
				.builder(this, getSupportFragmentManager()).setTitle("错误")
				.setMessage((CharSequence) "网络异常，是否重新连接! ")
				.setNegativeButton(R.string.cancel).setCancelable(false).setRequestCode(DIALOG_NET_ERROR_CODE))
				.setPositiveButton("重连").build();

		if (mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
			backToCurrentActivity();
		}

	}

	// Errors tied to a parsed message are handled by key. ReqMic 529 in a Show room gets its own
	// toast, and Join 509 asks for the password. Join 503/533/534/535 and ServerError 534/535 open
	// the muted dialog. Without a parsed message, 100404 and 100405 open the net error dialog.
	// Anything not handled this way is toasted with the error string.
	private void processErrorSocketMessage(SocketMessage message) {
		if(message != null && message.mError != null) {
			Logger.d(TAG, "message Error: " + message.mError.getErrorString());
		}
		if(message != null && message.mResult != null && message.mResult.mParseResult != null) {
			boolean needShowToast = true;
			switch (message.mResult.mParseResult.mKey) {
			case Message_ReqMic:
				switch (message.mError.getError()) {
				case 529:
					if(mRoom != null && mRoom.roomType == LiveRoom.RoomType.Show) {
						Toaster.showLongAtCenter(this, "不能重复排麦");
						needShowToast = false;
					}
					break;
				}
				break;
			case Message_Join:
				switch (message.mError.getError()) {
				case 503:
				case 533:
				case 534:
				case 535:
					showRoomMuted(message.mError.getErrorString());
					needShowToast = false;
					break;
				case 509:
					// Wrong or missing room password
					showRoomPassword();
					needShowToast = false;
					break;
				default:
					break;
				}
				break;
			case Message_ServerError:
				switch (message.mError.getError()) {
				case 534:
				case 535:
					showRoomMuted(message.mError.getErrorString());
					needShowToast = false;
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			if(needShowToast) {
				Toaster.showLongAtCenter(this, message.mError.getErrorString());
			}
			return;
		} else if(message != null && message.mError != null) {
			boolean needShowToast = true;
			switch (message.mError.getError()) {
			case 100404:
				showNetError(message.mError.getErrorString());
				needShowToast = false;
				break;
			case 100405:
				showNetError(message.mError.getErrorString());
				needShowToast = false;
				break;
			default:
				break;
			}
			if(needShowToast) {
				Toaster.showLongAtCenter(this, message.mError.getErrorString());
			}
			return;
		}
		Toaster.showLongAtCenter(this, message.mError.getErrorString());
	}


	// Drops messages without a parsed key and sends errors to processErrorSocketMessage. It then
	// lets checkMessage filter, copies the receipt time into mBegin and dispatches.
	private void processSocketMessage(SocketMessage message) {
		if (message == null || message.mResult == null
				|| message.mResult.mParseResult == null
				|| message.mResult.mParseResult.mKey == null) {
			Logger.d(TAG, "message type error");
			return;
		}
		if (message.mError != null && message.mError.getError() != 0) {
			processErrorSocketMessage(message);
			return;
		}
		
		if (checkMessage(message.mResult.mParseResult)) {
			return;
		}
		
		message.mResult.mParseResult.mBegin = message.mBeginTime;
		choseMessageProcess(message.mResult.mParseResult);
	}

}
