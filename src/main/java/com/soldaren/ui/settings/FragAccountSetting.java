/*
 * Shows the signed-in user's bound phone number and offers three actions: binding a phone, opening
 * the profile editor and starting account removal. Account data is read from DataManager's
 * UserInfo and written back to it. A bind goes through the phonecert request and, on success,
 * updates UserInfo, the label and phoneBound. Removal needs a bound phone and, unless that phone
 * was bound in this same fragment instance, a pass through the verify dialog; the host activity is
 * then told through DestroyUserListener. While the view exists, a user-center observer keeps the
 * phone label in step with UserInfo.
 */
package com.soldaren.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.svideo.editor.R;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;

// 帐号设置页面
// 支持手机号绑定、编辑用户信息、注销账号
public class FragAccountSetting extends Fragment implements View.OnClickListener{
	private TextView phoneNumView;
    /**
     * Set only after a successful bind in this instance; it lets the destroy action skip the
     * verify dialog.
     */
    private boolean phoneBound = false;
    private static String logTag = "FragAccountSetting";
	/**
	 * The host activity, set in onAttach only if it implements DestroyUserListener; while null,
	 * removal requests are dropped.
	 */
	private DestroyUserListener listener;

	/**
	 * Opens the phone dialog with an empty preset number; the entered number is sent as the phone
	 * parameter of the phonecert request.
	 */
	private void showBindPhoneDialog() {
		final PhoneBindDialog bindDialog = new PhoneBindDialog(getActivity(), "", new PhoneBindDialog.PhoneInputCallback() {
			@Override
			public void onPhoneEntered(final String phoneNum) {
				String url = "phonecert";
				String params = "&phone=" + phoneNum;
				HttpUtils.request(url, params, new HttpUtils.ResultCallback() {

					@Override
					public void onSuccess(String string) {
						// UserInfo is updated and stored back before the label changes, so the
						// next onClick reads the new number and the phone row stops opening this
						// dialog.
						UserInfo userInfo = DataManager.getInstance().getUserInfo();
						userInfo.setBindedPhoneNum(phoneNum);
						DataManager.getInstance().setUserInfo(userInfo);
						phoneBound = true;

						Logger.debug(logTag, "绑定成功");
						ToastUtils.showToast("绑定成功");

						phoneNumView.setText(phoneNum);
					}

					@Override
					public void onFailure(String code, String msg) {
						Logger.error(logTag, "绑定失败");
						ToastUtils.showToast("绑定失败, " + msg);
					}
				});
			}
		});
		bindDialog.show();
	}

	/**
	 * Opens the dialog preset with the bound number and the extra true flag. Once it reports a
	 * number, the host is asked to show the destroy page; the number itself is not used here.
	 */
	private void showVerifyPhoneDialog(String boundPhone) {
		final PhoneBindDialog dialog = new PhoneBindDialog(getActivity(), boundPhone, true, new PhoneBindDialog.PhoneInputCallback() {
			@Override
			public void onPhoneEntered(String phoneNum) {
				notifyDestroyUser();
			}
		});
		dialog.show();
	}

	private void notifyDestroyUser() {
		if (listener != null) {
			listener.showDestroyUser();
		}
	}

	public interface DestroyUserListener {
		void showDestroyUser();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DestroyUserListener) listener = (DestroyUserListener)context;
	}

	@Override
	public void onClick(View v) {
		// Read once per click; boundPhone decides both the phone row and the destroy path.
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String boundPhone = userInfo.getBindedPhoneNum();
		switch (v.getId()) {
			case R.id.back:
				if (getActivity() != null) getActivity().finish();
				break;
			case com.soldaren.ringtone.R.id.phone_layout:
				// When a phone is already bound, the phone row does nothing.
				if (StringUtils.isEmpty(boundPhone)) {
					showBindPhoneDialog();
				}
				break;
			case com.soldaren.ringtone.R.id.edit_user_info:
				Intent intent = new Intent(RingDDApp.getContext(), UserInfoEditActivity.class);
				// The editor compares its fields with the "userdata" extra: the signed-in user's.
				UserData userData = new UserData();
				userData.uid = userInfo.getUid();
				userData.userName = userInfo.getUserName();
				userData.headUrl = userInfo.getHeadPicUrl();
				userData.ddid = userInfo.getDDid();
				// Sex and intro are sent empty rather than taken from UserInfo.
				userData.sex = "";
				userData.intro = "";
				intent.putExtra("userdata", userData);
				startActivity(intent);
				break;
			case com.soldaren.ringtone.R.id.destroy_user:
				// Three cases: with no phone bound, a toast and the bind dialog; with a phone
				// bound in this instance, straight to the destroy page; with a phone bound
				// earlier, the verify dialog first.
				if (StringUtils.isEmpty(boundPhone)) {
					ToastUtils.showToast("绑定手机号之后才可以注销账号！");
					showBindPhoneDialog();
				} else if (phoneBound) {
					notifyDestroyUser();
				} else {
					showVerifyPhoneDialog(boundPhone);
				}
				break;
			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(com.soldaren.ringtone.R.layout.frag_account_setting, container, false);
		rootView.findViewById(com.soldaren.ringtone.R.id.phone_layout).setOnClickListener(this);
		rootView.findViewById(com.soldaren.ringtone.R.id.edit_user_info).setOnClickListener(this);
		rootView.findViewById(com.soldaren.ringtone.R.id.destroy_user).setOnClickListener(this);
		rootView.findViewById(R.id.back).setOnClickListener(this);
		phoneNumView = rootView.findViewById(com.soldaren.ringtone.R.id.tv_phone_num);

		String phoneNum = DataManager.getInstance().getUserInfo().getBindedPhoneNum();
        // An empty number shows the not-bound placeholder instead.
        phoneNumView.setText(StringUtils.isEmpty(phoneNum) ? "尚未绑定手机号" : phoneNum);

		// Registered with the view and removed in onDestroyView, so onUserInfoChanged never writes to a
		// phoneNumView whose view is gone.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userObserver);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the attach in onCreateView; a recreated view attaches the same observer
		// again.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userObserver);
	}

    private UserCenterListener userObserver = new UserCenterListener() {
		@Override
		public void onLogin(int uid, boolean login, String userid, String userName) {
		}

		@Override
		public void onFollowingsChange(String headUrl, boolean isReaded) {
		}

		@Override
		public void onUserInfoChanged(int phoneStatus) {
			// phoneStatus is not used; the label is re-read from UserInfo whatever the change.
			String phoneNum = DataManager.getInstance().getUserInfo().getBindedPhoneNum();
			phoneNumView.setText(StringUtils.isEmpty(phoneNum) ? "尚未绑定手机号" : phoneNum);
		}

		@Override
		public void onNewMessage(String wechat) {

		}

		@Override
		public void onLogout(int wechatStatus) {

		}
	};
}
