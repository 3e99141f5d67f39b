/*
 * Shows the account removal warning and asks for a final confirmation before sending the
 * destroyuser request. The confirm button is locked by a ten-second countdown that starts with
 * each new view. Pressing it opens a dialog whose choice is logged as an analytics event, and
 * agreeing sends the request. On success the host activity is told through DestroyUserCallback,
 * then the login status in UserInfo is cleared and user-center observers get onLogout. The back
 * and left buttons only tell the host to cancel.
 */
package com.soldaren.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.svideo.editor.R;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;

import java.util.HashMap;

public class FragDestroyUser extends Fragment implements View.OnClickListener{
	private static String logTag = "FragDestroyUser";
	private Button confirmButton;

	public interface DestroyUserCallback {
		void onCancel();
		void onUserDestroyed();
	}

	private String reminderTitle = "注销前请认真阅读以下提醒";
	private String warningText = "重要 为防止误操作，请再次确认是否注销账号并确认注销后的影响。再次提醒，注销账号为不可恢复的操作，建议在最终注销前自行备份本账号相关的所有信息。注销账号后将无法再使用本账号或找回本账号关注、收藏、上传的任何内容或信息（即使你使用相同的手机号码再次注册并使用悦音盒子），包括但不限于：";
	private String noticeItemOne = "1.本账号的个人资料和历史信息（包括头像、用户、发布内容、关注、私信、收藏等）都将无法找回";
	private String noticeItemTwo = "2.你将无法登录、使用本账号，你的粉丝将无法继续关注你或通过本账号与你互动";
	private String noticeItemThree = "3.已经开通VIP服务的，注销视为自动放弃VIP权益。你理解并同意，悦音盒子无法协助你重新恢复上述服务";

	/**
	 * The host activity, set in onAttach when it implements DestroyUserCallback; while it is null,
	 * cancel and success are not reported.
	 */
	private DestroyUserCallback listener;

	/**
	 * Runs 10000 ms with a tick every 1000 ms. Each tick keeps the button unclickable and shows
	 * whole seconds left by integer division, so 4300 ms remaining shows 4. onFinish restores the
	 * plain label and unlocks the button.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			confirmButton.setClickable(false);
			confirmButton.setText("确认注销(" + millisUntilFinished/1000 + ")");
		}

		@Override
		public void onFinish() {
			confirmButton.setText("确认注销");
			confirmButton.setClickable(true);
		}
	};

	private void requestDestroyUser() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The uid and the bound phone both come from the stored UserInfo, the same number the
		// settings page required to be non-empty before opening this page.
		String params = "&tuid=" + userInfo.getUid() + "&phone=" + userInfo.getBindedPhoneNum();
		HttpUtils.request("destroyuser", params, new HttpUtils.HttpCallback() {
			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(logTag, "注销账号失败");
				ToastUtils.showToast("注销账号失败！");
			}

			@Override
			public void onSuccess(String listStr) {
				Logger.debug(logTag, "注销账号成功");
				ToastUtils.showToast("注销账号成功");
				// The host is told first, so the activity is asked to finish before local logout
				// runs; logoutLocally touches no views of this fragment.
				if (listener != null) {
					listener.onUserDestroyed();
				}
				Logger.debug(logTag, "通知退出当前账号");
				logoutLocally();
			}
		});
	}

	private void logoutLocally() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Login status 0 is stored back in UserInfo before observers are told, so an observer that
		// reads UserInfo in onLogout sees the logged-out state.
		userInfo.setLoginStatus(0);
		DataManager.getInstance().setUserInfo(userInfo);

		// 通知用户中心的观察者账号已退出
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
			@Override
			public void call() {
				observer.onLogout(-1);
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DestroyUserCallback) listener = (DestroyUserCallback)context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back and left buttons share one path: the host pops back to the settings page.
			case R.id.back:
			case com.soldaren.ringtone.R.id.btn_left:
				if (listener != null) listener.onCancel();
				break;
			case com.soldaren.ringtone.R.id.btn_right:
				// The countdown keeps this button unclickable while it ticks. A touch outside does
				// not dismiss the dialog, so the choice has to be made with a button.
				Dialog destroyDialog = new CustomAlertDialog.Builder(getActivity()).setTitle("账号注销").setMessage("点击确认注销，你的账号将被立即注销，不可撤销，再次登录会创建一个新的账号，请谨慎操作！")
						.setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The dialog is dismissed before the request, and the event
								// records ok here or cancel below under the same destroy_user
								// name.
								dialogInterface.dismiss();

								HashMap<String, String> map = new HashMap<>();
								map.put("result", "ok");
								MobclickAgent.onEvent(RingDDApp.getContext(), "destroy_user", map);

								requestDestroyUser();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();

								HashMap<String, String> map = new HashMap<>();
								map.put("result", "cancel");
								MobclickAgent.onEvent(RingDDApp.getContext(), "destroy_user", map);
							}
						}).create();
				destroyDialog.setCanceledOnTouchOutside(false);
				destroyDialog.show();
			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(com.soldaren.ringtone.R.layout.frag_destroy_user, container, false);
		SpannableStringBuilder waringSpanBuilder = new SpannableStringBuilder(warningText);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
		BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#FF0000"));

		// The span from 0 to 2 covers the first two characters of warningText, its heading word,
		// shown white on red; a change to the start of the text needs these bounds changed.
		waringSpanBuilder.setSpan(colorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		waringSpanBuilder.setSpan(backgroundColorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		((TextView)rootView.findViewById(com.soldaren.ringtone.R.id.text1)).setText(reminderTitle);
		((TextView)rootView.findViewById(com.kwad.sdk.R.id.text2)).setText(waringSpanBuilder);
		((TextView)rootView.findViewById(com.soldaren.ringtone.R.id.text3)).setText(noticeItemOne);
		((TextView)rootView.findViewById(com.soldaren.ringtone.R.id.text4)).setText(noticeItemTwo);
		((TextView)rootView.findViewById(com.soldaren.ringtone.R.id.text5)).setText(noticeItemThree);

		rootView.findViewById(R.id.back).setOnClickListener(this);
		rootView.findViewById(com.soldaren.ringtone.R.id.btn_left).setOnClickListener(this);
		confirmButton = rootView.findViewById(com.soldaren.ringtone.R.id.btn_right);
		confirmButton.setOnClickListener(this);

		// Started for each new view and cancelled in onDestroyView, so onTick and onFinish never
		// write to a confirmButton whose view is gone.
		countDownTimer.start();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		countDownTimer.cancel();
	}
}
