/*
 * Shows one user's profile page and, below it, a list of the rings that user uploaded. The list is
 * a DDListFragment whose first row is the profile header. The target id comes from the launching
 * intent's "tuid" extra, and the page marks itself as the viewer's own profile when that id equals
 * the logged-in user id. User details arrive asynchronously from the "getuserinfo" request and are
 * bound into the header; the cached userData then drives the follow, block, message and edit
 * actions. The top banner switches between transparent and tinted as the header scrolls out of
 * view, and edits made in UserInfoEditActivity come back through onActivityResult.
 */
package com.soldaren.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.UserInfoEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

/**
 * Swipe handling comes from SlidingActivity, where a right swipe closes the page. Click handling
 * for the header, banner and buttons is routed through the single onClick below.
 */
public class UserMainPageActivity extends SlidingActivity implements View.OnClickListener {
	private final static String TAG = "UserMainPageActivity";

	private RelativeLayout topBanner;
	private View scrollHintView;
	private RelativeLayout layout_user_info;

	private TextView topUserNameView;

	// 个人信息部分
	private TextView userNameView;
	private TextView userIdView;
	private ImageView headView;
	private ImageView bkgView;
	private ImageView sexView;
	private TextView introView;
	private TextView topHintView;

	private TextView fansCountView;
	private TextView followCountView;
	private Button followButton;
	private Button sendLetterButton;
	private Button topFollowButton;
	private Button destroyUserButton;
	/**
	 * This stays null until the "getuserinfo" callback parses a response. The destroy button and
	 * edit profile do nothing until it is set, and send letters omits the username.
	 */
	private UserData userData;

	/**
	 * toggleFollow chooses follow or unfollow by comparing the follow button's current text
	 * against followLabel, so these strings double as state.
	 */
	private final String followLabel = "关注TA";
	private final String unfollowLabel = "取消关注";
	private final String followedLabel = "已关注";
	private final String editProfileLabel = "编辑资料";

	/**
	 * This is true only when a non-empty logged-in uid equals tuid. While it is set, the follow
	 * buttons open the editor instead of following, and the top follow button is never shown.
	 */
	private boolean isSelf = false;
	private String tuid;
	private int fansNum;
	private int followNum;
	/**
	 * This flag guards against overlapping follow and unfollow requests. Every success and failure
	 * callback of those requests clears it.
	 */
	private boolean requesting;
	/**
	 * These two heights stay 0 until the window first gains focus, so until then updateTopBar's
	 * threshold is 0.
	 */
	private int bannerHeight;
	private int scrollViewHeight;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mainpage);

		topBanner = (RelativeLayout) findViewById(R.id.topbanner);
		// 设置返回按钮
		findViewById(R.id.back).setOnClickListener(this);
		topUserNameView = (TextView) findViewById(R.id.tv_top_username);
		topFollowButton = (Button) findViewById(R.id.btn_top_follow);
		topFollowButton.setOnClickListener(this);


		// createHeaderView must run before the arguments are built, because it reads tuid from the
		// intent; moved later, tuid would still be null when put into the bundle and passed to
		// DataList.
		View headerView = createHeaderView();
		DDListFragment fragment = new DDListFragment();
		Bundle arg = new Bundle();
		arg.putString("adapter_type", "ring_list_adapter");
		arg.putString("userlist_tuid", tuid);
		arg.putBoolean("support_play_controller", true);
		fragment.setArguments(arg);
		fragment.addHeader(headerView);
		fragment.setScrollListener(scrollListener);

		// The ring list receives allowDelete as true when the viewer's id differs from tuid.
		boolean allowDelete = (!DataManager.getUserManager().getUserId().equals(tuid));
		DataList pageAdapter = new DataList(ListType.LIST_TYPE.list_ring_user_upload, tuid, allowDelete);
		// The update interval is 10 * 60 * 1000 ms = 600000 ms, which is ten minutes.
		pageAdapter.setUpdateInterval(10 * 60 * 1000L);
		fragment.setPlayList(pageAdapter);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.list_frag_layout, fragment);
		transaction.commit();


	}

	/**
	 * Inflates the header row with null as the parent, because the list fragment attaches it
	 * later. It caches the header's views into fields and wires their clicks. It then reads tuid,
	 * decides isSelf and starts the user info request. Because the request runs before the buttons
	 * are styled, the callback can overwrite these initial labels.
	 */
	private View createHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.listitem_mainpage_userinfo, null, false);

		layout.findViewById(R.id.tv_fans_hint).setOnClickListener(this);
		layout.findViewById(R.id.tv_follow_hint).setOnClickListener(this);
		layout.findViewById(R.id.fans_layout).setOnClickListener(this);
		layout.findViewById(R.id.follow_layout).setOnClickListener(this);


		scrollHintView = layout.findViewById(R.id.scroll_hint);

		destroyUserButton = (Button) layout.findViewById(R.id.btn_destroy_user);
		destroyUserButton.setOnClickListener(this);

		fansCountView = (TextView) layout.findViewById(R.id.user_fans);
		fansCountView.setOnClickListener(this);

		followCountView = (TextView) layout.findViewById(R.id.user_follow);
		followCountView.setOnClickListener(this);

		userNameView = (TextView) layout.findViewById(R.id.user_name);
		userIdView = (TextView)layout.findViewById(R.id.user_id);
		headView = (ImageView) layout.findViewById(R.id.user_head);
		introView = (TextView) layout.findViewById(R.id.tv_user_intro);

		followButton = (Button) layout.findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		sendLetterButton = (Button) layout.findViewById(R.id.btn_send_letters);
		sendLetterButton.setOnClickListener(this);

		bkgView = (ImageView) layout.findViewById(R.id.iv_bkg);
		sexView = (ImageView) layout.findViewById(R.id.iv_sex);
		layout_user_info = (RelativeLayout)layout.findViewById(R.id.user_info_layout);


		Intent intent = getIntent();
		if (intent != null) {
			// tuid is assigned here and nowhere else, which is why onCreate must call this method
			// first.
			tuid = intent.getStringExtra("tuid");
			String uid = DataManager.getUserManager().getUserId();
			if (!StringUtils.isEmpty(uid) && uid.equals(tuid)) {
				isSelf = true;
			}
			requestUserInfo(tuid, isSelf);

			if (isSelf) {
				followButton.setBackgroundResource(R.drawable.btn_bkg_yellow);

				followButton.setText(editProfileLabel);
				// The message button starts invisible for everyone. It is only revealed once the
				// viewer is known to follow the user, in bindUserData or after a successful
				// follow.
				sendLetterButton.setVisibility(View.INVISIBLE);
			} else {
				followButton.setBackgroundResource(R.drawable.btn_bkg_wine_red);
				followButton.setText(followLabel);
				sendLetterButton.setVisibility(View.INVISIBLE);
			}

			// The counts passed in by the caller are shown at once as placeholders. bindUserData
			// replaces them when the server replies. Both default to 0 when the extras are absent.
			fansNum = intent.getIntExtra("fansNum", 0);
			followNum = intent.getIntExtra("followNum", 0);
			fansCountView.setText(fansNum + "");
			followCountView.setText(followNum + "");

		}

		return layout;

	}

	/**
	 * A single Rect is reused by every onScroll call to receive the hint view's visible bounds.
	 */
	private Rect visibleRect = new Rect();
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// getGlobalVisibleRect returns true when any part of scroll_hint is on screen.
			boolean visibility = scrollHintView.getGlobalVisibleRect(visibleRect);

			// The transparent banner is kept only while the hint is visible and the first visible
			// row is the header at position 0. Otherwise the banner is tinted with ARGB #a0000000,
			// a translucent black, and shows the name.
			if (visibility && (firstVisibleItem <= 0)) {
				// 头像可见
				topBanner.setBackgroundColor(0);
				topUserNameView.setVisibility(View.GONE);
				topFollowButton.setVisibility(View.GONE);
			} else {
				// 头像不可见
				topBanner.setBackgroundColor(Color.parseColor("#a0000000"));
				topUserNameView.setVisibility(View.VISIBLE);
				if (!isSelf)
					topFollowButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
	}

	/**
	 * Heights are read here rather than in onCreate because views have been laid out by the time
	 * the window gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			bannerHeight = topBanner.getHeight();
			scrollViewHeight = layout_user_info.getHeight();
		}
	}

	// 根据滚动位置，更新topbanner
	public void updateTopBar(int scrollY) {
		if (scrollY > (scrollViewHeight - bannerHeight)) {
			topBanner.setBackgroundColor(Color.parseColor("#a0000000"));
			topUserNameView.setVisibility(View.VISIBLE);
			if (!isSelf)
				topFollowButton.setVisibility(View.VISIBLE);
		} else {
			topBanner.setBackgroundColor(0);
			topUserNameView.setVisibility(View.GONE);
			topFollowButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a query string of "&"-prefixed pairs: the viewer's uid, the target tuid, and
	 * superuser=1 only for super users. On the own profile it also sends the URL-encoded name and
	 * head picture. A parse result of null, or a request failure, is only logged, and the page
	 * keeps its intent placeholders.
	 */
	private void requestUserInfo(String tuid, boolean isSelf) {
		UserInfo userInfo = DataManager.getUserManager().getUserInfo();
		StringBuilder param = new StringBuilder();
		param.append("&uid=").append(userInfo.getUid());
		param.append("&tuid=").append(tuid);
		param.append(userInfo.isSuperUser() ? "&superuser=1" : "");


		if (isSelf) {
			param.append("&username=").append(HttpUtils.urlEncode(userInfo.getUserName()));
			param.append("&headurl=").append(HttpUtils.urlEncode(userInfo.getHeadPic()));
		}

		HttpUtils.request("getuserinfo", param.toString(), new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				Logger.log(TAG, "userinfo:" + content);
				UserData userData = UserDataParser.parseUserData(content);
				if (userData != null) {
					// The field is assigned before bindUserData runs because bindUserData reads
					// this.userData for the top banner name.
					UserMainPageActivity.this.userData = userData;
					bindUserData(userData);
				} else {
					Logger.log(TAG, "user 解析失败");
				}
			}

			@Override
			public void onFailure(String content, String msg) {
				Logger.log(TAG, "user 信息获取失败");
			}
		});
	}

	/**
	 * Copies server data into the header. Each optional field is applied only when non-empty,
	 * otherwise the layout default stays. Example: if followerNum is -1, fansNum becomes -1, but
	 * the text keeps the intent value, and -1 is what gets passed on to FollowAndFansActivity.
	 */
	private void bindUserData(UserData userData) {
		followNum = userData.followingNum;
		fansNum = userData.followerNum;

		Logger.log(TAG, "fansNum:" + fansNum + ", followNum:" + followNum);

		userNameView.setText(userData.userName);
		topUserNameView.setText(this.userData.userName);

		if (userData.followerNum >= 0) {
			fansCountView.setText("" + userData.followerNum);
		}
		if (userData.followingNum >= 0) {
			followCountView.setText("" + userData.followingNum);
		}

		if (!StringUtils.isEmpty(userData.headUrl)) {
			ImageLoader.getInstance().displayImage(userData.headUrl, headView, ImageOptions.getInstance().userHeadOptions());
		}

		if(!StringUtils.isEmpty(userData.ddid))
		{
			userIdView.setText("多多ID: " + userData.ddid);
		}else
		{
			// INVISIBLE rather than GONE keeps the id row's space in the layout.
			userIdView.setVisibility(View.INVISIBLE);
		}

		if (!StringUtils.isEmpty(userData.bgurl)) {
			ImageLoader.getInstance().displayImage(userData.bgurl, bkgView, ImageOptions.getInstance().whiteStretchOptions());
		} else {
			bkgView.setImageResource(R.drawable.main_page_bkg);
		}

		if (!StringUtils.isEmpty(userData.intro)) {
			introView.setText(userData.intro);
		}

		if (!StringUtils.isEmpty(userData.sex)) {
			// Only the three known sex strings map to icons. Any other non-empty value hides the
			// icon, and an empty value leaves the layout default.
			switch (userData.sex) {
				case "男":
					sexView.setImageResource(R.drawable.icon_boy);
					break;
				case "女":
					sexView.setImageResource(R.drawable.icon_girl);
					break;
				case "保密":
					sexView.setImageResource(R.drawable.icon_sex_secket);
					break;
				default:
					sexView.setVisibility(View.GONE);
					break;
			}
		}

		// For other users the label becomes followedLabel when already followed. Because that
		// label is not followLabel, the next tap in toggleFollow sends an unfollow.
		if (!isSelf) {
			if (userData.followed) {
				followButton.setText(followedLabel);
				topFollowButton.setText(followedLabel);
				sendLetterButton.setVisibility(View.VISIBLE);
			} else {
				followButton.setText(followLabel);
				topFollowButton.setText(followLabel);
			}
		}

		// 更新封号/解号按钮
		UserInfo userInfo = DataManager.getUserManager().getUserInfo();
		// The block and unblock button is shown only to super users. illegal == 1 means the target
		// is currently blocked, so the button offers to unblock.
		if (userInfo.isSuperUser()) {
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.btn_destroy_user:
				// 封号按钮
				if (userData != null) {
					if (userData.illegal == 1) {
						// 已经封号，需要解封
						new AlertDialog.Builder(this)
								.setMessage("确定解封该用户？")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// Sends "recovery" with the viewer and target ids. On
										// success the local flag and label are flipped so the next
										// tap takes the block branch.
										HttpUtils.request("recovery", "&uid=" + DataManager.getUserManager().getUserId() + "&tuid=" + tuid,
												new HttpUtils.HttpCallback() {
													@Override
													public void onSuccess(String s) {
														Logger.log(TAG, "recover user:" + s);
														ToastUtils.show("操作成功");
														if (userData != null) {
															userData.illegal = 0;
															destroyUserButton.setText("屏蔽用户");
														}
													}

													@Override
													public void onFailure(String s, String s1) {
														Logger.log(TAG, "recover user error");
														ToastUtils.show("操作失败");
													}
												});
									}
								})
								.show();
					} else {
						// 未封号
						new AlertDialog.Builder(this)
								.setMessage("确定屏蔽该用户？ 屏蔽后，不能上传，不能评论")
								.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// Sends "blacklist" with destroyuser=1. On success illegal
										// is set to 1 so the next tap offers to unblock.
										HttpUtils.request("blacklist", "&uid=" + DataManager.getUserManager().getUserId() + "&tuid=" + tuid + "&destroyuser=1",
												new HttpUtils.HttpCallback() {
													@Override
													public void onSuccess(String s) {
														Logger.log(TAG, "blacklist user:" + s);
														if (userData != null) {
															userData.illegal = 1;
															destroyUserButton.setText("解封用户");
														}
														ToastUtils.show("操作成功");
													}

													@Override
													public void onFailure(String s, String s1) {
														Logger.log(TAG, "blacklist user error");
														ToastUtils.show("操作失败");
													}
												});
									}
								})
								.show();
					}

				}
				break;
			// The header button and the banner button share one action: they edit the profile on
			// the own page and toggle following otherwise.
			case R.id.btn_follow:
			case R.id.btn_top_follow:
				if (isSelf) {
					// 现在是“编辑资料”
					editUserInfo();
				} else {
					toggleFollow();
				}
				break;
			case R.id.btn_send_letters:
				Intent intent = new Intent(RingDDApp.getContext(), ChatActivity.class);
				intent.putExtra("tuid", tuid);
				if(userData!=null)
				{
					intent.putExtra("username", userData.userName);
				}
				startActivity(intent);
				break;

			// The fans and follow blocks differ only in the "type" extra. Both pass the current
			// counts and tuid along.
			case R.id.fans_layout:
			case R.id.tv_fans_hint:
			case R.id.user_fans:
			{
				intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
				intent.putExtra("type", "fans");
				intent.putExtra("tuid", tuid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
				break;
			}
			case R.id.follow_layout:
			case R.id.tv_follow_hint:
			case R.id.user_follow:
			{
				intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
				intent.putExtra("type", "follow");
				intent.putExtra("tuid", tuid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Only logged-in users can follow; everyone else is sent to the login page. The request
	 * parameters are built before the in-flight check, so a blocked tap still builds them.
	 */
	private void toggleFollow() {
		UserInfo userInfo = DataManager.getUserManager().getUserInfo();
		if (userInfo.isLogin()) {
			String buttonText = followButton.getText().toString();
			UserInfo userInfo1 = DataManager.getUserManager().getUserInfo();
			String params = "&uid=" + userInfo.getUid() + "&tuid=" + tuid
					+ "&username=" + DateUtils2.encode(userInfo1.getUserName())
					+ "&headurl=" + DateUtils2.encode(userInfo1.getHeadPic());

			// A second tap while a request is pending is dropped and only logged.
			if (requesting) {
				Logger.log(TAG, "isRequesting, return");
			} else {
				requesting = true;
				// The follow branch is taken only when the text equals followLabel. followedLabel,
				// unfollowLabel or editProfileLabel all lead to unfollow.
				if (followLabel.equals(buttonText)) {
					HttpUtils.request("follow", params, new HttpUtils.HttpCallback() {

						@Override
						public void onSuccess(String content) {
							try {
								Gson gson = new Gson();
								HttpJsonRes res = gson.fromJson(content, HttpJsonRes.class);
								// The server result must be "success". On any other result the
								// server's message is shown, and if the body parses to null
								// nothing is shown. The local following set is updated only on
								// success.
								if (res != null && "success".equals(res.getResult())) {
									followButton.setText(unfollowLabel);
									topFollowButton.setText(unfollowLabel);
									sendLetterButton.setVisibility(View.VISIBLE);
									ToastUtils.show("关注成功");
									DataManager.getUserManager().addFollowing(tuid);
								} else if (res != null) {
									ToastUtils.show(res.getMsg());
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}

							// The flag is reset after the try/catch, so a malformed JSON body
							// still releases the guard.
							requesting = false;
						}

						@Override
						public void onFailure(String content, String msg) {
							requesting = false;
							ToastUtils.show("关注失败");
						}
					});
				} else {
					HttpUtils.request("unfollow", params, new HttpUtils.HttpCallback() {

						@Override
						public void onSuccess(String content) {
							try {
								HttpJsonRes res = new Gson().fromJson(content, HttpJsonRes.class);
								if (res != null && "success".equals(res.getResult())) {
									followButton.setText(followLabel);
									sendLetterButton.setVisibility(View.INVISIBLE);
									topFollowButton.setText(followLabel);
									ToastUtils.show("取消关注成功");
									DataManager.getUserManager().removeFollowing(tuid);
								} else {
									ToastUtils.show("取消失败");
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							requesting = false;
						}

						@Override
						public void onFailure(String content, String msg) {
							ToastUtils.show("取消失败");
							requesting = false;
						}
					});
				}
			}
		} else {
			//跳转到登陆页面
			Intent login = new Intent(this, UserLoginActivity.class);
			startActivity(login);
		}
	}

	/**
	 * Does nothing until user info has loaded. Request code 1 must match the check in
	 * onActivityResult.
	 */
	private void editUserInfo() {
		if (userData != null) {
			Intent intent = new Intent(RingDDApp.getContext(), UserInfoEditActivity.class);
			intent.putExtra("userdata", userData);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1 is handled, and it reads the "new_user_data"
		// parcelable. Each field is applied only when non-empty, so a cleared field in the editor
		// leaves the old value on screen and in userData. Updates go both to the views and to the
		// cached userData, so the next edit starts from the new values.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				UserData newUserData = data.getParcelableExtra("new_user_data");
				if (!StringUtils.isEmpty(newUserData.userName)) {
					userNameView.setText(newUserData.userName);
					topUserNameView.setText(newUserData.userName);
					if (userData != null) userData.userName = newUserData.userName;
				}

				if (!StringUtils.isEmpty(newUserData.bgurl)) {
					ImageLoader.getInstance().displayImage(newUserData.bgurl, bkgView, ImageOptions.getInstance().whiteStretchOptions());
					if (userData != null) userData.bgurl = newUserData.bgurl;
				}

				if (!StringUtils.isEmpty(newUserData.headUrl)) {
					ImageLoader.getInstance().displayImage(newUserData.headUrl, headView, ImageOptions.getInstance().userHeadOptions());
					if (userData != null) userData.headUrl = newUserData.headUrl;
				}

				if (!StringUtils.isEmpty(newUserData.intro)) {
					introView.setText(newUserData.intro);
					if (userData != null) userData.intro = newUserData.intro;
				}

				if (!StringUtils.isEmpty(newUserData.sex)) {
					if (userData != null) userData.sex = newUserData.sex;
					// Uses the same sex-to-icon mapping as bindUserData, and unknown values hide
					// the icon.
					switch (newUserData.sex) {
						case "男":
							sexView.setImageResource(R.drawable.icon_boy);
							break;
						case "女":
							sexView.setImageResource(R.drawable.icon_girl);
							break;
						case "保密":
							sexView.setImageResource(R.drawable.icon_sex_secket);
							break;
						default:
							sexView.setVisibility(View.GONE);
							break;
					}
				}
			}
		}
	}
}
