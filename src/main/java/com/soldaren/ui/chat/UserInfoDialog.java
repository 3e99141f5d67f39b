/*
 * Shows another user's profile in a bottom sheet: name, avatar, and follower and following counts,
 * taken from a UserData passed as a Parcelable argument. It also has a follow toggle button. The
 * starting follow state comes from DataManager's comma-separated following ids. A click sends a
 * follow or unfollow request depending on that state. A "success" result updates the flag, the
 * button text and DataManager's list. The requesting flag ignores further clicks until the current
 * request's callback clears it.
 */
package com.soldaren.ui.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.CountFormatter;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.data.DataManager;

import java.util.Arrays;

/**
 * 用户信息对话框
 */
public class UserInfoDialog extends BottomSheetDialogFragment {
	public static final String TAG = "user_info_dialog";
	private static final String EXTRA_USER_DATA = "extra_user_data";
	private UserData userData;
	private TextView followButton;
	/**
	 * Set in onViewCreated from DataManager's following ids. Flipped only when a request returns
	 * "success".
	 */
	private boolean following;
	private TextView fansCountView;
	private TextView followingCountView;
	private TextView userNameView;
	private ImageView userHeadView;
	/**
	 * True while a follow or unfollow request is pending. Both callbacks of both requests reset
	 * it.
	 */
	private boolean requesting;

	private void requestFollow() {
		// Captured in a local so the callback updates DataManager for the same user the request
		// was sent for.
		String _uid = userData.uid;
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// Sends the target uid plus the current user's name and avatar URL, both URL-encoded.
		String params = "&tuid=" + _uid + "&username=" + CountFormatter.urlEncode(userInfo.getUserName()) + "&headurl=" + CountFormatter.urlEncode(userInfo.getHeadPic());
		HttpUtils.request("follow", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					HttpJsonRes res = new Gson().fromJson(s, HttpJsonRes.class);
					// A result other than "success" shows the server's msg. An unparseable body,
					// or one that parses to null, throws inside the try and shows the failure
					// toast instead.
					if ("success".equals(res.getResult())) {
						following = true;
						followButton.setText("取消关注");
						ToastUtils.show("关注成功");
						DataManager.getInstance().addFollowing(_uid);
					} else {
						ToastUtils.show(res.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show("关注失败");
				}
				// Placed after the try/catch, so every outcome of onSuccess reopens the button.
				requesting = false;
			}

			@Override
			public void onFailure(String s, String s1) {
				requesting = false;
				ToastUtils.show("关注失败");
			}
		});
	}

	/**
	 * Ignores clicks while a request is pending. The current following value picks the request.
	 */
	private void onFollowClick(View view) {
		if (requesting)
			return;
		requesting = true;
		if (following) {
			requestUnfollow();
		} else {
			requestFollow();
		}
	}

	/**
	 * Passes the profile as a Parcelable argument so onCreate can read it back. The dialog is
	 * shown under TAG.
	 */
	public static void showDialog(FragmentManager fm, UserData userData) {
		UserInfoDialog dialog = new UserInfoDialog();
		Bundle arguments = new Bundle();
		arguments.putParcelable(EXTRA_USER_DATA, userData);
		dialog.setArguments(arguments);
		dialog.show(fm);
	}

	/**
	 * Mirrors requestFollow with the same parameters. On success it clears following and removes
	 * the uid from DataManager.
	 */
	private void requestUnfollow() {
		String _uid = userData.uid;
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String params = "&tuid=" + _uid + "&username=" + CountFormatter.urlEncode(userInfo.getUserName()) + "&headurl=" + CountFormatter.urlEncode(userInfo.getHeadPic());
		HttpUtils.request("unfollow", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					HttpJsonRes res = new Gson().fromJson(s, HttpJsonRes.class);
					if ("success".equals(res.getResult())) {
						following = false;
						followButton.setText("关注TA");
						ToastUtils.show("取消关注成功");
						DataManager.getInstance().removeFollowing(_uid);
					} else {
						ToastUtils.show(res.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show("取消失败");
				}
				requesting = false;
			}

			@Override
			public void onFailure(String s, String s1) {
				ToastUtils.show("取消失败");
				requesting = false;
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// userData stays null without arguments. The views then keep their layout defaults,
			// but the click listener is still attached.
			userData = arguments.getParcelable(EXTRA_USER_DATA);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a BottomSheetDialog with the app's own bottom-sheet theme instead of the default
		// one.
		return new BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_user_info, null);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		followButton = view.findViewById(R.id.followButton);
		fansCountView = (TextView) view.findViewById(R.id.fansNum);
		followingCountView = (TextView) view.findViewById(R.id.followNum);
		userNameView = (TextView) view.findViewById(R.id.userName);
		userHeadView = (ImageView) view.findViewById(R.id.userHead);
		if (userData != null) {
			userNameView.setText(userData.userName);
			// Each count is concatenated with a label: 12 followers shows as "12粉丝".
			fansCountView.setText(userData.followerNum + "粉丝");
			followingCountView.setText(userData.followingNum + "关注");
			// The avatar loads only when the user name is non-empty.
			if (!TextUtils.isEmpty(userData.userName))
				ImageLoader.loadImage(requireActivity(), userData.headUrl, userHeadView);

			String followingList = DataManager.getInstance().getFollowingIds();
			// Needs an exact element match: "12,34" split gives [12, 34], which contains "34" but
			// not "3". A null or empty list means not following.
			following = !TextUtils.isEmpty(followingList) && Arrays.asList(followingList.split(",")).contains(userData.uid);

			followButton.setText(following ? "取消关注" : "关注TA");
		}
		// Attached even when userData is null.
		followButton.setOnClickListener(this::onFollowClick);
	}

	/**
	 * Uses the fixed TAG, so the fragment manager can find the dialog by it.
	 */
	public void show(FragmentManager fm) {
		show(fm, TAG);
	}
}
