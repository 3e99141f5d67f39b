/*
 * Shows one comment, passed in as an intent extra, as the header of a reply list inside a sliding
 * drawer, and lets the user post, upvote, copy, report, delete or blacklist from there. onCreate
 * reads the comment, builds the input views and the list fragment, slides the drawer in and
 * attaches commentObserver, which routes list events (reply taps, long presses, posted notices)
 * back into this activity until onDestroy detaches it. replyTarget is shared state: reply events
 * and the long-press menu set it, and the focus handler and submitComment read it. The edit hint
 * acts as the mode: the default hint posts against the header comment, and a "reply to" hint posts
 * against replyTarget. finish() hands the caller the number of posted notices seen and whether the
 * header was upvoted.
 */
package com.soldaren.ui.comment;

import android.animation.TypeEvaluator;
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
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ExpandableTextView;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.CommentList;
import com.soldaren.core.callback.CommentObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 回复评论Activity
 */
public class ReplyCommentActivity extends SwipeBackActivity {
	private static final String TAG = "ReplyCommentActivity";
	/**
	 * Intent extra key written by start/startForResult and read in onCreate; it must carry a
	 * CommentData, because initViews dereferences it at once.
	 */
	private static final String ORG_COMMENT_KEY = "org_comment";
	/**
	 * Result extra keys that finish() writes on every exit, so a caller using startForResult can
	 * always read both.
	 */
	public static final String COMMENT_COUNT_KEY = "comment_count";
	public static final String VOTE_KEY = "vote";
	/**
	 * Also serves as a mode flag: submitComment compares the current hint against this exact
	 * string to choose a plain post over a reply, and focusListener restores it whenever the input
	 * loses focus.
	 */
	private static final String DEFAULT_HINT = "说点什么...";

	private static final int MSG_FOCUS_REPLY = 1;

	private SlideDrawerLayout slideDrawer;
	private CoordinatorLayout coordinatorLayout;
	private DDListFragment commentListFragment;
	private CommentData originComment;
	/**
	 * Comment the next reply or menu action applies to; it is set by onCommentReply and
	 * showCommentMenu and is never cleared, so it can still point at an older comment.
	 */
	private CommentData replyTarget;
	private MyEditText commentEdit;
	private CustomAlertDialog actionDialog;
	private TextView sendButton;

	/**
	 * postComment assigns this before the request is sent, so an identical text is refused even if
	 * that earlier request failed.
	 */
	private String lastContent; // 上一次提交的评论

	// 按比例在两个颜色之间做渐变
	private TypeEvaluator<Integer> colorEvaluator = (fraction, startValue, endValue) -> {
		int startA = Color.alpha(startValue);
		int startR = Color.red(startValue);
		int startG = Color.green(startValue);
		int startB = Color.blue(startValue);

		int endA = Color.alpha(endValue);
		int endR = Color.red(endValue);
		int endG = Color.green(endValue);
		int endB = Color.blue(endValue);

		// Each channel is interpolated linearly and truncated by the int cast; for example, with
		// start alpha 128, end alpha 0 and fraction 0.25, the alpha is 128 + 0.25 * (0 - 128) =
		// 96.
		int currentA = (int) (startA + fraction * (endA - startA));
		int currentR = (int) (startR + fraction * (endR - startR));
		int currentG = (int) (startG + fraction * (endG - startG));
		int currentB = (int) (startB + fraction * (endB - startB));

		return Color.argb(currentA, currentR, currentG, currentB);
	};

	/**
	 * Kept in step with the input by textWatcher; submitComment returns at once while it is false.
	 */
	private boolean hasText = false;
	/**
	 * Grows only through commentObserver.onCommentPosted and is reported to the caller by
	 * finish().
	 */
	private int commentCount = 0;
	private boolean voted = false;

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there. A message arrives about 20 ms after the request, once the dialog or list tap has
	 * settled, and it acts as a toggle: it focuses the input if the input is unfocused and hides
	 * the keyboard otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_FOCUS_REPLY) {
				if (!commentEdit.hasFocus()) {
					if (replyTarget != null) {
						// Changing the hint away from DEFAULT_HINT is what makes submitComment
						// treat the next send as a reply to replyTarget.
						commentEdit.setHint("回复给:" + replyTarget.name);
					}
					commentEdit.requestFocus();
					commentEdit.performClick();
					showSoftKeyboard(commentEdit);
				} else {
					// 输入框已有焦点时收起软键盘
					hideKeyboard(commentEdit);
				}
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A null or empty sequence disables send; any character at all, whitespace included,
			// enables it.
			if (s == null || s.length() <= 0) {
				sendButton.setEnabled(false);
				hasText = false;
			} else {
				sendButton.setEnabled(true);
				hasText = true;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.debug(TAG, "EditText has focus:" + hasFocus);
			// hideKeyboard clears focus, so every keyboard hide lands here and drops the "reply
			// to" hint, turning the next send back into a post on the header comment.
			if (!hasFocus) {
				commentEdit.setHint(DEFAULT_HINT);
			}
		}
	};

	private CommentObserver commentObserver = new CommentObserver() {
		@Override
		public void onCommentPosted() {
			Logger.debug(TAG, "onCommentCommit: ");
			// postComment sends this notice after a successful server response; this observer is
			// attached under the same type in onCreate.
			commentCount++;
		}

		@Override
		public void onCommentReply(CommentData commentData) {
			Logger.debug(TAG, "onCommentReply: " + commentData.rid);

			// Mirrors the handler toggle: when the input is already focused, a reply tap only
			// hides the keyboard, which through focusListener also cancels reply mode.
			if (!commentEdit.hasFocus()) {
				if (handler != null) {
					replyTarget = commentData;
					handler.sendEmptyMessageDelayed(MSG_FOCUS_REPLY, 20);
				}
			} else {
				hideKeyboard(commentEdit);
			}
		}

		@Override
		public void onCommentDeleted(CommentData commentData) {
			Logger.debug(TAG, "onCommentDel: " + commentData.rid);
		}

		@Override
		public void onCommentLongClick(CommentData commentData) {
			Logger.debug(TAG, "onCommentLongClick: " + commentData.rid);
			showCommentMenu(commentData);
		}

		@Override
		public void onCommentUpVote(CommentData commentData) {
			Logger.debug(TAG, "onCommentUpVote: " + commentData.rid);
		}
	};

	// commentData是要举报或是删除的评论
	private void showCommentMenu(CommentData commentData) {
		// Returns early while a menu is showing, so a second long press cannot stack two dialogs.
		if (actionDialog != null && actionDialog.isShowing()) {
			return;
		}
		// Stored so that "answer" in this menu, through onAnswerClick and the handler, replies to
		// this comment.
		replyTarget = commentData;
		UserInfo userInfo = DataManager.getInstance().getUserInfo();

		View mCommentMenu = LayoutInflater.from(this).inflate(R.layout.comment_click_choice, null, false);
		mCommentMenu.findViewById(R.id.answer_comment).setOnClickListener(v -> onAnswerClick(v));
		// A lyric comment (islyric == 1) loses the answer entry, and below it gets lyric wording
		// on its delete labels.
		if (commentData.islyric == 1) { // 歌词评论不能回复
			mCommentMenu.findViewById(R.id.answer_comment).setVisibility(View.GONE);
		}

		View copy = mCommentMenu.findViewById(R.id.copy_comment);
		copy.setVisibility(View.VISIBLE);
		copy.setOnClickListener(v -> copyComment(commentData, v));

		mCommentMenu.findViewById(R.id.complain).setOnClickListener(v -> complainComment(userInfo, commentData, v));

		View del = mCommentMenu.findViewById(R.id.del_comment);
		if (commentData.islyric == 1) {
			((TextView) del).setText("删除歌词");
		}

		// Delete is offered to the comment's own author, to the owner of the header comment as
		// isOriginAuthor defines it, and to super users; everyone else sees no delete entry.
		if (userInfo.getUid().equals(commentData.uid) || isOriginAuthor() || userInfo.isSuperUser()) {
			del.setVisibility(View.VISIBLE);
			del.setOnClickListener(v -> deleteComment(userInfo, commentData, v));
		} else {
			del.setVisibility(View.GONE);
		}

		// Blacklist and delete-all entries exist only for super users; for others both views are
		// hidden and get no click listener.
		if (userInfo.isSuperUser()) {
			mCommentMenu.findViewById(R.id.blacklist).setOnClickListener(v -> confirmBlacklist(userInfo, commentData, v));
			if (commentData.islyric == 1) {
				((TextView) mCommentMenu.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
			}
			mCommentMenu.findViewById(R.id.del_all_comment).setOnClickListener(v -> showDeleteAllDialog(userInfo, commentData, v));
		} else {
			mCommentMenu.findViewById(R.id.blacklist).setVisibility(View.GONE);
			mCommentMenu.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
		}

		actionDialog = new CustomAlertDialog.Builder(this)
						.setContentView(mCommentMenu)
						.create();
		actionDialog.show();
	}

	/**
	 * Closes the menu, then either sends a logged-out user to login or asks for confirmation
	 * before deleteUserComments runs.
	 */
	private void showDeleteAllDialog(UserInfo userInfo, CommentData commentData, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}

		if (!userInfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("确定删除该用户所有" + ((commentData.islyric == 1) ? "歌词？" : "评论？"));
			dialog.setNegativeButton("再想想", (dialog1, which) -> dialog1.dismiss());
			dialog.setPositiveButton("确定", (dialog12, which) -> deleteUserComments(commentData, dialog12, which));
			dialog.show();
		}
	}

	private void onAnswerClick(View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		// No target is set here; the handler relies on replyTarget having been set when
		// showCommentMenu opened this menu.
		handler.sendEmptyMessageDelayed(MSG_FOCUS_REPLY, 20);
	}

	private void copyComment(CommentData commentData, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}

		// From Honeycomb on, the content ClipboardManager is used, and below it the older text
		// ClipboardManager; both come from the same CLIPBOARD_SERVICE lookup, and both copy plain
		// text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(commentData.comment);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(commentData.comment);
		}

		commentEdit.setTextInClipborad(commentData.comment);

		ToastUtils.show("已复制到剪贴板");
	}

	private void submitComment() {
		// Checks run cheapest first and each returns with a toast: text present, non-empty after
		// reading, not equal to the last sent text, not similar by DeviceUtils, and far enough in
		// time from the previous comment.
		if (!hasText) {
			return;
		}

		String message = commentEdit.getText().toString();
		if (StringUtils.isEmpty(message)) {
			ToastUtils.show("请留下您的评论再发表吧！");
			return;
		}

		// 防止连续提交相同评论
		if (message.equals(lastContent)) {
			Logger.debug(TAG, "相同的评论不能多次提交");
			ToastUtils.show("相同的评论不能多次提交哈！");
			return;
		}

		// 评论相似度检查
		if (DeviceUtils.isDuplicateComment(message)) {
			Logger.debug(TAG, "相同的评论，计算字符偏移返回true");
			ToastUtils.show("相同的评论不能多次提交哈！");
			return;
		}

		// 防止连续快速提交评论
		if (!DeviceUtils.isCommentIntervalAllowed(System.currentTimeMillis())) {
			Logger.debug(TAG, "两次评论间隔时间太短");
			ToastUtils.show("您提交评论太频繁了，请过一会儿再试试");
			return;
		}

		if (originComment != null) {
			// With the default hint, the post targets the header comment's own fields. In reply
			// mode, the post takes text, cid and uid from replyTarget but keeps ruid from the
			// header comment. If the hint is not default and replyTarget is null, nothing is sent
			// and no toast is shown.
			if (commentEdit.getHint().equals(DEFAULT_HINT)) {
				Logger.debug(TAG, "发表新评论, msg:" + message);
				postComment(message, originComment.comment, originComment.cid, originComment.uid, originComment.ruid);
			} else if (replyTarget != null) {
				Logger.debug(TAG, "回复评论, 回复：" + replyTarget.name + ", msg:" + message);
				postComment(message, replyTarget.comment, replyTarget.cid, replyTarget.uid, originComment.ruid);
			}
		} else {
			ToastUtils.show("评论失败");
		}
	}

	/**
	 * Ids are stored pipe-joined: saving "12" into an empty list gives "12", and then saving "34"
	 * gives "12|34".
	 */
	private void saveComplainedId(String cid) {
		String cidList = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		if (!cidList.equals("")) {
			cidList += "|";
		}
		cidList += cid;
		PrefsUtils.putString(RingDDApp.getContext(), "complain_comment_list", cidList);
	}

	private void saveUpvotedId(CommentData commentData) {
		String cidList = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
		if (!cidList.equals("")) {
			cidList += "|";
		}
		cidList += commentData.cid;
		PrefsUtils.putString(RingDDApp.getContext(), "upvote_comment_list", cidList);
	}

	// 发表评论，并获取回复结果
	private void postComment(String msg, String comment, String cid, String uid, String tuid) {
		// Login is checked here rather than in submitComment, so a logged-out user passes all
		// duplicate checks before being sent to the login page.
		if (originComment == null) {
			ToastUtils.show("发表失败");
			return;
		}

		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// 在评论前判断是否登录了，没有登录就跳转到登录页面
		if (!userInfo.isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			return;
		}

		lastContent = msg;

		// 构建json数据
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("rid", originComment.rid);
			jsonObject.put("ruid", tuid);
			jsonObject.put("uid", userInfo.getUid());
			jsonObject.put("tuid", uid);
			jsonObject.put("ddid", originComment.ddid);
			jsonObject.put("tcid", cid);
			jsonObject.put("comment", msg);
			jsonObject.put("tcomment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.debug(TAG, "post comment json:" + jsonObject.toString());

		// The input is cleared and unfocused before the response arrives, so its text is not
		// restored if the request fails.
		hideKeyboard(commentEdit);
		commentEdit.clearFocus();
		commentEdit.setText("");

		// 发表评论网络请求
		HttpUtils.postJson("comment", "&rid=" + originComment.rid + "&isvideo=1", jsonObject,
						new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Logger.debug(TAG, "commitcomment success, res:" + response);
						CommentResponse commentResponse = parseResponse(response);
						// isSuccess requires result to equal "success" exactly; parseResponse
						// turns any missing field into "", which counts as failure.
						if (commentResponse.isSuccess()) {
							ToastUtils.show("发表成功");

							// 服务器端评论成功后，才能本地通知评论列表新增一项评论
							ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentObserver>() {
								@Override
								public void call() {
									observer.onCommentPosted();
								}
							});
						} else if (commentResponse.message.equals("needphone")) {
							Logger.debug(TAG, "需要验证手机号");
							PhoneBindDialog dialog = new PhoneBindDialog(ReplyCommentActivity.this, "", phone -> {
								bindPhone(phone);
							});
							dialog.show();
						} else {
							ToastUtils.show("" + commentResponse.message);
						}
					}

					@Override
					public void onFailure(String errstr, String response) {
						Logger.debug(TAG, "commitcomment error");
						ToastUtils.show("发表失败");
					}

					// 绑定手机号
					private void bindPhone(String phone) {
						// The phone number is appended to the query as given. On success, the
						// cached UserInfo is updated and stored back through DataManager.
						HttpUtils.get("phonecert", "&phone=" + phone + "&isvideo=1",
										new HttpUtils.ResultCallback() {
									@Override
									public void onSuccess(String res) {
										UserInfo userInfo = DataManager.getInstance().getUserInfo();
										userInfo.setBindedPhoneNum(phone);
										DataManager.getInstance().setUserInfo(userInfo);
										Logger.debug(TAG, "绑定成功");
										ToastUtils.show("绑定成功，现在可以发布评论啦");
									}

									@Override
									public void onFailure(String errStr, String res) {
										Logger.error(TAG, "绑定失败");
										ToastUtils.show("绑定失败, " + res);
									}
								});
					}
				});
	}

	// 将返回结果生成CommentResponse对象
	private CommentResponse parseResponse(String response) {
		// The response is parsed as a JSON object and msg and result are read with optString.
		// Malformed JSON, or a top-level value that is not an object, yields a fixed failed
		// response instead.
		CommentResponse commentResponse;
		JSONTokener jsonParser = new JSONTokener(response);
		JSONObject jsonObject;
		try {
			Object value = jsonParser.nextValue();
			jsonObject = (value instanceof JSONObject) ? (JSONObject) value : null;
			if (jsonObject != null) {
				commentResponse = new CommentResponse();
				commentResponse.message = jsonObject.optString("msg");
				commentResponse.result = jsonObject.optString("result");
				return commentResponse;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new CommentResponse("failed", "发表失败!");
	}

	private void initViews() {
		// Needs originComment to be set, since the reply count is read from it right away;
		// onCreate calls this after reading the extra and before initCommentList.
		commentEdit = (MyEditText) findViewById(R.id.video_comment_edit);

		slideDrawer = (SlideDrawerLayout) findViewById(R.id.drawerLayout);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.expandLayout);

		((TextView) findViewById(R.id.replyCount)).setText(originComment.reply + "条回复");

		slideDrawer.setSlideOutListener(new SlideDrawerLayout.OnSlideOutListener() {
			@Override
			public void onHidden() {
				finish();
			}

			@Override
			public void onShown() {
				// When the comment has no replies yet, the input is focused and the keyboard shown
				// automatically; posting to the view defers this until after the current layout
				// pass.
				if (originComment.reply == 0) {
					commentEdit.post(() -> focusInput());
				}
			}

			private void focusInput() {
				commentEdit.performClick();
				showSoftKeyboard(commentEdit);
			}
		});

		// Every drag step hides the keyboard and fades the dimmed backdrop.
		slideDrawer.setSlideFractionListener(fraction -> onSlideFraction(fraction));

		findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClick(v));

		// 发送按钮
		sendButton = (TextView) findViewById(R.id.video_comment_send);
		// Starts disabled; only textWatcher enables it, once the input holds text.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(v -> onSendClick(v));

		commentEdit.setHint(DEFAULT_HINT);
		commentEdit.addTextChangedListener(textWatcher);
		commentEdit.setOnFocusChangeListener(focusListener);
	}

	private boolean isComplained(String cid) {
		// Wrapping both sides in pipes matches whole ids only: with "12|34" stored, the haystack
		// is "|12|34|", so "|34|" matches while "|3|" does not.
		return ("|" + PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "") + "|").contains("|" + cid + "|");
	}

	private boolean isUpvoted(CommentData commentData) {
		return ("|" + PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "") + "|").contains("|" + commentData.cid + "|");
	}

	private void initCommentList() {
		// The arguments disable lyric expansion and feed ads for this list.
		commentListFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "comment_list_adapter");
		args.putBoolean("lyric_expandable", false); // 歌词评论不可展开
		args.putBoolean("support_feed_ad", false); // 回复评论里面不开启信息流广告
		commentListFragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.commentContainer, commentListFragment);
		ft.commit();

		commentListFragment.setScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the keyboard, which also ends reply mode
				// through focusListener.
				hideKeyboard(commentEdit);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The drawer may take over touches only while the list sits at its top: with first
				// child top at -3 px, interception is on; at -10 px, or whenever the first visible
				// item is not item 0, it is off.
				if (firstVisibleItem == 0) {//表示在第一项
					View firstVisibleItemView = view.getChildAt(firstVisibleItem);
					if (firstVisibleItemView != null) {
						int top = firstVisibleItemView.getTop();
						slideDrawer.setInterceptEnabled(top > -5);
					}
				} else {
					slideDrawer.setInterceptEnabled(false);
				}
			}
		});

		// 设置评论列表的请求参数
		CommentList listParam = new CommentList(originComment.cid, 1);
		listParam.setTargetUid(originComment.uid);
		commentListFragment.setPlayList(listParam);

		// 评论列表添加头部view
		View headerView = buildHeaderView();
		commentListFragment.addHeader(headerView);
	}

	private View buildHeaderView() {
		View commentItemHeader;
		// The header reuses the comment item layout, with its title, divider and nested replies
		// hidden and the signLouzhu marker shown.
		commentItemHeader = LayoutInflater.from(this).inflate(R.layout.layout_reply_comment_header, null);

		commentItemHeader.findViewById(R.id.title_layout).setVisibility(View.GONE);
		commentItemHeader.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
		commentItemHeader.findViewById(R.id.replyContainer).setVisibility(View.GONE);
		commentItemHeader.findViewById(R.id.signLouzhu).setVisibility(View.VISIBLE);

		ImageView userhead = commentItemHeader.findViewById(R.id.user_head);
		TextView username = commentItemHeader.findViewById(R.id.user_name);
		TextView time = commentItemHeader.findViewById(R.id.create_time);
		TextView voteNum = commentItemHeader.findViewById(R.id.vote_num);
		ImageView tvUpvote = commentItemHeader.findViewById(R.id.tv_upvote);
		TextView tvZan = commentItemHeader.findViewById(R.id.tv_zan);
		ExpandableTextView commentView = commentItemHeader.findViewById(R.id.comment_expand_text_view);


		if (!StringUtils.isEmpty(originComment.head_url)) {
			ImageLoader.displayImage(this, originComment.head_url, userhead);
		}

		commentView.setText(originComment.comment);
		username.setText(originComment.name);

		// createtime is parsed as "yyyy-MM-dd HH:mm:ss"; if parsing fails, the raw string is shown
		// instead of the DeviceUtils format.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr;
		try {
			Date date = formatter.parse(originComment.createtime);
			timeStr = DeviceUtils.formatTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
			timeStr = originComment.createtime;
		}
		time.setText(timeStr);

		// A count of zero shows tvZan in place of a number, and upvoteComment hides tvZan again
		// once the count rises.
		if (originComment.upvote > 0) {
			voteNum.setText("" + originComment.upvote);
			tvZan.setVisibility(View.GONE);
		} else {
			voteNum.setText("");
			tvZan.setVisibility(View.VISIBLE);
		}

		// The upvoted state comes from the locally saved id list, not from the server.
		if (isUpvoted(originComment)) {
			tvUpvote.setImageResource(R.drawable.icon_upvote_pressed);
			voteNum.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_green));
		} else {
			tvUpvote.setImageResource(R.drawable.icon_upvote_normal);
			voteNum.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_gray));
		}

		commentItemHeader.findViewById(R.id.vote_layout).setOnClickListener(v -> upvoteComment(voteNum, tvZan, tvUpvote, v));

		commentItemHeader.setOnLongClickListener(v -> onHeaderLongClick(v));
		commentItemHeader.setOnClickListener(v -> onHeaderClick(v));
		userhead.setOnClickListener(v -> openUserPage(v));

		return commentItemHeader;
	}

	// 判断当前用户是否为楼主
	private boolean isOriginAuthor() {
		// Compares the signed-in uid with the header comment's ruid, not its uid; a null comment
		// or an empty uid is never treated as the owner.
		if (originComment == null) {
			return false;
		}
		String userId = DataManager.getInstance().getUid();
		if (StringUtils.isEmpty(userId)) {
			return false;
		}
		return userId.equals(originComment.ruid);
	}

	private void upvoteComment(TextView voteNum, TextView tvZan, ImageView tvUpvote, View view) {
		// One upvote per cid on this device, enforced by the saved list. The count, icon and saved
		// id change before the request is sent and are not rolled back if it fails.
		if (isUpvoted(originComment)) {
			return;
		}
		Logger.debug(TAG, "顶评论， comment：" +
						originComment.comment +
						", cid:" + originComment.cid);

		originComment.upvote++;
		saveUpvotedId(originComment);
		voteNum.setText("" + originComment.upvote);
		tvZan.setVisibility(View.GONE);

		tvUpvote.setImageResource(R.drawable.icon_upvote_pressed);
		voteNum.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_green));

		voted = true;

		// A lyric comment adds "&from=lyric"; for example rid "r1" and cid "c9" give
		// "&rid=r1&cid=c9" for a normal comment.
		String param = "&rid=" + originComment.rid +
						"&cid=" + originComment.cid +
						((originComment.islyric == 1) ? "&from=lyric" : "");
		HttpUtils.get("upvote", param, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.debug(TAG, "vote comment success:" + response);
			}

			@Override
			public void onFailure(String errstr, String response) {
				Logger.debug(TAG, "vote comment error");
			}
		});
	}

	private boolean onHeaderLongClick(View view) {
		showCommentMenu(originComment);
		return true;
	}

	private void onHeaderClick(View v) {
		hideKeyboard(commentEdit);
	}

	private void openUserPage(View v) {
		UserMainPageV2Activity.startWithAudioTab(this, originComment.uid);
	}

	private void onSlideFraction(float fraction) {
		hideKeyboard(commentEdit);// 滑动时，软键盘先隐藏

		// 背景从半透明黑色渐变到全透明
		coordinatorLayout.setBackgroundColor(colorEvaluator.evaluate(fraction, Integer.MIN_VALUE, 0));
	}

	private void onCloseClick(View v) {
		slideDrawer.hide();
	}

	private void onSendClick(View v) {
		submitComment();
	}

	private void blacklistUser(CommentData commentData, DialogInterface dialog, int which) {
		// The dialog and button arguments are unused. The rid comes from the header comment even
		// when commentData is a reply, and lyric comments send "from=lyric" in place of
		// "isvideo=1".
		String param = "&rid=" + getOriginRid() +
						"&tuid=" + commentData.uid +
						((commentData.islyric == 1) ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("blacklist", param, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.debug(TAG, "blacklist user:" + response);
				ToastUtils.show("操作成功");
			}

			@Override
			public void onFailure(String errstr, String response) {
				Logger.debug(TAG, "blacklist user error");
				ToastUtils.show("操作失败");
			}
		});
	}

	private void deleteUserComments(CommentData commentData, DialogInterface dialog, int which) {
		String param = "&rid=" + getOriginRid() +
						"&tuid=" + commentData.uid +
						((commentData.islyric == 1) ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("admindelcomment", param, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.debug(TAG, "del user all comment:" + response);
				ToastUtils.show("删除成功");
			}

			@Override
			public void onFailure(String errstr, String response) {
				Logger.debug(TAG, "del user all comment error");
				ToastUtils.show("删除失败");
			}
		});
	}

	private void complainComment(UserInfo userInfo, CommentData commentData, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			if (isComplained(commentData.cid)) {
				ToastUtils.show("已经举报过啦");
				return;
			}
			// The saved list blocks a second report only after the server has confirmed the first;
			// a report that failed can be retried.
			String param = "&cid=" + commentData.cid +
							((commentData.islyric == 1) ? "&from=lyric" : "&isvideo=1");
			HttpUtils.get("complain", param, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					Logger.debug(TAG, "complaint success, res:" + response);
					ToastUtils.show("举报成功");
					saveComplainedId(commentData.cid);
				}

				@Override
				public void onFailure(String errstr, String response) {
					Logger.debug(TAG, "complaint errror");
					ToastUtils.show("举报失败");
				}
			});
		}
	}

	private void deleteComment(UserInfo userInfo, CommentData commentData, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			// Super users add "&superuser=1", letting them delete any comment the menu showed to
			// them.
			String superuserParam = "";
			if (userInfo.isSuperUser()) {
				superuserParam = "&superuser=1";
			}
			String param = "&rid=" + getOriginRid() +
							"&cid=" + commentData.cid +
							superuserParam +
							((commentData.islyric == 1) ? "&from=lyric" : "&isvideo=1");

			HttpUtils.get("delcomment", param, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					Logger.debug(TAG, "del comment:" + response);
					ToastUtils.show("删除成功");
				}

				@Override
				public void onFailure(String errstr, String response) {
					Logger.debug(TAG, "del comment error");
					ToastUtils.show("删除失败");
				}
			});
		}
	}

	private String getOriginRid() {
		// Falls back to "" when there is no header comment, so the request then carries an empty
		// rid.
		if (originComment != null) {
			return originComment.rid;
		}

		return "";
	}

	private void confirmBlacklist(UserInfo userInfo, CommentData commentData, View v) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("确定屏蔽该用户发言？");
			dialog.setNegativeButton("再想想", (dialog1, which) -> dialog1.dismiss());
			dialog.setPositiveButton("确定", (dialog12, which) -> blacklistUser(commentData, dialog12, which));
			dialog.show();
		}
	}

	public void showSoftKeyboard(View view) {
		// Nothing happens while the activity is finishing, or when the view refuses focus.
		if (isFinishing()) {
			return;
		}

		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	public void hideKeyboard(EditText editText) {
		if (isFinishing()) {
			return;
		}

		// Clearing focus first fires focusListener, which resets the hint, before the keyboard is
		// asked to hide.
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	public void finish() {
		// Always reports RESULT_OK; this runs both from the drawer's onHidden and from any direct
		// finish call.
		Intent intent = new Intent();
		intent.putExtra(COMMENT_COUNT_KEY, commentCount);
		intent.putExtra(VOTE_KEY, voted);
		setResult(RESULT_OK, intent);
		super.finish();

		// Suppresses the exit transition, as onCreate does for entry.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back slides the drawer out instead of finishing directly; its onHidden callback then
		// calls finish.
		if (slideDrawer != null) {
			slideDrawer.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		// Null when the activity was started without the extra; start and startForResult both
		// refuse a null comment, so they never send one.
		originComment = getIntent().getParcelableExtra(ORG_COMMENT_KEY);

		setContentView(R.layout.activity_reply_comment);

		initViews();

		initCommentList();

		slideDrawer.show();

		// The observer is attached after the views exist, because its callbacks touch commentEdit
		// and open dialogs.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_COMMENT, commentObserver);
	}

	@Override
	protected void onDestroy() {
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_COMMENT, commentObserver);
		super.onDestroy();
	}

	public static void start(Context context, CommentData commentData) {
		// Returns without effect on a null context or comment.
		if (context == null || commentData == null) {
			return;
		}

		Intent intent = new Intent(context, ReplyCommentActivity.class);
		intent.putExtra(ORG_COMMENT_KEY, commentData);

		context.startActivity(intent);
	}

	/**
	 * The result arrives in the fragment's onActivityResult under COMMENT_COUNT_KEY and VOTE_KEY.
	 */
	public static void startForResult(Fragment context, CommentData commentData, int requestCode) {
		if (context == null || context.getContext() == null || commentData == null) {
			return;
		}

		Intent intent = new Intent(context.getContext(), ReplyCommentActivity.class);
		intent.putExtra(ORG_COMMENT_KEY, commentData);

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Parsed server reply: result decides success, and message is shown or matched (for example
	 * "needphone") otherwise.
	 */
	private class CommentResponse {
		String result = ""; // "success"意味着发表成功，其他都通过message显示
		String message = "";

		public boolean isSuccess() {
			return result.equals("success");
		}

		public CommentResponse() {

		}

		public CommentResponse(String result, String message) {
			this.message = message;
			this.result = result;
		}
	}
}
