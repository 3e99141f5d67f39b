/*
 * Shows the reply thread of one original comment taken from the launch intent, loads its replies
 * page by page into a RecyclerView, and lets the user post new comments or replies to a tapped
 * entry. onCreate builds a CommentList for the original comment's cid, attaches mDataObserver, and
 * starts the first fetch; each matching observer callback refreshes the adapter, and once no pages
 * remain the original comment is added to the list. Long-press opens a menu whose network actions
 * (complain, delete, blacklist, delete all) go through HttpUtils.httpGet. Sending runs
 * submitComment, then postComment, then an HTTP post; a successful reply reaches WeakHandler as
 * MSG_ADD_COMMENT, which inserts it at index 0 and raises mCommentCount, and finish hands that
 * count back to the caller.
 */
package com.soldaren.ui.comment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.CommentList;
import com.soldaren.core.observers.ListDataObserver;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Launch only through start or startForResult, since onCreate reads EXTRA_ORG_COMMENT and
 * dereferences it without a null check.
 */
public class ReplyCommentV2Activity extends SwipeBackActivity {
	private static final String TAG = "ReplyCommentV2Activity";
	private static final String DEFAULT_HINT = "说点什么...";
	private RecyclerView mRecyclerView;
	private CommentAdapter mAdapter;
	private CommentList mList;
	private CommentData mOrgComment;
	private View mDetailContainer;
	private MyEditText mEditText;
	private TextView mSendButton;
	/**
	 * Mirrors whether the input field holds any text; submitComment returns at once while this is
	 * false.
	 */
	private boolean mHasText = false;
	/**
	 * Raised only when WeakHandler inserts a posted comment, and returned by finish as
	 * EXTRA_COMMENT_COUNT.
	 */
	private int mCommentCount = 0; // 发了几条评论
	/**
	 * Set in postComment before the request is sent, so identical text is refused afterward even
	 * if that request failed.
	 */
	private String mLastComment;
	private WeakHandler mHandler;
	private CustomAlertDialog mPopupDialog;
	/**
	 * Set by both a tap and a long-press; submitComment uses it only when the input hint differs
	 * from DEFAULT_HINT.
	 */
	private CommentData mReplyTarget; // 要回复的对象：评论列表里被点击的 comment
	private boolean mPendingFlag = false;

	private static final int MSG_FOCUS_INPUT = 1;
	private static final int MSG_ADD_COMMENT = 2;

	public static final String EXTRA_COMMENT_COUNT = "comment_count";
	private static final String EXTRA_ORG_COMMENT = "org_comment";
	public static final String EXTRA_VOTE = "vote";

	/**
	 * Keeps the send button's enabled state and mHasText in step with the input: any non-empty
	 * text enables sending, and clearing the field disables it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		//输入框有内容时 使得发送按钮可用
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() > 0) {
				mSendButton.setEnabled(true);
				mHasText = true;
			} else {
				mSendButton.setEnabled(false);
				mHasText = false;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, Color.parseColor("#EAEDF4"), 0);
		// The light status bar flag exists from API 23; it is skipped in dark mode so the icons
		// stay readable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// Zero animations here pair with the same call in finish, so the screen opens and closes
		// without a transition.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_reply_comment_v2);
		mOrgComment = getIntent().getParcelableExtra(EXTRA_ORG_COMMENT);
		// The list id of this CommentList is what mDataObserver compares against when filtering
		// broadcast updates.
		mList = new CommentList(mOrgComment.cid, 1);
		mList.setTargetUid(mOrgComment.uid);

		// Created before initViews so the item listeners find a non-null handler.
		mHandler = new WeakHandler(this);
		initViews();
		// Attached before retrieveData so an update caused by the first fetch reaches the
		// observer.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, mDataObserver);
		mList.retrieveData();

		// When mOrgComment.reply is 0, the input is focused and the keyboard opened through a call
		// posted to the view with a 300 ms delay rather than called directly.
		if (mOrgComment.reply == 0) {
			mEditText.postDelayed(() -> focusEditText(), 300);
		}

	}

	private void focusEditText() {
		// showSoftKeyboard requests focus itself and opens the keyboard only if focus was granted.
		mEditText.performClick();
		showSoftKeyboard(mEditText);
	}

	@Override
	protected void onDestroy() {
		// Detaching and dropping queued messages keeps a delayed MSG_FOCUS_INPUT or
		// MSG_ADD_COMMENT from touching views after destruction.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, mDataObserver);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	// 评论列表中数据变化时刷新列表
	private ListDataObserver mDataObserver = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int op) {
			// The observer is registered with ObserverCenter for every list, so updates for other
			// list ids are ignored.
			if (mList == null) {
				return;
			}
			if (!list.getListId().equals(mList.getListId())) {
				return;
			}
			Logger.debug(TAG, "onDataUpdate in, id:" + mList.getListId());

			// Only op 0 is handled; any other op leaves the list and adapter untouched.
			if (op == 0) {
				if (!mList.hasMoreData()) { // 拉完所有的数据了，把原评论加到列表里
					mList.addComment(mOrgComment);
				}
				// An empty incoming list or a missing adapter skips the refresh.
				if (list.size() == 0 || mAdapter == null) {
					return;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Static with a weak reference so queued messages do not keep the activity reachable; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<ReplyCommentV2Activity> activityRef;

		public WeakHandler(ReplyCommentV2Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			ReplyCommentV2Activity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_FOCUS_INPUT:
						// Acts as a toggle: without focus it sets the "reply to" hint, focuses the
						// field and shows the keyboard; with focus it only hides the keyboard.
						if (!activity.mEditText.hasFocus()) {
							if (activity.mReplyTarget != null) {
								// The changed hint is what later makes submitComment send a reply
								// to mReplyTarget instead of a new comment.
								activity.mEditText.setHint("回复给:" + activity.mReplyTarget.name);
							}
							activity.mEditText.requestFocus();
							activity.mEditText.performClick();
							activity.showSoftKeyboard(activity.mEditText);
						} else {
							activity.hideSoftKeyboard(activity.mEditText);
						}
						break;
					case MSG_ADD_COMMENT:
						Logger.debug(TAG, "handleMessage: " + msg.obj);
						if (msg.obj instanceof CommentData) {
							CommentData comment = (CommentData) msg.obj;
							// Inserted at index 0 so the newest post is first in the list; only
							// CommentData payloads are accepted.
							activity.mList.addComment(0, comment);
							activity.mAdapter.notifyDataSetChanged();
							activity.mCommentCount++;
						}
						break;
					default:
						break;
				}
			}

		}
	}

	// 收起详情
	private void hideDetail(View v) {
		mDetailContainer.setVisibility(View.GONE);
	}

	/**
	 * Closes the long-press menu first and sends a logged-out user to the login screen; otherwise
	 * a confirm dialog calls deleteUserComments only on the positive button.
	 */
	private void showDeleteAllDialog(UserInfo userinfo, CommentData data, View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		// 如果本地还没登陆，则跳转到用户登陆界面
		if (!userinfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setMessage("确定删除该用户所有" + (data.islyric == 1 ? "歌词？" : "评论？"))
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
				.setPositiveButton("确定", (dialog, which) -> {
					deleteUserComments(data, dialog, which);
				}).show();
	}

	/**
	 * Same flow as showDeleteAllDialog, ending in blacklistUser.
	 */
	private void showBlacklistDialog(UserInfo userinfo, CommentData data, View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		// 如果本地还没登陆，则跳转到用户登陆界面
		if (!userinfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setMessage("确定屏蔽该用户发言？")
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
				.setPositiveButton("确定", (dialog, which) -> {
					blacklistUser(data, dialog, which);
				}).show();
	}

	private void blacklistUser(CommentData data, DialogInterface dialog, int btn) {
		// Query example: rid "r1", data.uid "u2", not a lyric gives "&rid=r1&tuid=u2&isvideo=1"; a
		// lyric comment swaps the last part for "&from=lyric".
		HttpUtils.httpGet("blacklist", "&rid=" + getRid() + "&tuid=" + data.uid + (data.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "blacklist user:" + result);
				ToastUtils.showToast("操作成功");
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(TAG, "blacklist user error");
				ToastUtils.showToast("操作失败");
			}
		});
	}

	private void deleteUserComments(CommentData data, DialogInterface dialog, int btn) {
		// Targets every comment of data.uid under the current rid, with the same lyric or video
		// suffix as blacklistUser; the outcome is only shown as a toast.
		HttpUtils.httpGet("admindelcomment", "&rid=" + getRid() + "&tuid=" + data.uid + (data.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "del user all comment:" + result);
				ToastUtils.showToast("删除成功");
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(TAG, "del user all comment error");
				ToastUtils.showToast("删除失败");
			}
		});
	}

	/**
	 * Called by the layout manager's layout listener; it only acts when the content is shorter
	 * than the list's usable height.
	 */
	private void adjustListHeight() {
		// Example: height 1000 and top padding 100 give 900; a scroll range of 600 triggers the
		// change, while 1200 or 0 (no content) leaves the list as it is.
		int recyclerViewHeight = mRecyclerView.getHeight() - mRecyclerView.getPaddingTop();
		int vScrollRange = mRecyclerView.computeVerticalScrollRange();

		// 如果内容能填的满，则不做高度适配。
		if (vScrollRange > 0 && vScrollRange < recyclerViewHeight) {
			// Kept INVISIBLE until the posted call runs, so the list reappears only after its
			// height has been switched.
			mRecyclerView.setVisibility(View.INVISIBLE);
			mRecyclerView.post(() -> showRecyclerView());
		}
	}

	private void showRecyclerView() {
		ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
		// WRAP_CONTENT makes the list only as tall as its rows; setLayoutParams schedules a fresh
		// layout with that height.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mRecyclerView.setLayoutParams(lp);
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks the local complained record before any request, and records the cid only in
	 * onSuccess, so a failed complaint can be sent again.
	 */
	private void complainComment(UserInfo userinfo, CommentData data, View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		// 如果本地还没登陆，则跳转到用户登陆界面
		if (!userinfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		if (isComplained(data.cid)) {
			ToastUtils.showToast("已经举报过啦");
			return;
		}

		HttpUtils.httpGet("complain", "&cid=" + data.cid + (data.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "complaint success, res:" + result);
				ToastUtils.showToast("举报成功");
				// 保存举报状态到本地
				saveComplainedComment(data.cid);
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(TAG, "complaint errror");
				ToastUtils.showToast("举报失败");
			}
		});
	}

	private boolean isComplained(String cid) {
		// Example: with "12|345" stored, cid "34" is tested as "|34|" against "|12|345|" and is
		// not found, while "345" is found.
		String complainedCids = PrefsUtils.getString(RingDDApp.getContext(),
				"complain_comment_list", "");
		// Cids are kept in one "|"-joined pref string written by saveComplainedComment. A cid
		// counts as complained when it matches one whole entry of that string.
		if (("|" + complainedCids + "|").contains("|" + cid + "|")) {
			// 已经举报过
			return true;
		}
		return false;
	}

	/**
	 * Same whole-entry match as isComplained, using the "upvote_comment_list" preference.
	 */
	private boolean isUpvoted(CommentData data) {
		String upvotedCids = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
		if (("|" + upvotedCids + "|").contains("|" + data.cid + "|")) {
			// 已经顶过，直接返回
			return true;
		}
		return false;
	}

	/**
	 * Local-first: the count is increased and the cid recorded before the request, whose outcome
	 * is ignored; a false return tells the caller nothing changed, so the row is not redrawn.
	 */
	private boolean upvoteComment(CommentData data) {
		if (isUpvoted(data)) {
			return false;
		}
		data.upvote++; // 设定评论的顶的数目增1
		// 保存顶过的评论id
		saveUpvotedComment(data);

		// 上传给服务器顶过了
		HttpUtils.httpGet("upvote", "&rid=" + data.rid + "&cid=" + data.cid + (data.islyric == 1 ? "&from=lyric" : ""), new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String s) {
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});
		return true;
	}

	/**
	 * The menu only shows this action to the comment's author, the reply owner or a superuser;
	 * superusers add "&superuser=1" to the request.
	 */
	private void deleteComment(UserInfo userinfo, CommentData data, View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		// 如果本地还没登陆，则跳转到用户登陆界面
		if (!userinfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		String superUserStr = "";
		if (userinfo.isSuperUser()) {
			superUserStr = "&superuser=1";
		}

		HttpUtils.httpGet("delcomment", "&rid=" + getRid() + "&cid=" + data.cid + superUserStr + (data.islyric == 1 ? "&from=lyric" : "&isvideo=1"), new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "del comment:" + result);
				ToastUtils.showToast("删除成功");
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(TAG, "del comment error");
				ToastUtils.showToast("删除失败");
			}
		});
	}

	/**
	 * Falls back to an empty rid when there is no original comment.
	 */
	private String getRid() {
		if (mOrgComment != null) {
			return mOrgComment.rid;
		}
		return "";
	}

	/**
	 * Appends with a "|" separator, the first entry having none: "" then "a" gives "a", then "b"
	 * gives "a|b". Duplicates are not checked here; callers test isComplained first.
	 */
	private void saveComplainedComment(String cid) {
		String cidList = PrefsUtils.getString(RingDDApp.getContext(),
				"complain_comment_list", "");
		if (!cidList.equals("")) {
			cidList += "|" + cid;
		} else {
			cidList = cid;
		}
		PrefsUtils.putString(RingDDApp.getContext(), "complain_comment_list", cidList);
	}

	/**
	 * Same append scheme as saveComplainedComment, for upvoted cids.
	 */
	private void saveUpvotedComment(CommentData data) {
		String cidList = PrefsUtils.getString(RingDDApp.getContext(),
				"upvote_comment_list", "");
		if (!cidList.equals("")) {
			cidList += "|" + data.cid;
		} else {
			cidList = data.cid;
		}
		PrefsUtils.putString(RingDDApp.getContext(), "upvote_comment_list", cidList);
	}

	private void initViews() {
		mDetailContainer = findViewById(R.id.commentDetailContainer);
		mDetailContainer.setOnClickListener(v -> hideDetail(v));

		mRecyclerView = findViewById(R.id.recyclerView);
		mRecyclerView.setItemAnimator(null);
		// mList must already exist, which is why onCreate builds it before calling initViews.
		mAdapter = new CommentAdapter(mList);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads the next page once scrolling stops with the last item visible, no fetch
				// running and more pages left.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The cast relies on the layout manager set below being a LinearLayoutManager.
					int lastItemIndex = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
					Logger.debug(TAG, "onScrollStateChanged: " + lastItemIndex);
					if (mList != null && lastItemIndex == mList.size() - 1 &&
							!mList.isRetrieving() && mList.hasMoreData()) {
						mList.retrieveData();
					}
				}
			}
		});

		mAdapter.setItemListener(new CommentAdapter.ItemListener() {
			@Override
			public boolean onItemLongClick(CommentData comment) {
				showCommentMenu(comment);
				return true;
			}

			@Override
			public void onItemClick(CommentData comment) {
				// A tap toggles the same way MSG_FOCUS_INPUT does, and records the tapped comment
				// as the reply target.
				if (!mEditText.hasFocus()) {
					// 输入menu和popupwindow消失需要点时间
					// 延迟显示软键盘
					if (mHandler != null) {
						mReplyTarget = comment;
						mHandler.sendEmptyMessageDelayed(MSG_FOCUS_INPUT, 20);
					}
				} else {
					// 如果已经获得焦点，软键盘肯定已经显示了
					hideSoftKeyboard(mEditText);
				}
			}

			@Override
			public void onUpvoteClick(CommentData data, int position) {
				// The row is redrawn only when upvoteComment actually counted the upvote.
				if (upvoteComment(data)) {
					mAdapter.notifyItemChanged(position);
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);

		ChatLayoutManager llm = new ChatLayoutManager(this, ChatLayoutManager.VERTICAL, true);
		// 调整recyclerview的高度
		llm.setLayoutListener(() -> adjustListHeight());
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			// 滑动RecyclerView后，键盘收起
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any scroll state change hides the keyboard, which also clears focus and so
				// restores the default hint.
				hideSoftKeyboard(mEditText);
			}
		});

		mEditText = findViewById(R.id.video_comment_edit);
		TextView replyComment = findViewById(R.id.replyComment);
		TextView commentDetail = findViewById(R.id.commentDetail);
		// The collapsed header and the expandable detail panel both show the original comment's
		// text.
		replyComment.setText(mOrgComment.comment);
		commentDetail.setText(mOrgComment.comment);

		findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClick(v));

		mSendButton = findViewById(R.id.video_comment_send);
		mSendButton.setEnabled(false); // 最初是不能发送
		mSendButton.setOnClickListener(v -> onSendClick(v));

		// DEFAULT_HINT doubles as the marker for new-comment mode in submitComment, so any other
		// hint means a reply.
		mEditText.setHint(DEFAULT_HINT);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnFocusChangeListener(mFocusListener);
		findViewById(R.id.titleContain).setClickable(true);
		findViewById(R.id.downArrow).setOnClickListener(v -> onDownArrowClick(v));
		findViewById(R.id.upArrow).setOnClickListener(v -> onUpArrowClick(v));
	}

	/**
	 * 判断当前用户是否是回复人，即CD的发表者
	 */
	private boolean isReplyOwner() {
		// False when no one is logged in (empty uid) or there is no original comment; otherwise
		// compares the user's uid with the original comment's ruid.
		if (mOrgComment == null) {
			return false;
		}
		String uid = DataManager.getInstance().getUid();
		return !StringUtils.isEmpty(uid) && uid.equals(mOrgComment.ruid);

	}

	private void onCloseClick(View view) {
		onBackPressed();
	}

	private void onDownArrowClick(View view) {
		mDetailContainer.setVisibility(View.VISIBLE);
	}

	private void onUpArrowClick(View view) {
		mDetailContainer.setVisibility(View.GONE);
	}

	private void onSendClick(View view) {
		submitComment();
	}

	/**
	 * Does nothing while finishing, and opens the keyboard only when the view accepts focus.
	 */
	public void showSoftKeyboard(View v) {
		if (ReplyCommentV2Activity.this.isFinishing()) {
			return;
		}

		if (v.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	private void showCommentMenu(CommentData comment) {
		// Ignores a second long-press while the menu is still showing.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			return;
		}

		// Recorded here so the menu's answer action replies to this comment.
		mReplyTarget = comment;
		UserInfo userinfo = DataManager.getInstance().getUserInfo();
		View contentView = LayoutInflater.from(this).inflate(R.layout.comment_click_choice, null, false);
		contentView.findViewById(R.id.answer_comment).setOnClickListener(v -> onAnswerClick(v));

		// 歌词无法回复
		if (comment.islyric == 1) {
			contentView.findViewById(R.id.answer_comment).setVisibility(View.GONE);
		}

		{
			View copyView = contentView.findViewById(R.id.copy_comment);
			copyView.setVisibility(View.VISIBLE);
			copyView.setOnClickListener(v -> onCopyClick(comment, v));
		}

		contentView.findViewById(R.id.complain).setOnClickListener(v -> complainComment(userinfo, comment, v));
		View delCommentView = contentView.findViewById(R.id.del_comment);

		if (comment.islyric == 1) {
			((TextView)delCommentView).setText("删除歌词");
		}

		// Delete is offered to the comment's author, to the reply owner (see isReplyOwner) and to
		// superusers.
		if (userinfo.getUid().equals(comment.uid) || isReplyOwner() || userinfo.isSuperUser()) {
			delCommentView.setVisibility(View.VISIBLE);
			delCommentView.setOnClickListener(v -> deleteComment(userinfo, comment, v));
		} else {
			delCommentView.setVisibility(View.GONE);
		}

		// Blacklist and delete-all are wired only for superusers and hidden for everyone else.
		if (userinfo.isSuperUser()) {

			contentView.findViewById(R.id.blacklist).setOnClickListener(v -> showBlacklistDialog(userinfo, comment, v));
			if (comment.islyric == 1) {
				((TextView)contentView.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
			}
			contentView.findViewById(R.id.del_all_comment).setOnClickListener(v -> showDeleteAllDialog(userinfo, comment, v));

		} else {
			contentView.findViewById(R.id.blacklist).setVisibility(View.GONE);
			contentView.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
		}

		mPopupDialog = new CustomAlertDialog.Builder(ReplyCommentV2Activity.this)
				.setContentView(contentView)
				.create();
		mPopupDialog.show();
	}

	private void onCopyClick(CommentData data, View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		// Uses the content clipboard from API 11, and the older text clipboard below that.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(data.comment);
		} else {
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(data.comment); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
		}
		mEditText.setTextInClipborad(data.comment);
		ToastUtils.showToast("已复制到剪贴板");
	}

	/**
	 * mReplyTarget was already set by showCommentMenu; the 20 ms delay lets the menu dismiss
	 * before focusing.
	 */
	private void onAnswerClick(View v) {
		if (mPopupDialog != null) {
			mPopupDialog.dismiss();
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(MSG_FOCUS_INPUT, 20);
		}
	}

	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.debug(TAG, "EditText has focus:" + hasFocus);
			// Losing focus restores DEFAULT_HINT, which switches the next send back to a new
			// comment on the original.
			if (!hasFocus) {
				mEditText.setHint(DEFAULT_HINT);
			}
		}
	};

	public void hideSoftKeyboard(EditText edit) {
		if (ReplyCommentV2Activity.this.isFinishing()) {
			return;
		}
		// Clearing focus fires mFocusListener and resets the hint, so calling this also leaves
		// reply mode.
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	private void submitComment() {
		// Checks run in order: text present, non-empty string, not equal to the last sent text,
		// not a duplicate per DeviceUtils, interval allowed, original comment present; the first
		// failure returns with a toast.
		if (!mHasText) {
			// 不允许
			return;
		}

		String msg = mEditText.getText().toString();
		if (StringUtils.isEmpty(msg)) {
			ToastUtils.showToast("请留下您的评论再发表吧！");
			return;
		}

		// 如果输入的信息和上次一模一样，则告知用户
		if (msg.equals(mLastComment)) {
			Logger.debug(TAG, "相同的评论不能多次提交");
			ToastUtils.showToast("相同的评论不能多次提交哈！");
			return;
		}

		if (DeviceUtils.isDuplicateComment(msg)) {
			Logger.debug(TAG, "相同的评论，计算字符偏移返回true");
			ToastUtils.showToast("相同的评论不能多次提交哈！");
			return;
		}

		long curTime = System.currentTimeMillis();
		if (!DeviceUtils.isCommentIntervalAllowed(curTime)) {
			Logger.debug(TAG, "两次评论间隔时间太短");
			ToastUtils.showToast("您提交评论太频繁了，请过一会儿再试试");
			return;
		}

		if (mOrgComment == null) {
			ToastUtils.showToast("评论失败");
			return;
		}

		String tuid, tcid, tcomment;
		// New-comment mode targets the original comment; reply mode targets mReplyTarget and sends
		// nothing if it is null. ruid always comes from the original comment.
		if (mEditText.getHint().equals(DEFAULT_HINT)) {
			// 发表新评论
			Logger.debug(TAG, "发表新评论, msg:" + msg);

			tuid = mOrgComment.uid;
			tcid = mOrgComment.cid;
			tcomment = mOrgComment.comment;
			postComment(msg, tcomment, tcid, tuid, mOrgComment.ruid, mOrgComment.name);

		} else {
			// 回复评论
			if (mReplyTarget != null) {
				Logger.debug(TAG, "回复评论, 回复：" + mReplyTarget.name + ", msg:" + msg);

				tuid = mReplyTarget.uid;
				tcid = mReplyTarget.cid;
				tcomment = mReplyTarget.comment;
				postComment(msg, tcomment, tcid, tuid, mOrgComment.ruid, mReplyTarget.name);
			}
		}
	}

	private void postComment(final String comment, final String tcomment, String tcid,
							 final String tuid, String ruid, final String tname) {
		// A logged-out user is sent to the login screen and nothing is posted.
		if (mOrgComment == null) {
			ToastUtils.showToast("发表失败");
			return;
		}
		final UserInfo ui = DataManager.getInstance().getUserInfo();
		if (!ui.isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		mLastComment = comment;
		JSONObject json = new JSONObject();
		try {
			json.put("rid", mOrgComment.rid);
			json.put("ruid", ruid);
			json.put("uid", ui.getUid());
			json.put("tuid", tuid);
			json.put("ddid", mOrgComment.ddid);
			json.put("tcid", tcid);
			json.put("comment", comment);
			json.put("tcomment", tcomment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(TAG, "post comment json:" + json.toString());

		// 隐藏键盘
		hideSoftKeyboard(mEditText);
		mEditText.clearFocus();
		mEditText.setText("");

		HttpUtils.post("comment", "&rid=" + mOrgComment.rid + "&isvideo=1", json, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "commitcomment success, res:" + result);
				CommentResult res = parseCommentResult(result);
				if (res.isSuccess()) {
					ToastUtils.showToast("发表成功");
					// 发表成功后，将这条评论加入列表数据，刷新显示。
					if (!StringUtils.isEmpty(res.cid) && mHandler != null) {
						CommentData curCommentData = new CommentData();
						curCommentData.cid = res.cid;
						curCommentData.tcid = tcid;
						curCommentData.tcomment = tcomment;
						curCommentData.comment = comment;
						curCommentData.tuid = tuid;
						curCommentData.tname = tname;
						curCommentData.name = ui.getUserName();
						curCommentData.uid = ui.getUid();
						curCommentData.head_url = ui.getHeadPic();
						curCommentData.createtime = "刚刚";

						Message msg = Message.obtain();
						msg.obj = curCommentData;
						msg.what = MSG_ADD_COMMENT;
						mHandler.sendMessage(msg);
					}
				} else if (res.msg.equals("needphone")) {
					// 弹出小界面，输入手机号
					Logger.debug(TAG, "需要验证手机号");
					PhoneBindDialog dialog = new PhoneBindDialog(ReplyCommentV2Activity.this, "", num -> plainBindPhoneRequest(num));
					dialog.show();
				} else {
					ToastUtils.showToast("" + res.msg);
				}
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(TAG, "commitcomment error");
				ToastUtils.showToast("发表失败");
			}

			// On success the bound number is saved into the cached user info through DataManager.
			private void plainBindPhoneRequest(String phoneNumber) {
				HttpUtils.httpGet("phonecert", "&phone=" + phoneNumber + "&isvideo=1", new HttpUtils.ResultCallback() {
					@Override
					public void onSuccess(String s) {
						UserInfo userinfo = DataManager.getInstance().getUserInfo();
						userinfo.setBindedPhoneNum(phoneNumber);
						DataManager.getInstance().setUserInfo(userinfo);

						Logger.debug(TAG, "绑定成功");
						ToastUtils.showToast("绑定成功，现在可以发布评论啦");
					}

					@Override
					public void onFailure(String s, String s1) {
						Logger.error(TAG, "绑定失败");
						ToastUtils.showToast("绑定失败, " + s1);
					}
				});
			}
		});
	}

	// 解析发表评论后返回的json的数据，用于发表成功后的处理
	private CommentResult parseCommentResult(String res) {
		// Example: {"result":"success","cid":"9"} gives a successful result with cid "9"; missing
		// keys become "" through optString, and a reply that is not a JSON object yields the
		// failed result.
		JSONTokener jsonParser = new JSONTokener(res);
		try {
			JSONObject root = (JSONObject) jsonParser.nextValue();
			if (root != null) {
				CommentResult r = new CommentResult();
				r.msg = root.optString("msg");
				r.result = root.optString("result");
				r.cid = root.optString("cid");
				return r;
			}
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}
		return new CommentResult("failed", "发表失败!");
	}

	/**
	 * Holds the parsed reply; isSuccess is true only when result is exactly "success".
	 */
	private class CommentResult {
		String result = "";
		String msg = "";
		String cid;

		public CommentResult() {
		}

		public CommentResult(String res, String msg) {
			this.msg = msg;
			this.result = res;
		}

		public boolean isSuccess() {
			return "success".equals(result);
		}
	}

	// 返回结果，带上本次发表的评论数
	@Override
	public void finish() {
		// Always sets RESULT_OK with the count, 0 when nothing was posted.
		Intent i = new Intent();
		i.putExtra(EXTRA_COMMENT_COUNT, mCommentCount);
		setResult(RESULT_OK, i);
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Does nothing when the context or the comment is null; no result is delivered in this mode.
	 */
	public static void start(Context context, CommentData orgCommentData) {
		if (context == null || orgCommentData == null) {
			return;
		}

		Intent intent = new Intent(context, ReplyCommentV2Activity.class);
		intent.putExtra(EXTRA_ORG_COMMENT, orgCommentData);
		context.startActivity(intent);
	}

	/**
	 * Does nothing without a fragment, a context or a comment; the fragment receives
	 * EXTRA_COMMENT_COUNT in its result.
	 */
	public static void startForResult(Fragment fragment, CommentData orgCommentData, int requestCode) {
		if (fragment == null || fragment.getContext() == null || orgCommentData == null) {
			return;
		}

		Intent intent = new Intent(fragment.getContext(), ReplyCommentV2Activity.class);
		intent.putExtra(EXTRA_ORG_COMMENT, orgCommentData);
		fragment.startActivityForResult(intent, requestCode);
	}
}
