/*
 * Shows the comments for the ring playing in the player as a paged list, and lets the user post
 * new comments or replies. The long-press menu offers reply, share, copy, report, delete and admin
 * actions. When the ring changes, the new one is only stored in pendingRing. It becomes
 * currentRing, with a fresh CommentList being retrieved, only when the panel is expanded and
 * visible (through onExpandStateChanged, onUserVisible or loadData) or when the tip bar is tapped.
 * Results arrive asynchronously through the shared list-data observer, which is attached in
 * onViewCreated and detached in onDestroyView, and they switch the loading, error and load-more
 * views. CommentAdapter draws the rows plus a trailing load-more row and reports taps back through
 * CommentActionListener, while CommentHandler runs delayed input focusing and reply-count updates
 * on the main thread.
 */
package com.soldaren.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.comment.ReplyCommentV2Activity;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ExpandableTextView;
import com.soldaren.ui.utils.TextViewFixTouchConsume;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.CommentList;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.core.observers.ListDataObserver;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentFragment extends NestedFragment {
	static final String TAG = "CommentFragment";
	/**
	 * Default input hint. sendComment treats a hint equal to this as "new comment" and any other
	 * hint as a reply, and focusListener puts it back whenever the input loses focus.
	 */
	private static final String hintText = "说点什么吧~";
	/**
	 * Message codes handled by CommentHandler: focus the input for a reply, and bump the reply
	 * count after a reply is posted.
	 */
	private static final int MSG_FOCUS_INPUT = 1;
	private static final int MSG_REPLY_ADDED = 2;

	/**
	 * Ring whose comments are currently loaded. The rid, uid and ddid sent with every request come
	 * from it.
	 */
	private RingData currentRing;
	private CustomAlertDialog actionDialog;
	private MyEditText inputEditText;
	private TextView sendButton;
	private CommentAdapter adapter;
	private RecyclerView recyclerView;
	private View loadingView;
	private View errorTip;
	/**
	 * List bound to the adapter. loadComments replaces it with a new instance, and dataObserver
	 * only reacts to updates carrying its list id.
	 */
	private CommentList commentList;
	/**
	 * Text of the last submitted comment. sendComment refuses to send an identical message again.
	 */
	private String lastComment;
	private LoadMoreView loadMoreView;
	private View commentTipContainer;
	private TextView currentRingText;
	/**
	 * Ring most recently reported by onRingChanged, waiting to be promoted to currentRing once the
	 * panel is shown.
	 */
	private RingData pendingRing;

	/**
	 * Comment whose reply page was opened for result; onActivityResult adds the returned vote and
	 * reply counts to it.
	 */
	private CommentData selectedComment;
	/**
	 * Comment being replied to. It is set by the long-press menu and by an inline reply tap, and
	 * read by sendComment and CommentHandler.
	 */
	private CommentData replyTarget;
	private final int sourceType = 1;
	private Handler handler;
	private View commentEditContainer;
	/**
	 * Receives updates for every list. Status 0 means data updated, 1 means the fetch failed and 3
	 * means there is no more data.
	 */
	private ListDataObserver dataObserver = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int status) {
			// No list has been loaded yet, so there is nothing to refresh.
			if (commentList == null) {
				return;
			}
			// Every list update is broadcast to this observer. Updates for any list other than the
			// current CommentList are ignored.
			if (!list.getListId().equals(commentList.getListId())) {
				return;
			}
			// Any answer for the current list ends the initial spinner.
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
			Logger.debug(tag, "onDataUpdate in, id:" + commentList.getListId());
			// 0: 数据已更新，1: 获取失败，3: 没有更多数据
			switch (status) {
				case 1:
					// A failure with nothing shown offers the error tip, and tapping it runs
					// reloadComments. With rows already shown, only the load-more footer reports
					// the failure.
					if (list.size() == 0) {
						if (errorTip != null) {
							errorTip.setVisibility(View.VISIBLE);
						}
					} else {
						if (loadMoreView != null) {
							loadMoreView.loadFailed();
						}
					}
					break;
				case 0:
					// The footer is reset on every successful page and switched to its end state
					// when the list reports no further pages.
					if (list.size() != 0 && adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (loadMoreView != null) {
						loadMoreView.loadComplete();
						if (!list.hasMoreData()) {
							loadMoreView.loadEnd();
						}
					}
					break;
				case 3:
					if (loadMoreView != null) {
						loadMoreView.loadEnd();
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onDestroyView() {
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA,dataObserver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA,dataObserver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new handler is created with each view. It holds the fragment only through a weak
		// reference, so queued messages don't keep it alive.
		handler = new CommentHandler(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onExpandStateChanged(boolean expanded) {
		super.onExpandStateChanged(expanded);
		if (!hasLoadedOnce || !this.expanded || !isVisible) {
			return;
		}
		if (pendingRing != null && pendingRing != this.currentRing) {
			this.currentRing = pendingRing;
			loadComments(currentRing);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		if (adapter == null || selectedComment == null) {
			return;
		}
		boolean vote = data.getBooleanExtra("vote", false);
		int replyAdd = data.getIntExtra("comment_count", 0);
		if (!vote && replyAdd == 0) {
			return;
		}
		if (vote) {
			selectedComment.upvote++;
		}
		if (replyAdd > 0) {
			selectedComment.reply += replyAdd;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Popup window menu after long-clicking comment
	 */
	private void showCommentMenu(CommentData comment) {
		// The menu is only offered while the panel is expanded, visible and showing a ring.
		if (!expanded || !isVisible || currentRing == null) {
			return;
		}
		// Remembered so that answerComment, through MSG_FOCUS_INPUT, and sendComment know which
		// comment is being answered.
		replyTarget = comment;
		DataManager userManager = DataManager.getInstance();
		final UserInfo userInfo = userManager.getUserInfo();
		final View view = LayoutInflater.from(activity).inflate(R.layout.comment_click_choice, null, false);
		view.findViewById(R.id.answer_comment).setOnClickListener(v -> answerComment(v));
		// Lyric entries (islyric == 1) cannot be answered, and their delete labels say lyrics
		// instead of comments.
		if (comment.islyric == 1) {
			view.findViewById(R.id.answer_comment).setVisibility(View.GONE);
		}
		view.findViewById(R.id.share_comment).setOnClickListener(v -> shareComment(comment, v));
		View content2 = view.findViewById(R.id.copy_comment);
		content2.setVisibility(View.VISIBLE);
		content2.setOnClickListener(v -> copyComment(comment,v));
		view.findViewById(R.id.complain).setOnClickListener(v -> complainComment(userInfo, comment, v));
		View delCommentView = view.findViewById(R.id.del_comment);
		if (comment.islyric == 1) {
			((TextView) delCommentView).setText("删除歌词");
		}
		if (userInfo.getUid().equals(comment.uid) || isOwnRing() || userInfo.isSuperUser()) { //用户是评论的发表者，用户上传了此铃声或是超级用户，可以删除评论
			delCommentView.setVisibility(View.VISIBLE);
			delCommentView.setOnClickListener(v -> deleteComment(userInfo, comment, v));
		} else {
			delCommentView.setVisibility(View.GONE);
		}

		// Blacklisting a user and deleting all of a user's entries are only offered to super
		// users; everyone else has those rows hidden.
		if (userInfo.isSuperUser()) {
			view.findViewById(R.id.blacklist).setOnClickListener(v -> showBlacklistDialog(userInfo, comment, v));
			if (comment.islyric == 1) {
				((TextView) view.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
			}
			view.findViewById(R.id.del_all_comment)
					.setOnClickListener(v -> showDeleteUserDialog(userInfo, comment, v));
		} else {
			view.findViewById(R.id.blacklist).setVisibility(View.GONE);
			view.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
		}
		// Kept in actionDialog so each menu action can dismiss the dialog before doing its work.
		actionDialog = new CustomAlertDialog.Builder(activity).setContentView(view).create();
		actionDialog.show();
	}

	@Override
	protected void loadData() {
		super.loadData();
		if (pendingRing != null && pendingRing != currentRing && expanded) {
			currentRing = pendingRing;
			loadComments(currentRing);
		}
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (!hasLoadedOnce || !expanded || !isVisible) {
			return;
		}
		if (pendingRing != null && pendingRing != this.currentRing) {
			this.currentRing = pendingRing;
			loadComments(currentRing);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_duo_player_comment;
	}

	@Override
	protected void initViews() {
		// Order matters: the load-more view must exist before the adapter that shows it, and
		// bindListeners runs last because it uses the views, the adapter and the load-more view.
		sendButton = (TextView) findView(R.id.sendButton);
		commentTipContainer = findView(R.id.commentTipContainer);
		commentEditContainer = findView(R.id.commentEditContainer);
		currentRingText = (TextView) findView(R.id.currentCommentRing);
		loadingView = findView(R.id.loadingView);
		inputEditText = (MyEditText) findView(R.id.editText);
		inputEditText.setOnFocusChangeListener(focusListener);
		errorTip = findView(R.id.errorTip);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// With no item animator, notifyItemChanged after a vote redraws the row directly, without
		// a change animation.
		recyclerView.setItemAnimator(null);
		loadMoreView = new LoadingView(getContext()); // 新建加载更多进度条与提示文字
		adapter = new CommentAdapter(loadMoreView);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		bindScrollView(recyclerView);
		bindListeners();
	}

	@Override
	public void onRingChanged(RingData ringData) {
		super.onRingChanged(ringData);
		// Same rid as the displayed ring means nothing changes, so the current comments stay. A
		// ring still pending from a change away is dropped, and the comments shown again.
		if (ringData != null && ringData.rid != null &&
				this.currentRing != null && ringData.rid.equals(this.currentRing.rid)) {
			if (this.pendingRing != this.currentRing) {
				this.pendingRing = this.currentRing;
				loadComments(this.currentRing);
			}
			return;
		}
		// While the panel is hidden, the old list is cleared and the spinner is shown, so stale
		// comments don't appear when it opens.
		if (!expanded || !isVisible) {
			// 不显示时，显示loading
			showLoading();
		}
		// Only recorded here. Loading happens later through the visibility hooks or a tap on the
		// tip bar.
		this.pendingRing = ringData;
		// The tip names the ring whose comments are on screen. Tapping it runs onCommentTipClick,
		// which switches to pendingRing.
		if (!isPrepared || !isVisible || !expanded || this.currentRing == null) {
			commentTipContainer.setVisibility(View.GONE);
			return;
		}
		currentRingText.setText("评论铃声：" + this.currentRing.name);
		commentTipContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing focus fires focusListener, which restores the default hint, so the next send is
	 * treated as a new comment.
	 */
	public void hideKeyboard() {
		if (inputEditText != null) {
			inputEditText.clearFocus();
			DeviceUtils.hideSoftInput(inputEditText);
		}
	}

	private void bindListeners() {
		errorTip.setOnClickListener(this::reloadComments);
		loadMoreView.setOnLoadMoreListener(this::loadMoreComments);
		commentTipContainer.setOnClickListener(this::onCommentTipClick);
		sendButton.setOnClickListener(this::onSendClick);
		adapter.setListener(new CommentAdapter.CommentActionListener() {
			@Override
			public void onLongClick(CommentData comment) {
				showCommentMenu(comment);
			}

			@Override
			public void onClick2(CommentData item) {
				/*
				 * 点击某条评论触发函数，效果是弹出评论回复页面
				 */
				if (inputEditText.hasFocus()) {
					hideKeyboard();
				} else {
					selectedComment = item;
					ReplyCommentV2Activity.startForResult(CommentFragment.this, item, 1);
				}
			}

			@Override
			public void onReply(CommentData comment) {
				if (comment == null) {
					return;
				}
				if (comment.reply > 0) {
					selectedComment = comment;
					ReplyCommentV2Activity.startForResult(CommentFragment.this, comment, 1);
				} else {
					if (inputEditText.hasFocus()) {
						hideKeyboard();
					} else {
						replyTarget = comment;
						inputEditText.setHint("回复给:" + replyTarget.name);
						inputEditText.requestFocus();
						inputEditText.performClick();
						DeviceUtils.showSoftInput(inputEditText);
					}
				}
			}
		});
		inputEditText.addTextChangedListener(inputWatcher);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				hideKeyboard();
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	private void onSendClick(View view) {
		sendComment();
	}
	/**
	 * Promotes the pending ring on request and tells DuoPlayerActivity about the change before
	 * fetching its comments.
	 */
	private void onCommentTipClick(View view) {
		currentRing = pendingRing;
		FragmentActivity activity = getActivity();
		if (activity instanceof DuoPlayerActivity) {
			((DuoPlayerActivity) activity).updateCommentTab(currentRing, false);
		}
		loadComments(currentRing);
	}
	private void reloadComments(View view) {
		// Ignored while a fetch is running, so repeated taps on the error tip don't start
		// overlapping requests.
		if (commentList == null || commentList.isRetrieving()) {
			return;
		}
		errorTip.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		commentList.reloadData();
	}

	/**
	 * Load-more callback: it asks the current list for its next page unless one is already being
	 * fetched.
	 */
	private void loadMoreComments() {
		if (commentList == null || commentList.isRetrieving()) {
			return;
		}
		commentList.retrieveData();
	}

	private void answerComment(View view) {
		/*
		 * 点击回复评论触发函数，效果是弹出输入框回复该评论
		 */
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		// The short delay lets the menu dialog dismiss before the input takes focus;
		// CommentHandler then sets the reply hint and shows the keyboard.
		handler.sendEmptyMessageDelayed(MSG_FOCUS_INPUT, 20);
	}

	private void showBlacklistDialog(UserInfo userInfo, CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		// Users who are not logged in are sent to the login screen instead of seeing the
		// confirmation.
		if (!userInfo.isLogin()) {
			activity.startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
			return;
		}
		// Only the positive button sends the blacklist request; the negative button just closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage("确定屏蔽该用户发言？")
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
				.setPositiveButton("确定", (dialog, which) -> blacklistUser(comment, dialog, which));
		builder.show();

	}

	private void showDeleteUserDialog(UserInfo userInfo, CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			activity.startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage("确定删除该用户所有" + (comment.islyric == 1 ? "歌词？" : "评论？"))
				.setNegativeButton("再想想", (dialog, which) -> dialog.dismiss())
				.setPositiveButton("确定", (dialog, which) -> deleteUserComments(comment, dialog, which));
		builder.show();

	}

	private void shareComment(CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
			RingTransfer.getInstance().shareComment(activity, comment, currentRing.getVideoUrl(), currentRing.name);
		}
	}

	private void copyComment(CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		// Uses the platform clipboard class available at runtime. Both branches place the raw
		// comment text on the clipboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(comment.comment);
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(comment.comment);
		}
		inputEditText.setTextInClipborad(comment.comment);
		ToastUtils.show("已复制到剪贴板");
	}

	private void complainComment(UserInfo userInfo, CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			activity.startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
			return;
		}
		// Ids already reported from this device are refused locally, before any request is made.
		if (isComplained(comment.cid)) {
			ToastUtils.show("已经举报过啦");
			return;
		}

		// For example, a non-lyric comment with cid 42 gives "&cid=42&isvideo=1"; a lyric gives
		// "&cid=42&from=lyric".
		String reqBody = "&cid=" + comment.cid + (comment.islyric == 1 ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("complain", reqBody, new ComplaintCallback(this, comment));
	}

	private void deleteComment(UserInfo userInfo, CommentData comment, View view) {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
		if (!userInfo.isLogin()) {
			activity.startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
			return;
		}

		// Super users add "&superuser=1", so a comment with cid 42 on ring 9 becomes
		// "&rid=9&cid=42&superuser=1&isvideo=1".
		String superUserStr = "";
		if (userInfo.isSuperUser()) {
			superUserStr = "&superuser=1";
		}
		String reqBody = "&rid=" + getRingRid() + "&cid=" + comment.cid + superUserStr +
				(comment.islyric == 1 ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("delcomment", reqBody, new DeleteCommentCallback(this));
	}

	private void blacklistUser(CommentData comment, DialogInterface dialog, int which) {
		// tuid is the comment's author, so the whole user is blocked rather than a single comment.
		String reqBody = "&rid=" + getRingRid() + "&tuid=" + comment.uid + (comment.islyric == 1 ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("blacklist", reqBody, new BlacklistUserCallback(this));
	}

	private void deleteUserComments(CommentData comment, DialogInterface dialog, int which) {
		// Removes every entry by the comment's author on this ring. The result is only reported as
		// a toast; the shown list is not refreshed here.
		String reqBody = "&rid=" + getRingRid() + "&tuid=" + comment.uid + (comment.islyric == 1 ? "&from=lyric" : "&isvideo=1");
		HttpUtils.get("admindelcomment", reqBody, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String res) {
				Logger.debug(tag, "del user all comment:" + res);
				ToastUtils.show("删除成功");
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(tag, "del user all comment error");
				ToastUtils.show("删除失败");
			}
		});
	}

	/**
	 * True only when a user id is stored, it is non-empty and it equals the uploader uid of the
	 * current ring.
	 */
	private boolean isOwnRing() {
		if (currentRing == null) {
			return false;
		}
		String uid = DataManager.getInstance().getUid();
		if (StringUtils.isEmpty(uid)) {
			return false;
		}
		if (uid.equals(currentRing.uid)) { //这条铃声是当前用户上传的
			return true;
		}
		return false;
	}

	/**
	 * Gives an empty rid when no ring is loaded, so request strings still build.
	 */
	private String getRingRid() {
		if (currentRing != null) {
			return currentRing.rid;
		} else {
			return "";
		}
	}

	/** Takes a reported comment off the shown list. */
	void removeCommentById(String cid) {
		if (commentList == null) {
			return;
		}
		for (int i = 0; i < commentList.size(); i++) {
			if (cid.equals(commentList.get(i).cid)) {
				commentList.del(i);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Ids are stored joined by "|", and split takes a regex, hence the escape. For example, "7|42"
	 * matches "42" but not "4", because whole ids are compared.
	 */
	private boolean isComplained(String comment_id) {
		String complained_comment = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		return Arrays.asList(complained_comment.split("\\|")).contains(comment_id);
	}

	/*
	 * 加载评论列表
	 */
	private void loadComments(RingData ringData) {
		if (ringData == null) {
			return;
		}
		commentTipContainer.setVisibility(View.GONE);
		commentList = new CommentList(ringData.rid, false, false, sourceType);
		adapter.setData(commentList);
		commentList.retrieveData();
	}

	/**
	 * Before the views are prepared there is nothing to show. Otherwise the adapter is emptied, so
	 * getItemCount is 0 and the footer disappears too.
	 */
	private void showLoading() {
		if (!isPrepared) {
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		errorTip.setVisibility(View.GONE);
		adapter.setData(null);
	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		if(!hasInputText){
			/*
			 * 输入框为空
			 */
			return;
		}
		String msg = inputEditText.getText().toString();
		// 发送评论
		if (StringUtils.isEmpty(msg)) {
			ToastUtils.show("请留下您的评论再发表吧！");
			return;
		}

		if (msg.equals(lastComment)) {
			Logger.debug(tag, "相同的评论不能多次提交");
			ToastUtils.show("相同的评论不能多次提交哈！");
			return;
		}

		if (DeviceUtils.isDuplicateComment(msg)) {
			Logger.debug(tag, "相同的评论，计算字符偏移返回true");
			ToastUtils.show("相同的评论不能多次提交哈！");
			return;
		}

		if (!DeviceUtils.isCommentIntervalAllowed(System.currentTimeMillis())) {
			Logger.debug(tag, "两次评论间隔时间太短");
			ToastUtils.show("您提交评论太频繁了，请过一会儿再试试");
			return;
		}

		if (currentRing == null) {
			ToastUtils.show("评论失败");
		} else {
			// The hint decides the mode. The default hint posts with empty target fields, and any
			// other hint uses replyTarget's text, cid and uid.
			if (inputEditText.getHint().equals(hintText)) {
				Logger.debug(tag, "发表新评论, msg:" + msg);
				postComment( msg, "", "", "", currentRing.uid);
			} else {
				if (replyTarget == null) {
					return;
				}
				Logger.debug(tag, "回复评论, 回复：" + replyTarget.name + ", msg:" + msg);
				postComment( msg, replyTarget.comment, replyTarget.cid, replyTarget.uid, currentRing.uid);
			}
		}
	}

	/**
	 * tcomment, tcid and tuid describe the comment being answered and are empty for a new comment;
	 * ruid is the ring uploader's uid.
	 */
	private void postComment(
			String comment, String tcomment, String tcid, String tuid, String ruid) {
		if (currentRing == null) {
			ToastUtils.show("发表失败");
			return;
		}
		DataManager userManager = DataManager.getInstance();
		final UserInfo userInfo = userManager.getUserInfo();
		if (!userInfo.isLogin()) {
			activity.startActivity(new Intent(activity, UserLoginActivity.class));
			return;
		}
		// Recorded before the request is sent, so even a failed post blocks resubmitting the same
		// text.
		lastComment = comment;
		JSONObject json = new JSONObject();
		try {
			json.put("rid", currentRing.rid);
			json.put("ruid", ruid);
			json.put("uid", userInfo.getUid());
			json.put("tuid", tuid);
			json.put("ddid", currentRing.ddid);
			json.put("tcid", tcid);
			json.put("comment", comment);
			json.put("tcomment", tcomment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(tag, "post comment json:" + json.toString());
		// The keyboard is closed and the input cleared before the response arrives. Clearing focus
		// also resets the hint through focusListener.
		DeviceUtils.hideSoftInput(inputEditText);
		inputEditText.clearFocus();
		inputEditText.setText("");

		String reqBody = "&rid=" + currentRing.rid + "&isvideo=1";
		HttpUtils.post("comment", reqBody, json, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String res) {
				Logger.debug(tag, "commitcomment success, res:" + res);
				// Unparsable replies become a failed result whose message is shown as a toast.
				CommentResult ret = parseResult(res);
				if (ret.isSuccess()) {
					ToastUtils.show("发表成功");
					ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentObserver>() {
						@Override
						public void call() {
							this.observer.onCommentPosted();
						}
					});
					// A non-empty tcid marks a reply. The reply count is then bumped by
					// CommentHandler on the main thread.
					if (!StringUtils.isEmpty(tcid)) { // 是回复评论
						if (handler != null) {
							handler.sendEmptyMessage(MSG_REPLY_ADDED);
						}
					}
				} else if (ret.message.equals("needphone")) {
					Logger.debug(tag, "需要验证手机号");
					PhoneBindDialog dialog = new PhoneBindDialog(activity, "", phoneNumber -> bindPhone(phoneNumber));
					dialog.show();
				} else {
					ToastUtils.show(""+ret.message);
				}
			}

			private void bindPhone(String phone) {
				// A successful binding stores the number in the cached user info, so later posts
				// are sent as a bound user.
				String param = "&phone=" + phone + "&isvideo=1";
				HttpUtils.get("phonecert", param, new HttpUtils.RequestCallback() {
					@Override
					public void onSuccess(String content) {
						UserInfo u = DataManager.getInstance().getUserInfo();
						u.setBindedPhoneNum(phone);
						DataManager.getInstance().setUserInfo(u);
						Logger.debug(tag, "绑定成功");
						ToastUtils.show("绑定成功，现在可以发布评论啦");
					}

					@Override
					public void onFailure(String code, String msg) {
						Logger.error(tag, "绑定失败");
						ToastUtils.show("绑定失败, " + msg);
					}
				});
			}

			@Override
			public void onFailure(String code, String msg) {
				Logger.debug(tag, "commitcomment error");
				ToastUtils.show("发表失败");
			}
		});
	}

	/**
	 * 保存被用户举报过的评论id
	 * @param cid 评论id
	 */
	void saveComplainedId(String cid) {
		String complained_comment = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		if (complained_comment.equals("")) {
			complained_comment = cid;
		} else {
			complained_comment += "|" + cid;
		}
		PrefsUtils.setString(RingDDApp.getContext(), "complain_comment_list", complained_comment);
	}

	/**
	 * Only a JSON object counts. For example, {"result":"success","msg":""} gives a successful
	 * result, and missing keys become "" through optString.
	 */
	private CommentResult parseResult(String res) {
		JSONTokener jt = new JSONTokener(res);
		try {
			Object value = jt.nextValue();
			JSONObject info = value instanceof JSONObject ? (JSONObject) value : null;
			if (info != null) {
				CommentResult ret = new CommentResult();
				ret.message = info.optString("msg");
				ret.status = info.optString("result");
				return ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new CommentResult(CommentResult.RES_FAILED, "发表失败!");
	}
	/**
	 * Kept in step with the input by inputWatcher, and checked first by sendComment.
	 */
	private boolean hasInputText = false;
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The send button is enabled only while the input holds at least one character.
			if (s != null && s.length() > 0) {
				sendButton.setEnabled(true);
				hasInputText = true;
			} else {
				sendButton.setEnabled(false);
				hasInputText = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			Logger.debug(tag, "EditText has focus:" + hasFocus);
			// Losing focus resets the hint to the default, which switches the next send back to a
			// new comment.
			if (!hasFocus) {
				inputEditText.setHint(hintText);
			}
		}
	};

	/**
	 * Parsed server reply: status "success" means the post was accepted, and message carries the
	 * server text or a failure toast.
	 */
	private class CommentResult {
		public static final String RES_SUCCESS = "success";
		public static final String RES_FAILED = "failed";
		String status = "";
		String message = "";

		public boolean isSuccess() {
			return RES_SUCCESS.equals(status);
		}

		public CommentResult() {
		}

		public CommentResult(String status, String msg) {
			this.message = msg;
			this.status = status;
		}
	}

	/**
	 * 评论Adapter
	 */
	private static class CommentAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
		/**
		 * May be null after showLoading, in which case the adapter shows no rows.
		 */
		CommentList dataList;
		/**
		 * Footer row type. Comment rows use the default type from the superclass.
		 */
		private final int TYPE_LOAD_MORE = 2;
		private LoadMoreView loadMoreCallback;

		private CommentActionListener listener;

		/**
		 * Expanded or collapsed state per position for the comment text and the quoted text.
		 * setData clears both because positions change meaning with a new list.
		 */
		private SparseBooleanArray collapsedStates = new SparseBooleanArray();
		private SparseBooleanArray tCollapsedStates = new SparseBooleanArray();

		/**
		 * Counts the vote and records the id locally before the request, and ignores the response.
		 * It returns false without changes for an id already voted from this device.
		 */
		private boolean upvote(CommentData data) {
			if (isUpvoted(data)) {
				return false;
			} else {
				data.upvote++;
				saveUpvoted(data);
				String reqBody = "&rid=" + data.rid + "&cid=" + data.cid + (data.islyric == 1 ? "&from=lyric" : "");
				HttpUtils.get("upvote", reqBody, new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailure(String code, String msg) {
					}
				});
				return true;
			}
		}

		/**
		 * Parses "yyyy-MM-dd HH:mm:ss" and formats it through DeviceUtils. If parsing fails, the
		 * raw createtime string is shown.
		 */
		private String formatTime(CommentData data) {
			String timeStr;
			// 显示时间
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(data.createtime);
				timeStr = DeviceUtils.formatTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
				timeStr = data.createtime;
			}
			return timeStr;
		}

		/**
		 * Uses the same "|"-joined, whole-id matching as isComplained, under its own preference
		 * key.
		 */
		private boolean isUpvoted(CommentData data) {
			String voted = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
			return Arrays.asList(voted.split("\\|")).contains(data.cid);
		}

		public interface CommentActionListener  {
			void onLongClick(CommentData comment);

			void onClick2(CommentData item);

			void onReply(CommentData comment);

		}

		private void onVoteClick(CommentData data, int position, View v) {
			// Only a new vote redraws the row, using the position captured when it was bound.
			if (upvote(data)) {
				notifyItemChanged(position);
			}
		}


		private void onContentClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onClick2(comment);
			}
		}

		/**
		 * Returning true consumes the long press, so the item's normal click doesn't also fire.
		 */
		private boolean onContentLongClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onLongClick(comment);
			}
			return true;
		}

		private void onReplyClick(CommentData comment, View v) {
			if (listener != null) {
				listener.onReply(comment);
			}
		}

		private void saveUpvoted(CommentData data) {
			String voted = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
			if (voted.equals("")) {
				voted = data.cid;
			} else {
				voted += "|" + data.cid;
			}
			PrefsUtils.setString(RingDDApp.getContext(), "upvote_comment_list", voted);
		}

		private CommentAdapter(@NonNull LoadMoreView loadMoreView) {
			this.loadMoreCallback = loadMoreView;
		}

		/**
		 * Resets the collapse states for the new data and redraws everything.
		 */
		private void setData(CommentList commentList) {
			dataList = commentList;
			collapsedStates.clear();
			tCollapsedStates.clear();
			notifyDataSetChanged();
		}

		private void setListener(CommentActionListener listener) {
			this.listener = listener;
		}

		/**
		 * 根据不同的评论类型放置不同的view
		 *
		 * @param holder   ViewHolder
		 * @param item     CommentDat
		 * @param position int
		 */
		private void bindContent(@NonNull final SimpleViewHolder holder, CommentData item, int position) {

			ExpandableTextView tv = (ExpandableTextView) holder.getView(R.id.commentExpandTextView);
			TextView contentText1 = tv.getTextView();
			ExpandableTextView tTv = (ExpandableTextView) holder.getView(R.id.tCommentExpandTextView);
			TextView tContentText = tTv.getTextView();
			if (!StringUtils.isEmpty(item.tcid)) {
				// 回复评论，显示被回复的评论
				contentText1.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
				contentText1.setFocusable(false);
				tContentText.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
				tContentText.setFocusable(false);
				//创建一个 SpannableString对象
				SpannableString sb = new SpannableString("@" + item.tname + ":" + item.tcomment);
				int linkColor = holder.getContext().getResources().getColor(R.color.text_blue);
				//被回复的用户名可点击，不显示下划线
				sb.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(linkColor);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View view) {
						UserMainPageV2Activity.startWithAudioTab(holder.getContext(), item.tuid);
					}
				}, 0, ("@" + item.tname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tTv.setExpandableText(sb, tCollapsedStates, position);
				tTv.setVisibility(View.VISIBLE);
				// In reply rows the main text is set plainly, and only the quoted part tracks
				// collapse state.
				tv.setText(item.comment);
			} else {
				tv.setExpandableText(item.comment, collapsedStates, position);
				tTv.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			if (dataList == null || dataList.size() == 0) {
				return 0;
			}
			if (loadMoreCallback == null) {
				return dataList.size();
			}
			return dataList.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// The row at index size, just past the last comment, is the footer.
			if (dataList != null &&
					dataList.size() > 0 &&
					dataList.size() == position &&
					loadMoreCallback != null) {
				return TYPE_LOAD_MORE;
			}
			return super.getItemViewType(position);
		}

		@Override
		public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
			// When scrolling stops with the footer fully visible and the list reports more data,
			// the next page is requested through the load-more view.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						if (layoutManager instanceof LinearLayoutManager) {
							LinearLayoutManager manager = ((LinearLayoutManager) layoutManager);
							// 获取最后一个完全可见view的位置
							int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
							if (lastItemPosition == getItemCount() - 1 && loadMoreCallback != null) {
								//最后一项完全可见且还有更多数据时，加载更多。
								if (dataList == null || !dataList.hasMoreData()) {
									return;
								}
								loadMoreCallback.loadMore();
							}
						}
					}
				}
			});
		}

		/**
		 * 设置每条评论item的布局
		 *
		 * @param holder   ViewHolder
		 * @param position ViewHolder在RecycleView里面的顺位
		 */
		@Override
		public void onBindViewHolder(@NonNull final SimpleViewHolder holder, int position) {
			//在此获取当前评论的数据CommentData
			if (dataList == null || position < 0 || position >= dataList.size()) {
				return;
			}
			final CommentData data = dataList.get(position);
			final String timeStr; // 显示时间
			final boolean voted;
			timeStr = formatTime(data);
			voted = isUpvoted(data);
			// With zero replies the label reads "回复", otherwise "N条回复". The "赞" placeholder shows
			// only while the vote count is 0.
			holder.setText(R.id.userName, data.name)
					.setText(R.id.createTime, timeStr)
					.setText(R.id.replay, data.reply == 0 ? "回复" : data.reply + "条回复")
					.setImageResource(R.id.tvUpVote, voted ? R.drawable.icon_upvote_pressed : R.drawable.ic_duo_player_vote_normal)
					.setTextColor(R.id.voteNum, voted ? ContextCompat.getColor(holder.getContext(),R.color.text_green) : Color.parseColor("#CCFFFFFF"))
					.setVisibility(R.id.tvZan, data.upvote > 0 ? View.GONE : View.VISIBLE)
					.setText(R.id.voteNum, data.upvote > 0 ? String.valueOf(data.upvote) : "")
					.setOnClickListener(R.id.userHead, v -> UserMainPageV2Activity.startWithAudioTab(holder.getContext(), data.uid))
					.setOnClickListener(R.id.voteLayout, v -> onVoteClick(data, position, v))
					.setOnItemClickListener(v -> onContentClick(data, v))
					.setOnItemLongClickListener(v -> onContentLongClick(data, v))
					.setOnClickListener(R.id.replay, v -> onReplyClick(data, v));

			// 显示评论用户头像
			ImageView view = (ImageView) holder.getView(R.id.userHead);
			if (StringUtils.isEmpty(data.head_url)) {
				view.setImageResource(R.drawable.icon_fans_def_head);
			} else {
				ImageLoader.load(holder.getContext(), data.head_url, view);
			}

			bindContent(holder, data, position);

			if (!StringUtils.isEmpty(data.catetoryHint)) {
				holder.setText(R.id.commentCategory, data.catetoryHint);
				holder.setVisibility(R.id.commentCategory, View.VISIBLE);
			} else {
				holder.setVisibility(R.id.commentCategory, View.GONE);
			}
		}

		/**
		 * 根据不同的ViewType生成不同的Item
		 *
		 * @param parent   父布局
		 * @param viewType 布局类型
		 */
		@Override
		@NonNull
		public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Builds the footer around the single shared load-more view or inflates a comment row.
			final View sv;

			if (viewType == TYPE_LOAD_MORE) {
				FrameLayout layout = new FrameLayout(parent.getContext());
				layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (loadMoreCallback != null) {
					View v = loadMoreCallback.getView();
					// The shared load-more view is taken out of any previous footer before being
					// added, because a view can have only one parent.
					ViewGroup parentView = (ViewGroup) v.getParent();
					if (parentView != null) {
						parentView.removeView(v);
					}
					layout.addView(v);
				}

				sv = layout;
			} else {
				sv = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_duo_player_comment, parent, false);
			}
			return new SimpleViewHolder(sv);
		}
	}

	/**
	 * Runs the delayed focus and reply-count steps on the main thread and skips them once the
	 * fragment has been collected.
	 */
	private static class CommentHandler extends Handler {
		private final WeakReference<CommentFragment> fragmentRef;
		@Override
		public void handleMessage(@NonNull Message msg) {
			CommentFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_FOCUS_INPUT:
					// The hint is set from replyTarget even without an activity; focus and the
					// keyboard need an attached activity.
					if (fragment.replyTarget != null) {
						fragment.inputEditText.setHint("回复给:" + fragment.replyTarget.name);
					}
					if (fragment.activity == null) {
						break;
					}
					fragment.inputEditText.requestFocus();
					fragment.inputEditText.performClick();
					DeviceUtils.showSoftInput(fragment.inputEditText);
					break;
				case MSG_REPLY_ADDED:
					// Adds the posted reply to the answered comment's count locally instead of
					// reloading the list.
					if (fragment.replyTarget != null && fragment.adapter != null) {
						fragment.replyTarget.reply++;
						fragment.adapter.notifyDataSetChanged();
						fragment.inputEditText.clearFocus();
					}
					break;
			}
		}
		private CommentHandler(CommentFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
	}
}
