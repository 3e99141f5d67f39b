/*
 * Drives a user profile screen whose views live in the given activity. It reads the target user id
 * from the launching intent, decides whether the profile is the logged-in user's own, fills the
 * views from intent extras, and then fills them again from the getuserinfo response. Clicks lead
 * to the follower and following lists, to messaging, to following or unfollowing, to profile
 * editing, or, for super users, to a confirmed block or unblock request. The loaded userData, the
 * isRequesting flag and the follow button labels are shared state across these paths. The owning
 * activity must forward onActivityResult to handleActivityResult so that edits made in the editor
 * show up here.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

class UserInfoView implements View.OnClickListener {
	private final static String LOG_TAG = "UserInfoView";
	/**
	 * toggleFollow picks follow or unfollow by comparing the button's current text with
	 * followText, so these labels also hold the follow state.
	 */
	private final static String followText = "关注TA";
	private final static String unfollowText = "取消关注";
	private final static String followedText = "已关注";
	private final static String editProfileText = "编辑资料";

	private Activity activity;
	private TextView topUsernameView;
	private Button topFollowButton;
	private Button destroyUserButton;
	private TextView fansCountView;
	private TextView followCountView;
	private TextView userNameView;
	private TextView userIdView;
	private ImageView headImageView;
	private TextView introView;
	private Button followButton;
	private Button sendLettersButton;
	private View scrollHintView;
	private ImageView backgroundImageView;
	private ImageView sexImageView;
	private RelativeLayout userInfoLayout;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	/**
	 * Target user id, read from the intent's "extra_key_tuid" extra and sent as tuid in every
	 * request.
	 */
	private String userId;
	/**
	 * True when the target id equals the logged-in uid; the follow buttons then open profile
	 * editing instead.
	 */
	private boolean isSelfProfile;
	/**
	 * Null until getuserinfo succeeds; the edit, messaging and blocking paths check it before use.
	 */
	private UserData userData;
	/**
	 * Set while a follow or unfollow request is pending, so repeated taps are ignored; each
	 * callback clears it again.
	 */
	private boolean isRequesting;
	/**
	 * These counts are forwarded to FollowAndFansActivity. They start from the intent extras and
	 * are replaced by the server's values.
	 */
	private int fansNum;
	private int followNum;

	/**
	 * Views are looked up right away, so the activity's content view must already contain every id
	 * used in initViews.
	 */
	UserInfoView(Activity activity) {
		this.activity = activity;
		initViews(activity);
	}

	/**
	 * Does nothing until userData has loaded. Request code 1 must match the case handled in
	 * handleActivityResult.
	 */
	private void openEditProfile() {
		if (userData != null) {
			Intent intent = new Intent(RingDDApp.getInstance(), UserInfoEditActivity.class);
			intent.putExtra("userdata", userData);
			activity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Users who aren't logged in are sent to the login screen instead.
	 */
	private void toggleFollow() {
		if (DataManager.getInstance().getUserInfo().isLogin()) {
			String followTxt = followButton.getText().toString();
			UserInfo userInfo = DataManager.getInstance().getUserInfo();
			String userName = userInfo.getUserName();
			String headUrl = userInfo.getHeadPic();
			String params = "&tuid=" + userId + "&username=" + RingHttpRequest.urlEncode(userName) + "&headurl=" + RingHttpRequest
					.urlEncode(headUrl);
			// params is built before this guard, but no request is made while another is pending.
			if (isRequesting) {
				Logger.log(LOG_TAG, "isRequesting, return");
				return;
			}
			isRequesting = true;
			// Only the exact followText label leads to a follow request; unfollowText and
			// followedText both lead to unfollow.
			if (followText.equals(followTxt)) {
				HttpUtils.request("follow", params, new HttpUtils
						.HttpCallback() {
					@Override
					public void onFailure(String errCode, String errMsg) {
						isRequesting = false;
						ToastUtils.show("关注失败");
					}

					@Override
					public void onSuccess(String response) {
						try {
							Gson gson = new Gson();
							HttpJsonRes httpRes = gson.fromJson(response, HttpJsonRes.class);
							// On success both buttons switch to unfollowText, the message button
							// appears and the id is recorded in DataManager.
							if (httpRes.getResult().equals("success")) {
								followButton.setText(unfollowText);
								topFollowButton.setText(unfollowText);
								sendLettersButton.setVisibility(View.VISIBLE);
								ToastUtils.show("关注成功");
								DataManager.getInstance().addFollowing(userId);
							} else {
								ToastUtils.show(httpRes.getMsg());
							}

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Cleared after the try block, so a response that fails to parse still
						// lets the button work again.
						isRequesting = false;
					}
				});
			} else {
				HttpUtils.request("unfollow", params, new HttpUtils
						.HttpCallback() {
					@Override
					public void onFailure(String errCode, String errMsg) {
						ToastUtils.show("取消失败");
						isRequesting = false;
					}

					@Override
					public void onSuccess(String response) {
						try {
							Gson gson = new Gson();
							HttpJsonRes httpRes = gson.fromJson(response, HttpJsonRes.class);
							// Only a result of "success" flips the UI back to followText;
							// otherwise the server's message is shown.
							if (httpRes.getResult().equals("success")) {
								followButton.setText(followText);
								sendLettersButton.setVisibility(View.INVISIBLE);
								topFollowButton.setText(followText);
								ToastUtils.show("取消关注成功");
								DataManager.getInstance().removeFollowing(userId);
							} else {
								ToastUtils.show(httpRes.getMsg());
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						isRequesting = false;
					}
				});
			}
		} else {
			activity.startActivity(new Intent(activity, UserLoginActivity.class));
		}
	}

	/**
	 * Super users add superuser=1 to the query. A failure is only logged, so the counts from the
	 * intent and the default labels stay on screen.
	 */
	private void loadUserInfo(final String userId) {
		UserInfo selfInfo = DataManager.getInstance().getUserInfo();
		boolean superUser = selfInfo.isSuperUser();
		String params = "&tuid=" + userId + (superUser ? "&superuser=1" : "");
		HttpUtils.request("getuserinfo", params, new HttpUtils.HttpCallback() {

			@Override
			public void onFailure(String errCode, String errMsg) {
				Logger.log(LOG_TAG, "user 信息获取失败");
			}

			@Override
			public void onSuccess(String response) {
				Logger.log(LOG_TAG, "userinfo:" + response);
				UserData userData = UserDataParser.parseUserData(response);
				if (userData != null) {
					// The field must be set before bindUserData runs, because bindUserData reads
					// this.userData.userName for the top username.
					UserInfoView.this.userData = userData;
					UserInfoView.this.bindUserData(userData);
				} else {
					Logger.log(LOG_TAG, "user 解析失败");
				}
			}

		});

	}

	/**
	 * Sets this object as the click listener of every clickable view, then works out self or other
	 * mode from the intent and starts the profile request.
	 */
	private void initViews(Activity activity) {
		collapsingToolbarLayout = activity.findViewById(R.id.user_pager_collapsing_layout);
		TextView hintFansTv = activity.findViewById(R.id.tv_fans_hint);
		hintFansTv.setOnClickListener(this);
		TextView hintFollowTv = activity.findViewById(R.id.tv_follow_hint);
		hintFollowTv.setOnClickListener(this);
		activity.findViewById(R.id.fans_layout).setOnClickListener(this);
		activity.findViewById(R.id.follow_layout).setOnClickListener(this);
		scrollHintView = activity.findViewById(R.id.scroll_hint);
		destroyUserButton = activity.findViewById(R.id.btn_destroy_user);
		destroyUserButton.setOnClickListener(this);
		fansCountView = activity.findViewById(R.id.user_fans);
		fansCountView.setOnClickListener(this);
		followCountView = activity.findViewById(R.id.user_follow);
		followCountView.setOnClickListener(this);
		userNameView = activity.findViewById(R.id.user_name);
		userIdView = activity.findViewById(R.id.user_id);
		headImageView = activity.findViewById(R.id.user_head);
		introView = activity.findViewById(R.id.tv_user_intro);
		followButton = activity.findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		sendLettersButton = activity.findViewById(R.id.btn_send_letters);
		sendLettersButton.setOnClickListener(this);
		backgroundImageView = activity.findViewById(R.id.iv_bkg);
		sexImageView = activity.findViewById(R.id.iv_sex);
		topFollowButton = activity.findViewById(R.id.btn_top_follow);
		topFollowButton.setOnClickListener(this);
		topUsernameView = activity.findViewById(R.id.tv_top_username);
		userInfoLayout = activity.findViewById(R.id.user_info_layout);
		Intent intent = activity.getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("extra_key_tuid");
			String selfUserId = DataManager.getInstance().getUid();
			// An empty local uid never counts as self.
			if (!StringUtils.isEmpty(selfUserId) && selfUserId.equals(userId)) {
				isSelfProfile = true;
			}

			loadUserInfo(userId);

			if (isSelfProfile) {
				followButton.setBackgroundResource(R.drawable.btn_bkg_orange2);
				followButton.setText(editProfileText);
				topFollowButton.setBackgroundResource(R.drawable.btn_bkg_orange2);
				topFollowButton.setText(editProfileText);
				// The message button stays hidden in both modes until a follow is confirmed.
				sendLettersButton.setVisibility(View.INVISIBLE);
			} else {
				followButton.setBackgroundResource(R.drawable.btn_bkg_wine_red);
				followButton.setText(followText);
				topFollowButton.setBackgroundResource(R.drawable.btn_bkg_wine_red);
				topFollowButton.setText(followText);
				sendLettersButton.setVisibility(View.INVISIBLE);
			}
			// Counts from the intent, 0 when absent, are shown until getuserinfo returns.
			fansNum = intent.getIntExtra("extra_key_fansNum", 0);
			followNum = intent.getIntExtra("extra_key_followNum", 0);
			fansCountView.setText("" + fansNum);
			followCountView.setText("" + followNum);
		}
	}

	private void bindUserData(UserData userData) {
		// The fields take the server counts in every case, but the text views change only for
		// values of 0 or more. A negative count therefore leaves the old text on screen while it
		// is still passed on when a count is clicked.
		followNum = userData.followingNum;
		fansNum = userData.followerNum;
		Logger.log(LOG_TAG, "fansNum:" + fansNum + ", followNum:" + followNum);
		userNameView.setText(userData.userName);
		topUsernameView.setText(this.userData.userName);
		if (userData.followerNum >= 0) {
			fansCountView.setText("" + userData.followerNum);
		}
		if (userData.followingNum >= 0) {
			followCountView.setText("" + userData.followingNum);
		}
		if (!StringUtils.isEmpty(userData.headUrl)) {
			ImageLoader.getInstance().displayImage(userData.headUrl, headImageView, ImageOptions.getInstance().userHeadOptions());
		}
		// Without a ddid the id line is hidden rather than left blank.
		if (!StringUtils.isEmpty(userData.ddid)) {
			userIdView.setText("多多ID: " + userData.ddid);
		} else {
			userIdView.setVisibility(View.INVISIBLE);
		}
		if (!StringUtils.isEmpty(userData.bgurl)) {
			ImageLoader.getInstance().displayImage(userData.bgurl, backgroundImageView, ImageOptions.getInstance().whiteStretchOptions());
		} else {
			backgroundImageView.setImageResource(R.drawable.main_page_bkg);
		}
		if (!StringUtils.isEmpty(userData.intro)) {
			introView.setText(userData.intro);
		}
		// From Lollipop on, the height change is posted so it runs after layout, when
		// getMeasuredHeight holds a value. It subtracts the status bar height from the collapsing
		// toolbar on each bind.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			introView.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = collapsingToolbarLayout.getLayoutParams();
					layoutParams.height = collapsingToolbarLayout.getMeasuredHeight() - DeviceUtils.getStatusBarHeight
							(RingDDApp.getInstance());
					collapsingToolbarLayout.setLayoutParams(layoutParams);
				}
			});
		}
		// An unknown sex value hides the icon; an empty value leaves the icon as it is.
		if (!StringUtils.isEmpty(userData.sex)) {
			switch (userData.sex) {
				case "男":
					sexImageView.setImageResource(R.drawable.icon_boy);
					break;
				case "女":
					sexImageView.setImageResource(R.drawable.icon_girl);
					break;
				case "保密":
					sexImageView.setImageResource(R.drawable.icon_sex_secket);
					break;
				default:
					sexImageView.setVisibility(View.GONE);
					break;
			}
		}
		// Only another user's profile shows follow state; a followed user gets followedText and
		// the message button.
		if (!isSelfProfile) {
			if (userData.followed) {
				followButton.setText(followedText);
				topFollowButton.setText(followedText);
				sendLettersButton.setVisibility(View.VISIBLE);
			} else {
				followButton.setText(followText);
				topFollowButton.setText(followText);
			}
		}

		// The block button is shown only to super users. An illegal value of 1 marks the user as
		// blocked, so the label offers to unblock.
		if (DataManager.getInstance().getUserInfo().isSuperUser()) {
			destroyUserButton.setVisibility(View.VISIBLE);
			if (userData.illegal == 1) {
				destroyUserButton.setText("解封用户");
			} else {
				destroyUserButton.setText("屏蔽用户");
			}
		} else {
			destroyUserButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles only request code 1 with RESULT_OK. Each non-empty field of the "new_user_data"
	 * extra updates its view, and phone is copied into userData.
	 */
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					UserData newUserData = data.getParcelableExtra("new_user_data");
					if (!StringUtils.isEmpty(newUserData.userName)) {
						userNameView.setText(newUserData.userName);
					}
					if (!StringUtils.isEmpty(newUserData.bgurl)) {
						ImageLoader.getInstance().displayImage(newUserData.bgurl, backgroundImageView, ImageOptions.getInstance().whiteStretchOptions());
					}
					if (!StringUtils.isEmpty(newUserData.headUrl)) {
						ImageLoader.getInstance().displayImage(newUserData.headUrl, headImageView, ImageOptions.getInstance().userHeadOptions());
					}
					if (!StringUtils.isEmpty(newUserData.intro)) {
						introView.setText(newUserData.intro);
					}
					if (!StringUtils.isEmpty(newUserData.phone)) {
						userData.phone = newUserData.phone;
					}
					if (!StringUtils.isEmpty(newUserData.sex)) {
						switch (newUserData.sex) {
							case "男":
								sexImageView.setImageResource(R.drawable.icon_boy);
								break;
							case "女":
								sexImageView.setImageResource(R.drawable.icon_girl);
								break;
							case "保密":
								sexImageView.setImageResource(R.drawable.icon_sex_secket);
								break;
							default:
								sexImageView.setVisibility(View.GONE);
								break;
						}
					}
				}

				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The fans and follow areas open the same activity and differ only in the type extra; both
		// pass the current counts.
		switch (v.getId()) {
			case R.id.tv_fans_hint:
			case R.id.fans_layout:
			case R.id.user_fans: {
				Intent intent = new Intent(RingDDApp.getInstance(), FollowAndFansActivity.class);
				intent.putExtra("type", "fans");
				intent.putExtra("tuid", userId);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				activity.startActivity(intent);
			}
			break;
			case R.id.tv_follow_hint:
			case R.id.follow_layout:
			case R.id.user_follow: {
				Intent intent = new Intent(RingDDApp.getInstance(), FollowAndFansActivity.class);
				intent.putExtra("type", "follow");
				intent.putExtra("tuid", userId);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				activity.startActivity(intent);
			}
			break;
			case R.id.btn_top_follow:
			case R.id.btn_follow:
				if (isSelfProfile) {
					openEditProfile();
				} else {
					toggleFollow();
				}
				break;
			case R.id.btn_send_letters: {
				Intent intent = new Intent(RingDDApp.getInstance(), ChatActivity.class);
				intent.putExtra("tuid", userId);
				// The username extra is added only once profile data has loaded.
				if (userData != null) {
					intent.putExtra("username", userData.userName);
				}
				activity.startActivity(intent);
			}
			break;
			case R.id.btn_destroy_user:
				// Blocking needs loaded userData to know the current illegal state; both actions
				// ask for confirmation in a dialog first.
				if (userData != null) {
					if (userData.illegal == 1) {
						new AlertDialog.Builder(activity)
								.setMessage("确定解封该用户？")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Unblocking sends recovery with only the tuid.
										String params = "&tuid=" + userId;
										HttpUtils.request("recovery", params, new HttpUtils.HttpCallback() {

											@Override
											public void onFailure(String errCode, String errMsg) {
												Logger.log(LOG_TAG, "recover user error");
												ToastUtils.show("操作失败");
											}

											@Override
											public void onSuccess(String response) {
												Logger.log(LOG_TAG, "recover user:" + response);
												try {
													HttpJsonRes httpRes = new Gson().fromJson(response, HttpJsonRes.class);
													if (httpRes.getResult().equals("success")) {
														ToastUtils.show("操作成功");
														// On success the local illegal flag and the button
														// label flip, so the next tap offers the opposite
														// action.
														if (userData != null) {
															userData.illegal = 0;
															destroyUserButton.setText("屏蔽用户");
														}
													} else {
														ToastUtils.show(httpRes.getMsg());
													}
												} catch (JsonSyntaxException e) {
													// A response that fails to parse is also reported as
													// a failure.
													e.printStackTrace();
													ToastUtils.show("操作失败");
												}
											}
										});
									}
								}).show();
					} else {
						new AlertDialog.Builder(activity)
								.setMessage("确定屏蔽该用户？ 屏蔽后，不能上传，不能评论")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Blocking calls blacklist with destroyuser=1 added to the
										// tuid.
										String params = "&tuid=" + userId + "&destroyuser=1";
										HttpUtils.request("blacklist", params, new HttpUtils.HttpCallback() {
											@Override
											public void onFailure(String errCode, String errMsg) {
												Logger.log(LOG_TAG, "blacklist user error");
												ToastUtils.show("操作失败");
											}

											@Override
											public void onSuccess(String response) {
												Logger.log(LOG_TAG, "blacklist user:" + response);
												try {
													HttpJsonRes httpRes = new Gson().fromJson(response, HttpJsonRes.class);
													if (httpRes.getResult().equals("success")) {
														if (userData != null) {
															userData.illegal = 1;
															destroyUserButton.setText("解封用户");
														}
														ToastUtils.show("操作成功");
													} else {
														ToastUtils.show(httpRes.getMsg());
													}
												} catch (JsonSyntaxException e) {
													e.printStackTrace();
													ToastUtils.show("操作失败");
												}
											}
										});
									}
								}).show();
					}
				}
				break;

		}
	}
}
