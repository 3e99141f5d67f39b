/*
 * Shows the signed-in user's avatar, nickname and bound phone number, and lets the user bind or
 * unbind a phone number. Binding runs on a background thread. A query3rd request first checks
 * whether the number is already bound for the current login type. If it is, a message to the
 * main-thread handler opens a conflict dialog that can clear the old binding. Otherwise bindPhone
 * sends connect3rd, records the number and asks the carrier matching the number for VIP state. The
 * progress dialog is only touched by runnables posted to the handler, so background code can call
 * showProgress and dismissProgress.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.VipListener;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.cailing.PhoneInputDialog;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.ctcc.SmsAuthService;
import com.soldaren.util.cucc.LoginManager;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;

public class UserInfoEditActivity2 extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "UserInfoEditActivity2";
	private TextView nicknameText;
	TextView phoneText;
	Button bindButton;
	private ImageView avatarView;
	/**
	 * Built in onCreate with the no-argument constructor, so it is tied to the main thread's
	 * looper; progress runnables and conflict messages all run there.
	 */
	private Handler handler;
	/**
	 * Message code for a number already bound on this platform; the message's obj carries the
	 * entered phone string.
	 */
	private final static int MSG_BIND_CONFLICT = 1;
	/**
	 * Doubles as a flag: it is non-null from the first posted show until a posted dismiss, and
	 * showProgress creates nothing while it is set.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		nicknameText = (TextView) findViewById(R.id.user_nickname);
		phoneText = (TextView) findViewById(R.id.phone);
		bindButton = (Button) findViewById(R.id.btn_bind);
		avatarView = (ImageView) findViewById(R.id.user_head);

		findViewById(R.id.back).setOnClickListener(this);
		bindButton.setOnClickListener(this);

		// Must exist before any click can start a bind, because showProgress and the background
		// task dereference it.
		handler = new BindConflictHandler();

		refreshUserInfo();

		// The same listener instance is passed to unregisterObserver in onDestroy.
		ObserverCenter.getInstance().registerObserver(ObserverType.OBSERVER_USER_CENTER, userObserver);
	}

	/**
	 * Only onUserInfoChanged reacts; the other user-center events are deliberately empty here.
	 */
	private UserCenterListener userObserver = new UserCenterListener() {

		@Override
		public void onFollowingsChange(String reason, boolean result) {

		}

		@Override
		public void onNewMessage(String message) {

		}

		@Override
		public void onLogout(int code) {

		}

		@Override
		public void onLogin(int action, boolean result, String unionId, String reason) {

		}

		@Override
		public void onUserInfoChanged(int op) {
			// Redraws from DataManager whatever the op value is.
			refreshUserInfo();
		}
	};

	/**
	 * Reads UserInfo from DataManager on each call instead of caching it, so saves made through
	 * ObserverCenter callbacks show up on the next refresh.
	 */
	private void refreshUserInfo() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();

		ImageLoader.getInstance().displayImage(userInfo.getHeadPic(), avatarView, ImageOptions.getInstance().userHeadOptions());

		String nickname = userInfo.getUserName();
		if (TextUtils.isEmpty(nickname)) {
			nickname = userInfo.getUserName();
		}

		nicknameText.setText(nickname);

		String phoneNumber = userInfo.getPhoneNum();
		// A null or empty number shows "无" and the bind label; any other value shows the number
		// and the unbind label.
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneText.setText(phoneNumber);
			bindButton.setText("解除绑定");
		} else {
			phoneText.setText("无");
			bindButton.setText("绑定手机");
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending progress runnables and conflict messages so none of them runs after
			// the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}

		ObserverCenter.getInstance().unregisterObserver(ObserverType.OBSERVER_USER_CENTER, userObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.btn_bind:
				// Bind or unbind is chosen from the stored phone number, not from the button text.
				final UserInfo userInfo = DataManager.getInstance().getUserInfo();
				if (TextUtils.isEmpty(userInfo.getPhoneNum())) {
					showBindPhoneDialog();
				} else {
					new AlertDialogs.AlertDialogBuilder(this).setMessage("确定要解除与当前手机号的绑定吗？")
							.setPositiveButton("确定", new UnbindConfirmListener(this, userInfo)).setNegativeButton("取消", null).create().show();
				}
				break;
		}
	}

	/**
	 * Prefills the input dialog with the device's own number from CarrierUtils.
	 */
	private void showBindPhoneDialog() {
		PhoneInputDialog inputDialog = new PhoneBindDialog(this,
				CarrierUtils.getLocalPhone(), new PhoneInputDialog.PhoneInputCallback() {
			@Override
			public void onPhoneEntered(final String phone) {
				showProgress("请稍候...");

				final UserInfo userInfo = DataManager.getInstance().getUserInfo();
				// Captured on the main thread, so the conflict check and the bind both use this
				// same login type and UserInfo.
				final String loginType = userInfo.getLoginTypeStr();

				ThreadUtils.runInBackground(new Runnable() {
					@Override
					public void run() {
						StringBuilder param = new StringBuilder();
						param.append("&newimsi=").append(CarrierUtils.getImsi())
								.append("&phone=").append(phone);
						// HttpUtils.request returns its response directly, which is why this whole
						// block runs in the background. A null response skips the conflict check
						// and goes straight to binding.
						String bindedstr = HttpUtils.request("query3rd", param.toString());
						if (bindedstr != null) {
							Logger.log(TAG, "curLoginType:" + loginType + ", bindedType:" + bindedstr);
							// Plain substring match: any response text containing the login-type
							// string counts as already bound here, and binding stops.
							if (bindedstr.contains(loginType)) {	//绑定的是当前平台
								Logger.log(TAG, "已经与当前平台绑定");
								// The dismiss is posted before the message is sent to the same
								// queue, so the progress dialog closes before the conflict dialog
								// opens.
								dismissProgress();
								handler.sendMessage(handler.obtainMessage(
										MSG_BIND_CONFLICT, phone));
								return;
							} else {	//未与当前平台绑定
								Logger.log(TAG, "没有与当前平台绑定");

							}
						}

						bindPhone(phone, loginType, userInfo);
					}
				});
			}
		});

		inputDialog.show();
	}

	// 确认绑定手机号
	private void bindPhone(final String phone, final String loginType, final UserInfo userInfo) {
		// Runs on a background thread, called from showBindPhoneDialog or from the conflict
		// dialog. A null connect3rd response ends with a failure toast. Otherwise it queues the
		// phone save, starts a carrier VIP query and then reports success without waiting for that
		// query.
		StringBuilder param = new StringBuilder();
		param.append("&newimsi=").append(CarrierUtils.getImsi())
				.append("&phone=").append(phone)
				.append("&3rd=").append(loginType)
				.append("&uid=").append(userInfo.getUid());

		String bindResult = HttpUtils.request("connect3rd", param.toString());
		if (bindResult == null) {
			dismissProgress();
			ToastUtils.show("绑定失败，请稍后重试");
			return;
		}

		// Takes a fresh UserInfo from DataManager inside the callback and saves it with the new
		// number, rather than reusing the parameter.
		ObserverCenter.getInstance().addCallback(new ObserverCenter.ObserverCallback2() {
			@Override
			public void onEvent() {
				UserInfo userInfoNew = DataManager.getInstance().getUserInfo();
				userInfoNew.setPhoneNum(phone);
				DataManager.getInstance().saveUserInfo(userInfoNew);
			}
		});

		String from = "&from=user_info_edit&phone=" + userInfo.getPhoneNum();
		// Carrier is decided from the entered number; a value other than cm, ct or cu skips the
		// VIP query but still ends with the success toast.
		switch (CommonUtils.getCarrierTypeByPhone(phone)) {
			case cm:
				CmccSdkManager.getInstance().queryVipState(new RequestCallback() {
					@Override
					public void onSuccess(VipQueryResult.ResponseBase result) {
						super.onSuccess(result);
						if (result != null && result instanceof VipQueryResult.MobileVipResult) {
							VipQueryResult.MobileVipResult vipResult = (VipQueryResult.MobileVipResult) result;

							boolean needUpdate = false;
							// The old type is read before setVipType so a change can be detected.
							// Example: old 0 and isVip true gives type 1 and needUpdate true, so
							// it is saved and VIP observers are notified; old 1 and isVip true
							// saves nothing.
							int oldVipType = userInfo.getVipType();

							if (vipResult.isVip()) {
								userInfo.setVipType(1);
								needUpdate = (oldVipType == 1 ? false : true);
							} else {
								userInfo.setVipType(0);
								needUpdate = (oldVipType == 0 ? false : true);
							}

							if (needUpdate) {
								ObserverCenter.getInstance().addCallback(new ObserverCenter.ObserverCallback2() {
									@Override
									public void onEvent() {
										DataManager.getInstance().saveUserInfo(userInfo);
									}
								});

								ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
										new ObserverCenter.ObserverCallback<VipListener>() {
											@Override
											public void call() {
												observer.onVipTypeChanged(1);
											}
										});
							}
						}
					}

					@Override
					public void onFailure(VipQueryResult.ResponseBase result) {
						super.onFailure(result);
					}
				});

				break;

			case ct:	//绑定了电信的手机号
				SmsAuthService.getInstance().queryVipState(userInfo.getPhoneNum(), new RequestCallback() {
					@Override
					public void onSuccess(VipQueryResult.ResponseBase result) {
						super.onSuccess(result);
						if (result != null && result instanceof VipQueryResult.TelecomVipResult) {
							VipQueryResult.TelecomVipResult vipResult = (VipQueryResult.TelecomVipResult) result;

							boolean shouldUpdate = false;
							int oldVipType = userInfo.getVipType();

							// Regular and super VIP both map to type 2. Example: old 2 with
							// isSuperVip true keeps 2, and nothing is saved.
							if (vipResult.isVip() || vipResult.isSuperVip()) {
								userInfo.setVipType(2);
								shouldUpdate = (oldVipType == 2 ? false : true);
							} else {
								userInfo.setVipType(0);
								shouldUpdate = (oldVipType == 0 ? false : true);
							}

							if (shouldUpdate) {
								ObserverCenter.getInstance().addCallback(new ObserverCenter.ObserverCallback2() {
									@Override
									public void onEvent() {
										DataManager.getInstance().saveUserInfo(userInfo);
									}
								});

								ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
										new ObserverCenter.ObserverCallback<VipListener>() {
											@Override
											public void call() {
												observer.onVipTypeChanged(2);
											}
										});
							}
						}
					}

					@Override
					public void onFailure(VipQueryResult.ResponseBase result) {
						super.onFailure(result);
					}
				});

				break;

			case cu:	//绑定了联通手机号
				LoginManager.getInstance().queryVipState(new RequestCallback() {
					@Override
					public void onSuccess(VipQueryResult.ResponseBase result) {
						super.onSuccess(result);
						// instanceof is false for null, so a null result is ignored without a
						// separate check.
						if (result instanceof VipQueryResult.UnicomVipResult) {
							VipQueryResult.UnicomVipResult vipResult = (VipQueryResult.UnicomVipResult) result;
							boolean shouldUpdate = false;
							int oldVipType = userInfo.getVipType();
							if (vipResult.isVip()) {
								// Type 3 marks this carrier's VIP, next to 1 and 2 for the other
								// two carriers and 0 for none.
								userInfo.setVipType(3);
								shouldUpdate = (oldVipType == 3 ? false : true);
							} else {
								userInfo.setVipType(0);
								shouldUpdate = (oldVipType == 0 ? false : true);
							}

							if (shouldUpdate) {
								ObserverCenter.getInstance().addCallback(new ObserverCenter.ObserverCallback2() {
									@Override
									public void onEvent() {
										DataManager.getInstance().saveUserInfo(userInfo);
									}
								});

								ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
										new ObserverCenter.ObserverCallback<VipListener>() {
											@Override
											public void call() {
												observer.onVipTypeChanged(3);
											}
										});
							}
						}
					}

					@Override
					public void onFailure(VipQueryResult.ResponseBase result) {
						super.onFailure(result);
					}
				});

				break;
		}

		// Runs as soon as the query is started, so the progress dialog closes and success is
		// reported even if onFailure fires later.
		dismissProgress();

		ToastUtils.show("手机号已经成功绑定");
	}

	// 解除绑定的手机号
	void unbindPhone(final String phoneNum, final String loginType, final UserInfo userInfo) {
		// Sends clear3rd and does not inspect its response. An ObserverCenter callback then
		// empties the phone number, resets VIP type to 0, saves, and tells VIP observers the type
		// is now 0.
		StringBuilder params = new StringBuilder();
				params.append("&phone=").append(phoneNum)
				.append("&newimsi=").append(CarrierUtils.getImsi())
				.append("&3rd=").append(loginType)
				.append("&uid=").append(userInfo.getUid());

		HttpUtils.request("clear3rd", params.toString());

		ObserverCenter.getInstance().addCallback(new ObserverCenter.ObserverCallback2() {
			@Override
			public void onEvent() {
				userInfo.setPhoneNum("");
				userInfo.setVipType(0);
				DataManager.getInstance().saveUserInfo(userInfo);

				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP,
						new ObserverCenter.ObserverCallback<VipListener>() {
							@Override
							public void call() {
								observer.onVipTypeChanged(0);
							}
						});
			}
		});

		ToastUtils.show("已为您解除与当前手机号的绑定");
	}

	/**
	 * Handles only MSG_BIND_CONFLICT; other message codes are passed to the base class and
	 * otherwise ignored.
	 */
	private class BindConflictHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_BIND_CONFLICT) {
				final UserInfo curUserInfo = DataManager.getInstance().getUserInfo();
				final String phone = (String) msg.obj;
				String type = "账号";
				// Login-type codes 1, 2, 3 and 5 each get their own account label for the message;
				// any other code keeps the generic word for account.
				switch (curUserInfo.getLoginType()) {
					case 1:
						type = "手机账号";
						break;
					case 2:
						type = "QQ号码";
						break;
					case 3:
						type = "微博账号";
						break;
					case 5:
						type = "微信账号";
						break;
				}

				// 显示对话框，提醒有冲突
				AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(UserInfoEditActivity2.this);
				builder.setMessage("当前输入的手机号已经与另一个" + type + "绑定, 是否要取消之前的绑定状态并与当前账号绑定？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog shown here stays up through the clear3rd
								// request and the rebind, and bindPhone dismisses it on each of
								// its exits.
								showProgress("请稍候...");
								dialog.dismiss();

								ThreadUtils.runInBackground(new Runnable() {
									@Override
									public void run() {
										StringBuilder param = new StringBuilder();
										param.append("&phone=").append(phone)
												.append("&newimsi=").append(CarrierUtils.getImsi())
												.append("&3rd=").append(curUserInfo.getLoginTypeStr())
												.append("&uid=").append(curUserInfo.getUid());
										// The clear3rd response is not checked; bindPhone runs
										// whatever it returns, with the login type and UserInfo
										// read when the dialog opened.
										HttpUtils.request("clear3rd", param.toString());

										bindPhone(phone, curUserInfo.getLoginTypeStr(), curUserInfo);
									}
								});
							}
						}).setNegativeButton("取消", null).create().show();
			}
		}
	}


	/**
	 * Posting makes this callable from any thread. If a dialog already exists, nothing changes, so
	 * the first message stays. When the activity is finishing, the dialog is built but not shown,
	 * so a later dismiss still clears the field.
	 */
	void showProgress(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserInfoEditActivity2.this);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	/**
	 * The queue is first-in first-out, so a show then dismiss called in that order from a
	 * background thread ends with no dialog and the field reset for the next show.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
