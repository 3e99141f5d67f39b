/*
 * Runs the login screen: third-party sign-in through the share SDK, and phone sign-in by SMS code,
 * where each step branches on the carrier worked out from the number. A platform tap calls
 * getPlatformInfo with infoListener, which stores a UserInfo through DataManager and broadcasts
 * onLogin on OBSERVER_USER_CENTER. This activity listens on that same channel through
 * loginObserver, so the broadcast dismisses the progress dialog and closes the screen. For phone
 * login, get_sms_code checks the number, sets carrier and phoneNum, and calls sendSmsCode; login
 * then checks the code before onPhoneLoginSuccess and checkVipStatus run. Because login reads
 * carrier, a code request must succeed first.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.CommonUtils.Carrier;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.SmsContentObserver;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.ctcc.SmsAuthService;
import com.soldaren.util.cucc.LoginManager;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult.ResponseBase;
import com.soldaren.util.request.VipQueryResult.TelecomVipResult;
import com.soldaren.util.request.VipQueryResult.TokenResponse;
import com.soldaren.util.request.VipQueryResult.UnicomVipResult;
import com.soldaren.util.widget.ClearEditText;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户登录Activity
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginActivity";
	private UMShareAPI shareApi = null;
	/**
	 * Holds the lowercased platform string, an underscore and the platform's openid or uid value.
	 * Both listeners write it, and the posted UserInfo task reads it later.
	 */
	private String uid;
	private String userName;
	/**
	 * Sign-in results from the SDK auth step. A usable uid is saved to preferences under
	 * "user_uid" and leads on to the profile fetch. Every failure or cancel path broadcasts an
	 * unsuccessful onLogin with the type from platformType.
	 */
	private UMAuthListener authListener = new UMAuthListener() {//第三方登录回调代码
		@Override
		public void onStart(SHARE_MEDIA share_media) {//授权开始的回调

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {//授权成功的回调
			// With null data nothing is broadcast, so listeners get no result for this attempt.
			if (data != null) {
				Logger.debug(TAG, "[AuthListener]:Auth onComplete:" + data.toString());
				// Here WEIXIN and QQ read "openid" and the other platforms read "uid".
				// infoListener uses "openid" only for WEIXIN.
				if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.QQ)) {
					uid = platform.toString().toLowerCase() + "_" + data.get("openid");
				} else {
					uid = platform.toString().toLowerCase() + "_" + data.get("uid");
				}
				Logger.debug(TAG, "uid:" + uid);
				if (!TextUtils.isEmpty(uid)) {
					PrefsUtils.putString(RingDDApp.getContext(), "user_uid", uid);
					// Moves on to the profile fetch, which sets uid again from its own data and
					// completes the login.
					shareApi.getPlatformInfo(UserLoginActivity.this, platform, infoListener);
				} else {
					Logger.debug(TAG, "doAuth, has not Authenticated, did not get uid or openid");
					final int loginType = platformType(platform);
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
						@Override
						public void call() {
							listener.onLogin(loginType, false, "", "");
						}
					});
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {//授权失败的回调
			String toastError = "get fail";
			Toast.makeText(getApplicationContext(), toastError, Toast.LENGTH_SHORT).show();
			// A null throwable gives an empty message. That message fills the third argument,
			// which loginObserver shows as a toast.
			final String errorMessage = (t!=null ? t.getMessage() : "");
			Logger.debug(TAG, "[AuthListener]:doAuth error, msg:" + errorMessage);
			final int loginType = platformType(platform);
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
				@Override
				public void call() {
					listener.onLogin(loginType, false, errorMessage, "");
				}
			});
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {//授权取消的回调
			Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
			Logger.debug(TAG, "[AuthListener]:Auth, onCancel");
			final int loginType = platformType(platform);
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
				@Override
				public void call() {
					// A cancel passes "0" as the error code and an empty third argument, unlike
					// onError.
					listener.onLogin(loginType, false, "", "0");
				}
			});
		}
	};
	/**
	 * Gets the platform profile: uid, display name and avatar URL. It saves them as a logged-in
	 * UserInfo (status 1, type from platformType) and tells observers the login worked.
	 */
	private UMAuthListener infoListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Logger.debug(TAG, "get info start");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			final int loginType;
			if (data != null) {
				Logger.debug(TAG, "[GetInfoListener]:onComplete" + data.toString());
				if (platform.equals(SHARE_MEDIA.WEIXIN)) {
					uid = platform.toString().toLowerCase() + "_" + data.get("openid");
				} else {
					uid = platform.toString().toLowerCase() + "_" + data.get("uid");
				}
				final String iconUrl = data.get("iconurl");
				userName = data.get("name");
				loginType = platformType(platform);
				// The task reads the uid and userName fields when it runs, not when it is posted,
				// so a later callback that changes them first would change what gets stored.
				ObserverCenter.getInstance().post(new ObserverCenter.Task() {
					@Override
					public void run() {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(uid);
						userInfo.setUserName(userName);
						userInfo.setHeadPic(iconUrl);
						userInfo.setLoginStatus(1);
						userInfo.setLoginType(loginType);
						DataManager.getUserManager().setUserInfo(userInfo);
					}
				});
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
					@Override
					public void call() {
						listener.onLogin(loginType, true, "", "");
					}
				});

			}
			// The screen closes even when data is null, and in that case no broadcast goes out.
			finish();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Logger.debug(TAG, "[GetInfoListener]:onError:" + t.getMessage());
			final int loginType = platformType(platform);
			// Sends the action code as a string in the error-code slot and leaves the third
			// argument empty.
			final String errorMessage = "" + action;
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
				@Override
				public void call() {
					listener.onLogin(loginType, false, "", errorMessage);
				}
			});
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Logger.debug(TAG, "[GetInfoListener]:onCancel");
			final int loginType = platformType(platform);
			ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
				@Override
				public void call() {
					listener.onLogin(loginType, false, "", "0");
				}
			});
		}
	};

	/**
	 * Set once a code has been requested. The back button then returns to number entry instead of
	 * closing the screen.
	 */
	private boolean codeSent = false;
	private ClearEditText phoneInput;
	private RelativeLayout getAuthCodeLayout;
	private RelativeLayout codeLoginLayout;
	private RelativeLayout phoneAuthLayout;

	/**
	 * Counts down for 60 s in 1 s steps and controls the resend button.
	 */
	private LoginCountDownTimer countDownTimer;
	private Button regetSmsButton;
	private TextView phoneNumView;

	/**
	 * Captured on get_sms_code and used by every later send, login and VIP step.
	 */
	private String phoneNum;
	/**
	 * Made locally as six random digits for ct and cm and compared with the typed code on login.
	 * The cu path never sets it.
	 */
	private String authCode;
	private EditText authCodeInput;
	/**
	 * Created and dismissed only inside handler posts, so it is touched only on the main thread.
	 * Null means no dialog is open.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Built in onCreate, so it is bound to the main looper and its posts run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Set only by get_sms_code after the number passes validation. sendSmsCode, login and
	 * checkVipStatus all read it.
	 */
	private Carrier carrier;
	private ContentObserver smsObserver;
	/**
	 * Keeps unregister calls limited to an observer that was actually registered.
	 */
	private boolean smsObserverRegistered = false;

	/**
	 * Shows only the number-entry layout at first; the phone panel and code-entry layout stay
	 * hidden. Registers loginObserver, which onDestroy removes again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

		shareApi = UMShareAPI.get(this);
		handler = new Handler();

		phoneInput = (ClearEditText) findViewById(R.id.et_phone_no);

		getAuthCodeLayout = (RelativeLayout) findViewById(R.id.get_auth_code_layout);
		codeLoginLayout = (RelativeLayout) findViewById(R.id.code_login_layout);
		phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);
		phoneAuthLayout.setVisibility(View.INVISIBLE);
		getAuthCodeLayout.setVisibility(View.VISIBLE);
		codeLoginLayout.setVisibility(View.INVISIBLE);

		regetSmsButton = (Button) findViewById(R.id.reget_sms_code);
		phoneNumView = (TextView) findViewById(R.id.phone_num);
		// 60000 ms in 1000 ms steps, so the resend button shows the seconds left for about a
		// minute.
		countDownTimer = new LoginCountDownTimer(60000, 1000);

		authCodeInput = (EditText) findViewById(R.id.et_auth_code);
		phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);

		findViewById(R.id.sina_weibo_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.phone_login).setOnClickListener(this);

		findViewById(R.id.user_center_back).setOnClickListener(this);
		findViewById(R.id.get_sms_code).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.reget_sms_code).setOnClickListener(this);

		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);
	}

	/**
	 * Gets every onLogin on the user-center channel, including the ones this activity sends
	 * itself. Success closes the screen. Failure shows the third argument as a toast, and the auth
	 * error path puts the error message in that slot.
	 */
	private UserCenterListener loginObserver = new UserCenterListener() {
		@Override
		public void onLogin(int loginType, boolean isLoginSuccess, String userName, String errorCode) {
			dismissProgress();

			if (isLoginSuccess) {
				ToastUtils.show("", Toast.LENGTH_SHORT);
				finish();
			} else {
				ToastUtils.show("" + userName, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onUserInfoChanged(int newVipType) {

		}

		@Override
		public void onLogout(int rechargeVipType) {

		}

		@Override
		public void onFollowingsChange(String loginNumber, boolean isRegisterSuccess) {

		}

		@Override
		public void onNewMessage(String errorCode) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any dialog left open when the user comes back, for example from a platform's
		// sign-in screen.
		dismissProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from updating the button after the screen is gone.
		countDownTimer.cancel();

		dismissProgress();
		if (smsObserver != null && smsObserverRegistered) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}
        ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);

		// Releases the SDK instance obtained in onCreate.
		UMShareAPI.get(this).release();
	}

	private void registerSmsObserver(String keyword) {
		if (smsObserver != null && smsObserverRegistered) {
			Logger.debug(TAG, "unregisterContentObserver");
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}

		Logger.debug(TAG, "registerContentObserver");
		smsObserver = new SmsContentObserver(this, new Handler(), authCodeInput, keyword);
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		smsObserverRegistered = true;
	}

	/**
	 * Turns the resend button into a countdown label and makes it clickable again when the timer
	 * ends.
	 */
	private class LoginCountDownTimer extends CountDownTimer {
		public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			regetSmsButton.setClickable(false);
			// Integer division drops the fraction, so a tick with 42500 ms left shows "42".
			regetSmsButton.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			regetSmsButton.setClickable(true);
			regetSmsButton.setText("");
		}
	}

	/**
	 * 根据分享平台获取登录类型
	 */
	private int platformType(SHARE_MEDIA platform) {
		// Maps QQ to 2, SINA to 3, RENREN to 4 and WEIXIN to 5; any other platform gives 0. Phone
		// login uses type 1 separately.
		int loginType = 0;
		if (platform.equals(SHARE_MEDIA.QQ)) {
			loginType = 2;
		} else if (platform.equals(SHARE_MEDIA.SINA)) {
			loginType = 3;
		} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			loginType = 5;
		} else if (platform.equals(SHARE_MEDIA.RENREN)) {
			loginType = 4;
		}
		return loginType;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results back to the SDK; its listeners only fire after it sees them.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the UI thread through handler. If a dialog already exists the call does nothing, so
	 * the first message stays. The dialog is not shown once the activity is finishing.
	 */
	void showProgress(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (UserLoginActivity.this.progressDialog == null) {
					UserLoginActivity.this.progressDialog = new ProgressDialog(UserLoginActivity.this);
					UserLoginActivity.this.progressDialog.setMessage(message);
					UserLoginActivity.this.progressDialog.setIndeterminate(false);
					UserLoginActivity.this.progressDialog.setCancelable(true);
					UserLoginActivity.this.progressDialog.setCanceledOnTouchOutside(false);

					if (!UserLoginActivity.this.isFinishing()) {
						UserLoginActivity.this.progressDialog.show();
					}
				}
			}
		});

	}

	/**
	 * Posted to the same handler as showProgress. Handler messages run in order, so a dismiss
	 * posted after a show runs after the dialog is created.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (UserLoginActivity.this.progressDialog != null) {
					UserLoginActivity.this.progressDialog.dismiss();
					UserLoginActivity.this.progressDialog = null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Analytics parameters for the "USER_LOGIN" event, keyed by platform name.
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
			case R.id.sina_weibo_login:
				map.put("platform", "sina");
				// Goes straight to the profile fetch. infoListener's broadcast later dismisses the
				// progress dialog through loginObserver.
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.SINA, infoListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
				showProgress("");
				break;
			case R.id.qq_login:
				map.put("platform", "qq");
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.QQ, infoListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
				showProgress("");
				break;
			case R.id.weixin_login:
				map.put("platform", "weixin");
				shareApi.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.WEIXIN, infoListener);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGIN", map);
				showProgress("");
				break;
			case R.id.phone_login:
				// Only shows the phone panel; the number is checked when get_sms_code is tapped.
				phoneAuthLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.user_center_back:
				if (codeSent) {
					getAuthCodeLayout.setVisibility(View.VISIBLE);
					codeLoginLayout.setVisibility(View.INVISIBLE);
					codeSent = false;
				} else {
					finish();
				}
				break;
			case R.id.get_sms_code:
				// Stops with a toast on an invalid number, and with a toast and log on an unknown
				// carrier. Otherwise it sends the code, switches to code entry, starts the
				// countdown and sets codeSent.
				phoneNum = phoneInput.getText().toString();
				if (!CarrierUtils.isValidPhoneNumber(phoneNum)) {
					ToastUtils.show("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT);
					break;
				}
				carrier = CommonUtils.getCarrierTypeByPhone(phoneNum);
				if (carrier == Carrier.unknown) {
					ToastUtils.show("\u672a\u77e5\u7684\u624b\u673a\u53f7\u7c7b\u578b\uff0c\u65e0\u6cd5\u5224\u65ad\u8fd0\u8425\u5546\uff0c\u8bf7\u786e\u8ba4\u624b\u673a\u53f7\u8f93\u5165\u6b63\u786e\uff01");
					Logger.error(TAG, "unknown phone type :" + phoneNum);
					break;
				}
				// The send result comes back later as a toast, so the layout switches whether or
				// not sending works.
				sendSmsCode();
				getAuthCodeLayout.setVisibility(View.INVISIBLE);
				codeLoginLayout.setVisibility(View.VISIBLE);
				countDownTimer.start();
				phoneNumView.setText(phoneNum);
				codeSent = true;
				break;
			case R.id.login:
				// For ct and cm the typed text must be exactly 6 characters and equal authCode,
				// which is checked on the device. For cu, only the length is checked here and the
				// server decides. For example, "12345" is rejected before any request.
				String authNum = authCodeInput.getText().toString();
				// carrier comes from get_sms_code; login assumes that step has already run.
				if (carrier.equals(Carrier.ct)) {
					if (TextUtils.isEmpty(authNum) || authNum.length() != 6 || !authNum.equals(authCode)) {
						ToastUtils.show("", Toast.LENGTH_SHORT);
					} else {
						onPhoneLoginSuccess();
						finish();
					}
				} else if (carrier.equals(Carrier.cu)) {
					if (TextUtils.isEmpty(authNum) || authNum.length() != 6) {
						ToastUtils.show("", Toast.LENGTH_SHORT);
					} else {
						// show progress
						showProgress("");
						LoginManager.getInstance().login(phoneNum, authNum, new RequestCallback() {
							@Override
							public void onSuccess(ResponseBase response) {
								super.onSuccess(response);
								dismissProgress();
								// Only a TokenResponse counts as success; any other response type
								// shows a toast and the screen stays open.
								if (response instanceof TokenResponse) {
									TokenResponse tokenResponse = (TokenResponse) response;
									Logger.debug(TAG, "token:" + tokenResponse.token);
									// Stores the token against this phone number, which
									// checkVipByToken looks up through hasToken.
									LoginManager.getInstance().saveToken(phoneNum, tokenResponse.token);

									onPhoneLoginSuccess();
									finish();
								} else {
									ToastUtils.show("", Toast.LENGTH_LONG);
								}
							}

							@Override
							public void onFailure(ResponseBase response) {
								super.onFailure(response);
								dismissProgress();
								ToastUtils.show("", Toast.LENGTH_LONG);
							}
						});
					}
				} else if (carrier.equals(Carrier.cm)) {
					if (TextUtils.isEmpty(authNum) || authNum.length() != 6 || !authNum.equals(authCode)) {
						ToastUtils.show("", Toast.LENGTH_SHORT);
					} else {
						onPhoneLoginSuccess();
						finish();
					}
				} else {
					ToastUtils.show("", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.reget_sms_code:
				countDownTimer.start();
				sendSmsCode();
				break;
			default:
				break;
		}
	}

	/**
	 * Changes the current UserInfo in place: uid "phone_" followed by the number, login status 1,
	 * type 1. It then broadcasts success, which makes loginObserver close the screen. The VIP
	 * query starts after that, so its callbacks can arrive after the activity has finished.
	 */
	private void onPhoneLoginSuccess() {
		ToastUtils.show("", Toast.LENGTH_SHORT);
		UserInfo userInfo = DataManager.getUserManager().getUserInfo();
		userInfo.setUid("phone_" + phoneNum);
		userInfo.setUserName(phoneNum);
		userInfo.setPhoneNum(phoneNum);
		userInfo.setLoginStatus(1);
		userInfo.setLoginType(1);

		DataManager.getUserManager().setUserInfo(userInfo);
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
            @Override
            public void call() {
                listener.onLogin(1, true, "", "");
            }
        });

		checkVipStatus();
	}

	// vip查询
	private void checkVipStatus() {
		if (carrier.equals(Carrier.ct)) {
			if (CarrierUtils.isCtcc()) {
				SmsAuthService.getInstance().queryVipState(phoneNum, new RequestCallback() {
					@Override
					public void onSuccess(ResponseBase response) {
						super.onSuccess(response);
						if (response != null && response instanceof TelecomVipResult) {
							TelecomVipResult result = (TelecomVipResult) response;

							UserInfo userInfo = DataManager.getUserManager().getUserInfo();
							if (result.isVip() || result.isSuperVip()) {
								userInfo.setVipType(2);
							} else {
								userInfo.setVipType(0);
							}

							DataManager.getUserManager().setUserInfo(userInfo);
							ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
								@Override
								public void call() {
									listener.onVipChanged(2);
								}
							});
						}
					}

					@Override
					public void onFailure(ResponseBase response) {
						super.onFailure(response);
					}
				});
			}
		} else if (carrier.equals(Carrier.cu)) {
			if (CarrierUtils.isCucc()) {
				checkVipByToken(phoneNum);
			}
		} else if (carrier.equals(Carrier.cm)) {
			if (CarrierUtils.isCmcc()) {
				Logger.debug(TAG, "\u767b\u5f55\u6210\u529f\uff0c\u67e5\u8be2\u79fb\u52a8\u5305\u6708\u5f00\u901a\u72b6\u6001");
				// If the SDK init check fails, this tries one full initSdk and queries only if
				// that works. When both fail the VIP type stays unchanged.
				CmccSdkManager.getInstance().checkInit(new RequestCallback() {
					@Override
					public void onSuccess(ResponseBase response) {
						super.onSuccess(response);
						Logger.debug(TAG, "");
						checkCmccVip();
					}

					@Override
					public void onFailure(ResponseBase response) {
						super.onFailure(response);
						Logger.debug(TAG, "");
						// 尝试重新做初始化
						CmccSdkManager.getInstance().initSdk(new RequestCallback() {
							@Override
							public void onSuccess(ResponseBase response) {
								super.onSuccess(response);
								Logger.debug(TAG, "cmcc sdk init succeed");
								checkCmccVip();
							}

							@Override
							public void onFailure(ResponseBase response) {
								super.onFailure(response);
								Logger.debug(TAG, "cmcc sdk init failed");
							}
						});
					}
				});
			}
		} else {
			Logger.debug(TAG, "not support service type");
		}
	}

	/**
	 * Any failure, including a failed request, is stored as VIP type 0 and reported as 0.
	 */
	private void checkCmccVip() {
		CmccSdkManager.getInstance().queryVipState(new RequestCallback() {
			@Override
			public void onSuccess(ResponseBase response) {
				super.onSuccess(response);
				UserInfo userInfo = DataManager.getUserManager().getUserInfo();
				userInfo.setVipType(1);
				DataManager.getUserManager().setUserInfo(userInfo);
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
					@Override
					public void call() {
						listener.onVipChanged(1);
					}
				});
			}

			@Override
			public void onFailure(ResponseBase response) {
				super.onFailure(response);
				UserInfo userInfo = DataManager.getUserManager().getUserInfo();
				userInfo.setVipType(0);
				DataManager.getUserManager().setUserInfo(userInfo);
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
					@Override
					public void call() {
						listener.onVipChanged(0);
					}
				});
			}
		});
	}

	/**
	 * Needs a token saved by the cu login path; with none, nothing is queried.
	 */
	private void checkVipByToken(final String phone) {
		if (LoginManager.getInstance().hasToken(phone)) {
			Logger.debug(TAG, "\u5f53\u524d\u624b\u673a\u53f7\u6709token\uff0c " + "phone:" + phone);
			LoginManager.getInstance().queryVipState(new RequestCallback() {
				@Override
				public void onSuccess(ResponseBase response) {
					super.onSuccess(response);

					if (response instanceof UnicomVipResult) {
						UnicomVipResult re = (UnicomVipResult) response;
						UserInfo userInfo = DataManager.getUserManager().getUserInfo();
						if (re.isVip()) {
							userInfo.setVipType(3);
						} else {
							userInfo.setVipType(0);
						}
						DataManager.getUserManager().setUserInfo(userInfo);
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
							@Override
							public void call() {
								this.listener.onVipChanged(3);
							}
						});

						// This runs after the VIP type has been stored and broadcast, so those
						// codes still update the user first.
						if (re.status.getCode().equals("40307") || re.status.getCode().equals("40308")) {
							Logger.debug(TAG, "");
							// 清除该号码对应的token
							LoginManager.getInstance().saveToken(phone, "");
						}
					}
				}

				@Override
				public void onFailure(ResponseBase response) {
					// The same two codes also clear the token on failure, before the base callback
					// runs.
					if (response.getCode().equals("40307") || response.getCode().equals("40308")) {
						Logger.debug(TAG, "");
						// 清除该号码对应的token
						LoginManager.getInstance().saveToken(phone, "");
					}
					super.onFailure(response);
				}
			});
		} else {
			Logger.debug(TAG, "\u5f53\u524d\u624b\u673a\u53f7\u6ca1\u6709token\uff0c \u4e0d\u505avip\u67e5\u8be2");
		}
	}

	/**
	 * Registers the SMS observer first in every known branch so the incoming message can be
	 * caught. For ct and cm each send makes a new authCode, so a code from an earlier send stops
	 * matching. For cu the code is sent and checked by LoginManager.
	 */
	private void sendSmsCode() {
		if (carrier.equals(Carrier.ct)) {
			registerSmsObserver("");
			// The locally made code is passed to SmsAuthService to be sent, and later compared on
			// login.
			authCode = CarrierUtils.randomDigits(6);
			Logger.debug(TAG, "random key generated");
			SmsAuthService.getInstance().sendAuthCode(phoneNum, authCode, new RequestCallback() {
				@Override
				public void onSuccess(ResponseBase response) {
					super.onSuccess(response);
					Logger.debug(TAG, "onSuccess   " + response.toString());
					ToastUtils.show("\u5df2\u6210\u529f\u53d1\u9001\u9a8c\u8bc1\u7801\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
				}

				@Override
				public void onFailure(ResponseBase response) {
					super.onFailure(response);
					Logger.debug(TAG, "onfailure  " + response.toString());
					ToastUtils.show("\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u53d1\u9001");
				}
			});
		} else if (carrier.equals(Carrier.cu)) {
			registerSmsObserver("");
			LoginManager.getInstance().sendAuthCode(phoneNum, new RequestCallback() {
				@Override
				public void onSuccess(ResponseBase response) {
					super.onSuccess(response);
					Logger.debug(TAG, "onSuccess   " + response.toString());
					ToastUtils.show("\u5df2\u6210\u529f\u53d1\u9001\u9a8c\u8bc1\u7801\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
				}

				@Override
				public void onFailure(ResponseBase response) {
					super.onFailure(response);
					Logger.debug(TAG, "onfailure  " + response.toString());
					ToastUtils.show("\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u53d1\u9001");
				}
			});
		} else if (carrier.equals(Carrier.cm)) {
			registerSmsObserver("");
			// HttpUtils.request runs on a background thread, and authCode is set there before the
			// request.
			ThreadUtils.runInBackground(new Runnable() {
				@Override
				public void run() {
					authCode = CarrierUtils.randomDigits(6);
					String response = HttpUtils.request("send", "&phone=" + phoneNum + "&code=" + authCode);
					Logger.debug(TAG, "res:" + response);

					// An empty response gives the failure toast.
					if (!StringUtils.isEmpty(response)) {
						JSONTokener jsonParser = new JSONTokener(response);
						try {
							// If the response is not a JSON object the cast throws. The generic
							// catch only prints the trace, so no toast is shown.
							JSONObject result = (JSONObject) jsonParser.nextValue();
							if ("".equalsIgnoreCase(result.optString("Message"))) {
								ToastUtils.show("\u5df2\u6210\u529f\u53d1\u9001\u9a8c\u8bc1\u7801\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
							} else {
								ToastUtils.show("\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u53d1\u9001");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.show("\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u53d1\u9001");
					}
				}
			});

		} else {
			Logger.error(TAG, "unknown service type");
		}
	}
}
