/*
 * Drives setting a ring-back tone (cailing) for a RingData on the three carrier branches cm, ct
 * and cu. setCailing is the entry point. It asks for a phone number when none is stored or the
 * user is logged out. Otherwise it routes the request through dispatchSetCailing to one of three
 * flows: a CMCC status check, a CTCC cailing and VIP check followed by an order, or a CUCC
 * location and member check followed by a ring order. Each step is an asynchronous ApiCallback
 * that closes the shared progress dialogs, shows a result dialog, saves UserInfo through
 * DataManager or preferences, and posts observer events. The package-level methods are the hooks
 * that the separate callback and listener classes call, holding this helper, to run the next step.
 */
package com.soldaren.ui.player;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingConfirmDialog;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.ui.cailing.CailingLoginDialog;
import com.soldaren.ui.cailing.CailingOrderDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtils;

import core.lib.app.listener.CailingObserver;
import core.lib.app.listener.RingChangeObserver;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.observers.UserCenterObserver;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class CailingSetHelper {
	private static final String TAG = "CailingSetHelper";
	/**
	 * Progress dialog for the CMCC user-status query in checkCmccVipAndSet. showLoadingDialog
	 * reuses it while it exists, and dismissLoadingDialog sets it back to null.
	 */
	private ProgressDialog loadingDialog = null; //loading dialog
	/**
	 * Progress dialog shared by the CTCC and CUCC flows and by the confirm listeners. It can stay
	 * up across several chained calls and is cleared by dismissCheckingDialog or by the user
	 * cancelling it.
	 */
	private ProgressDialog checkingDialog = null; //检查cailing 状态dialog
	Context context;

	public CailingSetHelper(Context context) {
		this.context = context;
	}

	//获取有限期，即从当前日期加1年
	@SuppressLint("SimpleDateFormat")
	private String getValidDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date curData = new Date();
		// Date's deprecated constructor takes the year as an offset from 1900, which getYear also
		// returns, so adding 1 gives the same month and day one year later. A leap-day start is
		// normalized into the first of March.
		Date tommorow = new Date(curData.getYear() + 1, curData.getMonth(), curData.getDate());
		return df.format(tommorow);
	}

	//构建了一个list<map>，作为SimpleAdapter的数据，显示铃声歌名，歌手等信息
	private ArrayList<Map<String, Object>> buildCailingInfoList(RingData data, final CommonUtils.Carrier type) {
		// Each row is one map whose three keys match the from-array in createCailingInfoView, so
		// the adapter can fill the label, divider and content views.
		ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("cailing_info_des", "歌名");
		item.put("divider", ":");
		item.put("cailing_info_content", data.name);
		listData.add(item);
		item = new HashMap<String, Object>();
		item.put("cailing_info_des", "歌手");
		item.put("divider", ":");
		item.put("cailing_info_content", data.artist);
		listData.add(item);
		item = new HashMap<String, Object>();
		item.put("cailing_info_des", "有效期");
		// Starts empty, so a carrier value with no case below shows an empty validity row.
		String cailingValid = "";
		item.put("divider", ":");
		switch (type) {
			case cm:
				cailingValid = data.valid;
				break;
			case ct:
				// For ct a ctVip of 2, and for cu a cuvip of 1, replaces the ring's stored
				// validity with one year from today. Any other value shows the ring's own ctvalid
				// or cuvalid field.
				if (data.ctVip == 2) {
					cailingValid = getValidDate();
				} else {
					cailingValid = data.ctvalid;
				}
				break;
			case cu:
				if (data.cuvip == 1) {
					cailingValid = getValidDate();
				} else {
					cailingValid = data.cuvalid;
				}
				break;
		}
		item.put("cailing_info_content", cailingValid);
		listData.add(item);
		return listData;
	}

	/**
	 * 取消"检查用户当前VIP/彩铃状态"的加载动画
	 */
	private void dismissLoadingDialog() {
		// Setting the field to null after dismiss lets showLoadingDialog build a new dialog next
		// time. When nothing is shown, this call does nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	//取消设置铃声的loading
	final void dismissCheckingDialog() {
		// Does nothing when no dialog is shown, so the flows can call it freely, for example from
		// setDefaultCtccCailing's callbacks, which run after the dialog is already closed.
		if (checkingDialog != null) {
			checkingDialog.dismiss();
			checkingDialog = null;
		}
	}

	//设置中国电信默认彩铃
	private void setDefaultCtccCailing(final RingData data, String phoneNum) {
		// Fallback used when the CTCC VIP order fails with certain codes: it asks the CTCC manager
		// to make data.ctcid the default ring for phoneNum. On success it stores the id under
		// DEFAULT_CAILING_ID and posts a ring-change event with code 16, so observers refresh.
		Logger.info(TAG, "setDefaultCtccCailing, id:" + data.ctcid);
		CtccCailingManager.getInstance().setDefaultCailing(phoneNum, data.ctcid, new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				dismissCheckingDialog();
				Logger.info(TAG, "setDefaultCtccCailing, onFailure, " + result.toString());
				(new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage("设置未成功, 原因:" + result.getMessage())
						.setPositiveButton("确定", null)
						.create().show();
				super.onFailure(result);
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				dismissCheckingDialog();
				(new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null)
						.create().show();
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", data.ctcid);
				ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
					@Override
					public void run() {
						observer.onRingChange(16, data);
					}
				});
				super.onSuccess(result);
			}
		});
	}

	//VIP状态设置
	final void setVipState(boolean vipOpen, CommonUtils.Carrier type) {
		// Maps the carrier to a vip type (cu 3, ct 2, cm 1, anything else 0) and stores it, or
		// stores 0 when vipOpen is false. For example, (true, ct) saves 2 and (false, ct) saves 0.
		Logger.info(TAG, "setVipState, isVip:" + vipOpen + ", type:" + type.toString());
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		int vipType = 0;
		if (type.equals(CommonUtils.Carrier.cu)) {
			vipType = 3;
		} else if (type.equals(CommonUtils.Carrier.ct)) {
			vipType = 2;
		} else if (type.equals(CommonUtils.Carrier.cm)) {
			vipType = 1;
		}
		if (vipOpen) {
			userInfo.setVipType(vipType);
		} else {
			userInfo.setVipType(0);
		}
		// A logged-out user becomes a phone-based account. The user name is the phone number, or a
		// fixed label for cm with an empty number. The uid is "phone_" plus the number, and the
		// login status is 1. The info is saved, and user-center observers get onLogin.
		if (!userInfo.isLogin()) {
			Logger.info(TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
			if (type == CommonUtils.Carrier.cm && StringUtils.isEmpty(userInfo.getPhoneNum())) {
				userInfo.setUserName("多多VIP");
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			} else {
				userInfo.setUserName(userInfo.getPhoneNum());
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			}
			userInfo.setLoginStatus(1);
			DataManager.getInstance().saveUserInfo(userInfo);
			ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
				@Override
				public void run() {
					observer.onLogin(1, true, "", "");
				}
			});
		} else {
			Logger.info(TAG, "user is login, update userinfo");
			// A logged-in user keeps the existing name and uid; only the changed vip type is
			// saved.
			DataManager.getInstance().saveUserInfo(userInfo);
		}
		// 通知的是运营商对应的会员类型，与vipOpen无关
		final int notifiedVipType = vipType;
		ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverManager.Runner<VipListener>() {
			@Override
			public void run() {
				observer.onVipStateChanged(notifiedVipType);
			}
		});
	}

	/**
	 * Unlike showCheckingDialog, show runs on every call, so a repeated call shows the existing
	 * dialog again instead of doing nothing. Its confirm button only dismisses it.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setMessage("正在检查用户信息，请稍后...");
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> dialog.dismiss());
		}
		loadingDialog.show();
	}

	/**
	 * Collects or confirms the phone number before setting the ring. If the CMCC SDK has no login,
	 * CailingLoginDialog, prefilled with checkPhoneNum, asks for the number, saves it and routes
	 * it by carrier. Otherwise CailingConfirmDialog shows the ring and number: a cm number goes
	 * straight to the CMCC order by phone, and other carriers go through dispatchSetCailing.
	 */
	final void askPhoneNumAndSetCailing(final RingData data, final String callFrom, String checkPhoneNum) {
		if (!CmccCailingManager.getInstance().isLoggedIn()) { //移动断sdk 还没有登录过.
			new CailingLoginDialog(context, checkPhoneNum, (String phoneNumInputted) -> {
				//1. 判断input的手机号所属运营商类型
				CommonUtils.Carrier carrierType = CommonUtils.getCarrierTypeByPhone(phoneNumInputted);
				//1b. 保存手机号到本地
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				// A user who is already logged in keeps the name and uid. The phone number and
				// login status are overwritten and saved before the carrier flow starts, so later
				// steps read the new number.
				if (!userInfo.isLogin()) {
					userInfo.setUserName(phoneNumInputted);
					userInfo.setUid("phone_" + phoneNumInputted);
				}
				userInfo.setPhoneNum(phoneNumInputted);
				userInfo.setLoginStatus(1);
				DataManager.getInstance().saveUserInfo(userInfo);
				// Inside the lambda, this is the CailingSetHelper itself, so PlayerPrepareCallback
				// receives the helper.
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new PlayerPrepareCallback(this));
				Logger.info(TAG, "phoneNumInputted: " + carrierType);
				//2. 选中想要设置的铃音，请求开通对应的彩铃业务。
				dispatchSetCailing(data, callFrom, phoneNumInputted, carrierType);
			}).show();
		} else {
			//1. 弹出dialog确认手机号，设置彩铃
			if (data == null) {
				// Without a ring there is nothing to confirm, so no dialog is shown.
				return;
			}
			CommonUtils.Carrier carrierType = CommonUtils.getCarrierTypeByPhone(checkPhoneNum);
			CailingConfirmDialog cailingConfirmDialog = new CailingConfirmDialog(context, data, checkPhoneNum, carrierType, (String phoneNumInputted) -> {
				//1. 判断input的手机号所属运营商类型
				CommonUtils.Carrier carrierType1 = CommonUtils.getCarrierTypeByPhone(phoneNumInputted);
				//1b. 保存手机号到本地
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				if (!userInfo.isLogin()) {
					userInfo.setUserName(phoneNumInputted);
					userInfo.setUid("phone_" + phoneNumInputted);
				}
				userInfo.setPhoneNum(phoneNumInputted);
				userInfo.setLoginStatus(1);
				DataManager.getInstance().saveUserInfo(userInfo);
				// As in the login branch, this here is the helper, which is handed to
				// PlayerResetCallback.
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new PlayerResetCallback(this));
				Logger.info(TAG, "phoneNumInputted: " + carrierType1);
				//2. 选中想要设置的铃音，请求开通对应的彩铃业务。
				if (carrierType1.equals(CommonUtils.Carrier.cm)) {
					CmccCailingManager.getInstance().orderByPhone(context, phoneNumInputted, data, callFrom);
				} else {
					dispatchSetCailing(data, callFrom, phoneNumInputted, carrierType1);
				}
			});
			cailingConfirmDialog.show();
		}
	}

	//显示开通业务的dialog，开通后弹出彩铃设置确认，或继续开通会员
	final void showVipOpenConfirm(final RingData data, final String callFrom, final CommonUtils.Carrier checkType,
	                              final String phoneNum, final boolean autoOpen) {
		// Only an open state from CailingInfoDialog continues; any other state ends with no
		// action. With autoOpen, the user is asked whether to set this ring now. Without it, the
		// order dialog in openVipAndSetCailing follows with autoOpen false.
		new CailingInfoDialog(context, R.style.MelnoDexDialog, checkType, openState -> {
			if (openState.equals(CtccCailingManager.OpenState.open)) {
				if (autoOpen) {
					CustomDialog dialog = new CustomDialog.AlertDialogBuilder(context)
							.setMessage("多多会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 为您的当前彩铃？")
							.setPositiveButton("确定", new RingOptionClickListener(this, checkType, data, callFrom, phoneNum))
							.setNegativeButton("取消", null)
							.create();
					dialog.show();
				} else {
					openVipAndSetCailing(data, callFrom, phoneNum, checkType, false);
				}
			}
		}).show();
	}

	final void openVipAndSetCailing(final RingData data, final String callFrom, final String checkPhoneNum, final CommonUtils.Carrier checkType,
	                                final boolean autoOpen) {
		// Shows the order overlay tagged "ringlist". Its callback receives isOpen, and nothing
		// happens when that is false.
		CailingOrderDialog overlayDialog = new CailingOrderDialog(
				context, checkType, data, "ringlist", false,
				autoOpen, isOpen -> {
			if (isOpen) {
				// For cu with the server flag cucc_second_confirm set, only the checking dialog is
				// closed and no set-ring prompt follows. Every other case asks whether to set the
				// ring, and RingOptionDialogClickListener handles the answer.
				boolean secondConfirm = isCuccSecondConfirm();
				if (checkType == CommonUtils.Carrier.cu && secondConfirm) {
					dismissCheckingDialog();
				} else {
					CustomDialog alertDialog = new CustomDialog.AlertDialogBuilder(context)
							.setMessage("多多VIP会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 为您的当前彩铃？")
							.setPositiveButton("确定", new RingOptionDialogClickListener(this, checkType, data, callFrom, checkPhoneNum))
							.setNegativeButton("取消", null)
							.create();
					alertDialog.show();
				}
			}
		});
		overlayDialog.show();
	}

	final void showCheckingDialog(String msg) {
		// Creates and shows a dialog only when none exists. While one is up, a later call keeps
		// the old message and does not show it again.
		if (checkingDialog == null) {
			checkingDialog = new ProgressDialog(context);
			checkingDialog.setMessage(msg);
			checkingDialog.setIndeterminate(false);
			checkingDialog.setCancelable(true);
			checkingDialog.setCanceledOnTouchOutside(false);
			// Cancelling clears the field, so the next call builds a new dialog instead of reusing
			// the cancelled one.
			checkingDialog.setOnCancelListener(dialog -> checkingDialog = null);
			checkingDialog.show();
		}
	}

	private void toSetCailing(RingData data, String callFrom) {
		// Hands a non-null ring to the CMCC manager for setting; a null ring is only logged.
		if (data != null) {
			Logger.warn(TAG, "toSetCailing: " + DataManager.getInstance().getUserInfo().isVip());
			CmccCailingManager.getInstance().setCailing(context, data, callFrom);
		} else {
			Logger.warn(TAG, "toSetCailing: data is null");
		}
	}

	private void openCtccBaseService(final RingData data, final String callFrom, final String checkPhoneNum) {
		// Checks CTCC basic cailing service after the VIP order reports it missing. Failure means
		// the service is not open: if its status is wait_open, the user is told to wait; otherwise
		// the VIP open dialog starts with autoOpen false. Success only closes the progress dialog.
		CtccCailingManager.getInstance().checkBasicService(checkPhoneNum, new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				super.onFailure(result);
				Logger.info(TAG, "彩铃基础业务尚未开通");
				dismissCheckingDialog();
				if (CtccCailingManager.getInstance().getCailingStatus(checkPhoneNum).equals(CtccCailingManager.OpenState.wait_open)) {
					ToastUtils.showToast("正在为您开通业务，请耐心等待一会儿.");
				} else {
					showVipOpenConfirm(data, callFrom, CommonUtils.Carrier.ct, checkPhoneNum, false);
				}
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				super.onSuccess(result);
				dismissCheckingDialog();
				Logger.info(TAG, "基础业务开通状态");
			}
		});
	}

	private void dispatchSetCailing(RingData data, String callFrom, String phoneNum, CommonUtils.Carrier type) {
		// Routes by carrier: cu checks the province first, ct checks cailing and VIP state, and cm
		// checks VIP status. Any other carrier value does nothing.
		if (type.equals(CommonUtils.Carrier.cu)) {
			checkCuccProvinceAndSet(data, callFrom, phoneNum);
		} else if (type.equals(CommonUtils.Carrier.ct)) {
			orderCtccCailing(data, callFrom, phoneNum);
		} else if (type.equals(CommonUtils.Carrier.cm)) {
			checkCmccVipAndSet(data, callFrom);
		}
	}


	/**
	 * 调用sdk 获取 vip信息
	 */
	private void checkCmccVipAndSet(RingData data, String callFrom) {
		// On failure, the vip type is reset to 0, saved, and sent to VIP observers as 0, and the
		// flow stops without setting the ring.
		showLoadingDialog();
		final UserInfo myInfo = DataManager.getInstance().getUserInfo();
		CmccCailingManager.getInstance().checkUserStatus(new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				ToastUtils.showToast("检查用户信息失败");
				dismissLoadingDialog();
				myInfo.setVipType(0);
				DataManager.getInstance().saveUserInfo(myInfo);
				ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverManager.Runner<VipListener>() {
					@Override
					public void run() {
						observer.onVipStateChanged(0);
					}
				});
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				dismissLoadingDialog();
				// VIP state (through setVipState), cailing type and login type 1 are updated only
				// when the result is a VipCheckResult.
				if (result instanceof CailingApiResult.VipCheckResult) {
					CailingApiResult.VipCheckResult vipResult = (CailingApiResult.VipCheckResult) result;
					if (vipResult.vipState.isOpened()) {
						setVipState(true, CommonUtils.Carrier.cm);
					} else {
						setVipState(false, CommonUtils.Carrier.cm);
					}
					if (vipResult.cailingState.isOpened()) {
						myInfo.setCailingType(1);
					} else {
						myInfo.setCailingType(0);
					}
					myInfo.setLoginType(1);
					DataManager.getInstance().saveUserInfo(myInfo);
					ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
						@Override
						public void run() {
							observer.onLogin(1, true, "", "");
						}
					});
				}
				// Runs after any successful check, even one without VIP data, so the CMCC manager
				// always gets the set request on success.
				toSetCailing(data, callFrom);
			}
		}, myInfo.getPhoneNum(), true);
	}

	/**
	 * 查询彩铃与包月的信息，如果彩铃或包月没有开通，则进入下一步处理
	 */
	private void orderCtccCailing(RingData data, String callFrom, String checkPhoneNum) {
		showCheckingDialog("请稍候...");
		// The checking dialog stays up while CailingVipCheckCallback receives this helper with the
		// ring, source and number to continue.
		CtccCailingManager.getInstance().checkCailingAndVip(checkPhoneNum, new CailingVipCheckCallback(this, data, callFrom, checkPhoneNum));
	}

	final void orderCtccVip(RingData data, String callFrom, String checkPhoneNum, boolean autoOpen) {
		// Without a CTCC ring id there is nothing to order, so the progress dialog closes and the
		// flow ends.
		if (StringUtils.isEmpty(data.ctcid)) {
			Logger.info(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			dismissCheckingDialog();
			return;
		}
		// The order tag is a set of query-style pairs. Only the info value, "ringname:" plus the
		// ring name, is URL-encoded, so a name containing spaces or & stays within one field.
		final String orderUid = "&rid=" + data.rid + "&ctcid=" + data.ctcid + "&from=" + callFrom + "&phone=" + checkPhoneNum + "&info=" + HttpUtils.urlEncode("ringname:" + data.name);
		CtccCailingManager.getInstance().orderVip(checkPhoneNum, data.ctcid, orderUid, new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				dismissCheckingDialog();
				Logger.info(TAG, "vipOrder onFailure:" + result.toString());
				// Failure codes are checked in order. 0536, 0538, 0531 and 10407 fall back to
				// setDefaultCtccCailing, and 0703 checks basic service. 0574, 0015 and 9001 only
				// show a toast when autoOpen is set; with autoOpen false they fall to the last
				// branch and show the server message. 0556 and 10406 show the ring-limit dialog.
				if (result.getCode().equals("0536") || result.getCode().equals("0538") || result.getCode().equals("0531") || result.getCode().equals("10407")) {
					setDefaultCtccCailing(data, checkPhoneNum);
				} else if (result.getCode().equals("0703")) {  // 0703的错码表明还没有开通彩铃基础业务.
					openCtccBaseService(data, callFrom, checkPhoneNum);
				} else if ((result.getCode().equals("0574")
						|| result.getCode().equals("0015")
						|| result.getCode().equals("9001")) && autoOpen) {
					ToastUtils.showToast("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);
				} else if (result.getCode().equals("0556") || result.getCode().equals("10406")) {
					(new CustomDialog.AlertDialogBuilder(context))
							.setTitle("设置彩铃")
							.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
							.setPositiveButton("确定", null)
							.create().show();
				} else {
					(new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
							.setMessage(result.getMessage())
							.setPositiveButton("确定", null)
							.create().show();
				}
				super.onFailure(result);
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				super.onSuccess(result);
				Logger.info(TAG, "ctcc vipOrder onSuccess:" + result.toString());
				dismissCheckingDialog();
				// On success, the ring is stored as default, NeedUpdateCaiLingLib is set to 1, and
				// ring-change (16) and ct cailing-change events are posted before the success
				// dialog.
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", data.ctcid);
				PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);
				ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
					@Override
					public void run() {
						observer.onRingChange(16, data);
					}
				});
				ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_CAILING, new ObserverManager.Runner<CailingObserver>() {
					@Override
					public void run() {
						observer.onCailingChange(CommonUtils.Carrier.ct);
					}
				});
				CustomDialog alertDialog = (new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null)
						.create();
				alertDialog.show();
			}
		});
	}

	private void checkCuccProvinceAndSet(final RingData data, final String callFrom, final String checkPhoneNum) {
		//联通需要先获取用户的地区信息
		showCheckingDialog("请稍候...");
		// The checking dialog stays up during the location query. Only a LocationResult continues,
		// carrying the manager's isProvinceSupported answer for its province id. Any other result
		// type closes the dialog with a toast.
		CuccCailingManager.getInstance().queryUserLocation(checkPhoneNum, new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				super.onFailure(result);
				dismissCheckingDialog();
				CustomDialog alertDialog = (new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。")
						.setPositiveButton("确定", null)
						.create();
				alertDialog.show();
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				super.onSuccess(result);
				if (result instanceof CailingApiResult.LocationResult) {
					CailingApiResult.LocationResult locationResult = (CailingApiResult.LocationResult) result;
					Logger.info(TAG, "user location, provinceid:" + locationResult.provinceId + ", province name:" + locationResult.provinceName);
					boolean provinceSupported = CuccCailingManager.getInstance().isProvinceSupported(locationResult.provinceId);
					queryCuccProvince(data, callFrom, checkPhoneNum, provinceSupported);
				} else {
					dismissCheckingDialog();
					ToastUtils.showToast("查询手机号信息失败");
				}
			}
		});
	}

	private void queryCuccProvince(RingData data, String callFrom, String checkPhoneNum, boolean provinceSupported) {
		// CuccVipCheckCallback receives the helper, ring, source, number and province flag to
		// continue after the member query.
		CuccCailingManager.getInstance().queryMemberInfo(new CuccVipCheckCallback(this, data, callFrom, checkPhoneNum, provinceSupported));
	}

	private void orderCuccRing(final RingData data, final String callFrom, String orderUid) {
		// Orders data.cucid with the given tag. Both outcomes close the checking dialog and show a
		// result dialog; on failure it shows the server's message.
		CuccCailingManager.getInstance().orderRing(data.cucid, orderUid, new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.Result result) {
				super.onFailure(result);
				dismissCheckingDialog();
				Logger.info(TAG, "订购失败，" + result.toString());
				CustomDialog alertDialog = (new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage(result.getMessage())
						.setPositiveButton("确定", null)
						.create();
				alertDialog.show();
			}

			@Override
			public void onSuccess(CailingApiResult.Result result) {
				super.onSuccess(result);
				dismissCheckingDialog();
				Logger.info(TAG, "订购成功");
				CustomDialog alertDialog = (new CustomDialog.AlertDialogBuilder(context)).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null)
						.create();
				alertDialog.show();
				// On success, ring action 6 is logged with the source and cucid, cucid is stored
				// as default, a ring-change (16) event is posted, NeedUpdateCaiLingLib is set to
				// 1, and a cu cailing-change event is posted.
				String extra = "&from=" + callFrom + "&cucid=" + data.cucid;
				StatisticsHelper.logRingAction(data.rid, 6, extra);
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", data.cucid);
				ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
					@Override
					public void run() {
						observer.onRingChange(16, data);
					}
				});
				PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);
				ObserverManager.getInstance().postNotify(ObserverType.OBSERVER_CAILING, new ObserverManager.Runner<CailingObserver>() {
					@Override
					public void run() {
						observer.onCailingChange(CommonUtils.Carrier.cu);
					}
				});
			}
		});
	}

	private boolean isCuccSecondConfirm() {
		// The flag is read from the server config on each call, so a config change applies to the
		// next order result.
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
	}

	final void orderCuccRingWithPhone(RingData data, String callFrom, String checkPhoneNum, boolean provinceSupported) {
		// Builds the order tag like orderCtccVip, with cucid in place of ctcid and cusid added
		// inside the URL-encoded info value, then hands the order to orderCuccRing.
		orderCuccRing(data, callFrom, "&rid=" + data.rid + "&from=" + callFrom + "&cucid=" + data.cucid + "&phone=" + checkPhoneNum + "&info=" + HttpUtils.urlEncode("ringname:" + data.name + ", cusid:" + data.cusid));
	}

	final View createCailingInfoView(RingData data, CommonUtils.Carrier checkType, boolean isNeedCost) {
		// Inflates the info panel without a parent. The cost reminder is made visible only when
		// isNeedCost is set; otherwise it keeps the layout's own visibility.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_cailing_info, null, false);
		ListView cailingInfoContent = (ListView) view.findViewById(R.id.cailing_info_list);
		if (isNeedCost) {
			View tvCostRemind = view.findViewById(R.id.tv_cost_remind);
			tvCostRemind.setVisibility(View.VISIBLE);
		}
		ArrayList<Map<String, Object>> listData = buildCailingInfoList(data, checkType);
		// Keys and view ids pair up by position: label, divider, content.
		SimpleAdapter listItemAdapter = new SimpleAdapter(context, listData, R.layout.listitem_cailing_info,
				new String[]{"cailing_info_des", "divider", "cailing_info_content"},
				new int[]{R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content}
		);
		cailingInfoContent.setAdapter(listItemAdapter);
		return view;
	}

	public void setCailing(RingData data, String callFrom) {
		// A missing phone number or a logged-out user always goes to the phone prompt with nothing
		// prefilled.
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String phoneNum = userInfo.getPhoneNum();
		if (TextUtils.isEmpty(phoneNum) || !userInfo.isLogin()) {
			askPhoneNumAndSetCailing(data, callFrom, "");
		} else {
			// The carrier here comes from the device's service provider, not from the stored phone
			// number.
			CommonUtils.Carrier type = CommonUtils.getServiceProvider();
			switch (type) {
				case cm:
					// For cm with the SDK logged in, an opened cailing sets the ring directly.
					// Without an SDK login, it also needs DataManager's cached VIP and
					// cailing-open flags. Otherwise the VIP status check runs first.
					if (!CmccCailingManager.getInstance().isLoggedIn()) {
						if (CmccCailingManager.getInstance().isCailingOpened()) {
							if (DataManager.getInstance().isVip() && DataManager.getInstance().isCailingOpen()) {
								toSetCailing(data, callFrom);
							} else {
								checkCmccVipAndSet(data, callFrom);
							}
						} else {
							checkCmccVipAndSet(data, callFrom);
						}
					} else {
						if (CmccCailingManager.getInstance().isCailingOpened()) {
							toSetCailing(data, callFrom);
						} else {
							checkCmccVipAndSet(data, callFrom);
						}
					}
					break;
				case ct:
					dispatchSetCailing(data, callFrom, phoneNum, CommonUtils.Carrier.ct);
					break;
				case cu:
					dispatchSetCailing(data, callFrom, phoneNum, CommonUtils.Carrier.cu);
					break;
				default:
					break;
			}
		}
	}
}
