/*
 * Shows the signed-in user's avatar, name, VIP badge and fan and follow counts, or a sign-in
 * prompt when logged out, and manages four red dots that signal new activity. refresh() rebuilds
 * the header from oi0.h().A(). Four ...Shown flags hold each dot's state apart from the view, so a
 * refresh restores dots that onNewMessage() set earlier. Clicking an entry clears its dot before
 * its screen opens. The VIP and user-center observers are attached only while the view is in a
 * window, and they call refresh() or the dot setters.
 */
package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.FollowAndFansActivity;
import com.soldaren.ui.mine.MessageActivity;
import com.soldaren.ui.mine.SessionActivity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.StringUtils;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.oi0;
import com.soldaren.core.listener.UserCenterListener;

/**
 * Header of the mine page: avatar, name, VIP state, and the message, private-letter, fans and
 * follow entries with their red dots. Entries that need an account open the login screen when isLogin()
 * is false.
 */
class UserHeadView extends FrameLayout implements View.OnClickListener {
	/**
	 * The msgType values that onNewMessage() recognises; TYPE_FANS and TYPE_FOLLOW are also sent
	 * as the "type" extra by openFollowAndFans().
	 */
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_PRIVATE_LETTER = "private_letter";
	public static final String TYPE_FANS = "fans";
	public static final String TYPE_FOLLOW = "follow";

	private ImageView userHead;
	private ImageView vipTag;

	private ImageView messageRedPoint;
	private ImageView privateSmsRedPoint;
	private ImageView fansRedPoint;
	private ImageView followRedPoint;

	private TextView messageNum;
	private TextView privateSmsNum;
	private TextView fansNum;
	private TextView followNum;
	private TextView userName;
	private TextView vipDesc;

	/**
	 * These flags outlive refresh(); they are cleared only by a click on their entry or by
	 * onLogout().
	 */
	private boolean messageRedPointShown;
	private boolean privateSmsRedPointShown;
	private boolean fansRedPointShown;
	private boolean followRedPointShown;

	public UserHeadView(@NonNull Context context) {
		this(context, null);
	}

	public UserHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews(context);
	}

	private void initViews(@NonNull Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.item_mine_user_head, this, true);


		// The user area opens either the login screen or the user's main page, depending on
		// isLogin() at click time.
		findViewById(R.id.userContent).setOnClickListener(this);

		findViewById(R.id.messageLayout).setOnClickListener(this);
		findViewById(R.id.privateLettersLayout).setOnClickListener(this);
		findViewById(R.id.fansLayout).setOnClickListener(this);
		findViewById(R.id.followLayout).setOnClickListener(this);

		userHead = (ImageView) findViewById(R.id.userHead);
		vipTag = (ImageView) findViewById(R.id.vipTag);

		messageRedPoint = (ImageView) findViewById(R.id.messageRedPoint);
		privateSmsRedPoint = (ImageView) findViewById(R.id.privateSmsRedPoint);
		fansRedPoint = (ImageView) findViewById(R.id.fansRedPoint);
		followRedPoint = (ImageView) findViewById(R.id.followRedPoint);

		messageNum = (TextView) findViewById(R.id.messageNum);
		privateSmsNum = (TextView) findViewById(R.id.privateSmsNum);
		fansNum = (TextView) findViewById(R.id.fansNum);
		followNum = (TextView) findViewById(R.id.followNum);
		userName = (TextView) findViewById(R.id.userName);
		vipDesc = (TextView) findViewById(R.id.vipDesc);
	}

	private void openFollowAndFans(String currentTabType) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		// When isLogin() is false, the login screen opens instead of the list; the same rule holds for
		// messages, sessions and the user area.
		if (DataManager.getInstance().isLogin()) {
			UserInfo mUserInfo = DataManager.getInstance().getUserInfo();
			Intent intent = new Intent(context, FollowAndFansActivity.class);
			// currentTabType is TYPE_FANS or TYPE_FOLLOW, the same strings that onNewMessage() matches.
			intent.putExtra("type", currentTabType);
			// The uid and the current fan and follow counts are read from getUserInfo() when the
			// click happens and passed as extras.
			intent.putExtra("tuid", mUserInfo.getUid());
			intent.putExtra("fansNum", mUserInfo.getFansNum());
			intent.putExtra("followNum", mUserInfo.getFollowNum());
			context.startActivity(intent);
		} else {
			context.startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	private void openMessages() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		if (DataManager.getInstance().isLogin()) {
			UserInfo mUserInfo = DataManager.getInstance().getUserInfo();
			Intent intent = new Intent(context, MessageActivity.class);
			intent.putExtra("type", android.R.attr.type);
			intent.putExtra("tuid", mUserInfo.getUid());
			intent.putExtra("fansNum", mUserInfo.getFansNum());
			intent.putExtra("followNum", mUserInfo.getFollowNum());
			intent.putExtra("need_refresh", messageRedPointShown);
			context.startActivity(intent);
		} else {
			context.startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	private void openSessions() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		if (DataManager.getInstance().isLogin()) {
			Intent intent = new Intent(context, SessionActivity.class);
			context.startActivity(intent);
		} else {
			context.startActivity(new Intent(context, UserLoginActivity.class));
		}
	}

	/**
	 * When logged in, each dot follows its flag. When logged out, the dots are hidden but their
	 * flags are left untouched, so a dot set before logging out comes back on the next logged-in
	 * refresh unless onLogout() has cleared it.
	 */
	void refresh() {
		UserInfo userInfo = oi0.h().A();
		if (userInfo != null && userInfo.isLogin()) {
			messageRedPoint.setVisibility(messageRedPointShown ? VISIBLE : GONE);
			privateSmsRedPoint.setVisibility(privateSmsRedPointShown ? VISIBLE : GONE);
			fansRedPoint.setVisibility(fansRedPointShown ? VISIBLE : GONE);
			followRedPoint.setVisibility(followRedPointShown ? VISIBLE : GONE);

			userName.setText(userInfo.getUserName());
			// An empty head picture URL falls back to the bundled default avatar; any other value
			// is loaded through ImageLoader.
			if (!StringUtils.isEmpty(userInfo.getHeadPic())) {
				ImageLoader.loadImage(getContext(), userInfo.getHeadPic(), userHead);
			} else {
				userHead.setImageResource(R.drawable.user_head);
			}
			// VIP users see the badge and no description; other users see the description set to
			// the not-yet-VIP text.
			if (userInfo.isVip()) {
				vipTag.setVisibility(VISIBLE);
				vipDesc.setVisibility(GONE);
			} else {
				vipTag.setVisibility(GONE);
				vipDesc.setVisibility(VISIBLE);
				vipDesc.setText("已登录，尚未开通VIP");
			}

			fansNum.setText(String.valueOf(userInfo.getFansNum()));

			followNum.setText(String.valueOf(userInfo.getFollowNum()));
		} else {
			userName.setText("点击登录");
			vipDesc.setText("登录开启云端收藏铃声");
			vipDesc.setVisibility(VISIBLE);
			vipTag.setVisibility(GONE);
			userHead.setImageResource(R.drawable.user_head);

			// Counts are blanked rather than set to zero. messageNum and privateSmsNum are written
			// only here, so the logged-in branch leaves them as they were.
			fansNum.setText("");
			followNum.setText("");
			messageNum.setText("");
			privateSmsNum.setText("");

			messageRedPoint.setVisibility(GONE);
			privateSmsRedPoint.setVisibility(GONE);
			fansRedPoint.setVisibility(GONE);
			followRedPoint.setVisibility(GONE);
		}
	}

	/**
	 * Each setter updates the flag and the view together, so a later refresh() agrees with what is
	 * already shown.
	 */
	public void setFansRedPointVisible(boolean visible) {
		fansRedPointShown = visible;
		fansRedPoint.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setFollowRedPointVisible(boolean visible) {
		followRedPointShown = visible;
		followRedPoint.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setPrivateSmsRedPointVisible(boolean visible) {
		privateSmsRedPointShown = visible;
		privateSmsRedPoint.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setMessageRedPointVisible(boolean visible) {
		messageRedPointShown = visible;
		messageRedPoint.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userContent:

				Context context = getContext();
				if (context == null) {
					return;
				}

				if (!DataManager.getInstance().isLogin()) {
					context.startActivity(new Intent(context, UserLoginActivity.class));
				} else {
					UserMainPageV2Activity.start(context, DataManager.getInstance().getUserInfo().getUid());
				}
				break;

			case R.id.messageLayout:
				// Each dot is cleared before its screen opens, so the entry counts as seen even
				// when the login screen opens instead.
				setMessageRedPointVisible(false);
				openMessages();
				break;

			case R.id.privateLettersLayout:
				setPrivateSmsRedPointVisible(false);
				openSessions();
				break;

			case R.id.fansLayout:
				setFansRedPointVisible(false);
				openFollowAndFans(TYPE_FANS);
				break;

			case R.id.followLayout:
				setFollowRedPointVisible(false);
				openFollowAndFans(TYPE_FOLLOW);
				break;
		}
	}

	private VipListener vipObserver = new VipListener() {
		@Override
		public void onVipStateChanged(int retCode) {
			refresh();
		}
	};

	private UserCenterListener userCenterObserver = new UserCenterListener() {
		@Override
		public void onLogin(int retcode, boolean show, String jump_url, String msg) {
			// Refreshes only when show is true; retcode, jump_url and msg are ignored.
			if(show) {
				refresh();
			}
		}

		@Override
		public void onUserInfoChanged(int unRead_count) {
			refresh();
		}

		@Override
		public void onNewMessage(String msgType) {
			// A msgType that matches none of the four constants changes nothing.
			if (TYPE_MESSAGE.equals(msgType)) {
				setMessageRedPointVisible(true);
			} else if (TYPE_PRIVATE_LETTER.equals(msgType)) {
				setPrivateSmsRedPointVisible(true);
			} else if (TYPE_FANS.equals(msgType)) {
				setFansRedPointVisible(true);
			} else if (TYPE_FOLLOW.equals(msgType)) {
				setFollowRedPointVisible(true);
			}
		}

		@Override
		public void onFollowingsChange(String type, boolean isFollow) {
			// Updates only the follow count from getUserInfo() instead of doing a full refresh;
			// type and isFollow are not used.
			if (followNum != null) {
				followNum.setText(String.valueOf(DataManager.getInstance().getUserInfo().getFollowNum()));
			}
		}

		@Override
		public void onLogout(int num) {
			// The flags are cleared before refresh(), so the hidden dots do not come back the next
			// time a user logs in.
			fansRedPointShown = false;
			followRedPointShown = false;
			privateSmsRedPointShown = false;
			messageRedPointShown = false;
			refresh();
		}
	};

	/**
	 * Same attach and detach pairing as the function view: registered after super on attach,
	 * removed before super on detach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	protected void onDetachedFromWindow() {
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		super.onDetachedFromWindow();
	}
}
