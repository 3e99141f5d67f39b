/*
 * Shows the comments on one resource, with a header profile of the resource's user, and lets the
 * viewer post new comments or replies and act on single comments. onCreate reads the intent
 * extras, builds the header with releaseVelocityTracker, starts loadUserInfo, puts a
 * DDListFragment over a CommentList into the layout and attaches two observers, which onDestroy
 * detaches. Tapping a comment fires commentObserver, which opens a dialog of actions, each sending
 * its own request through HttpUtils. The hint of commentEdit works as the mode flag: the handler
 * sets a reply hint, focus loss restores DEFAULT_HINT, and onClick compares the hint with
 * DEFAULT_HINT to choose between a new comment and a reply to replyMessage or currentComment.
 */
package com.soldaren.ui.user;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.CommentList;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.FollowAndFansActivity;
import com.soldaren.ui.mine.UserMainPageActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentActivity extends SlidingActivity implements View.OnClickListener {
	private static final String TAG = "CommentActivity";
	/**
	 * Set in onResume and cleared in onPause; onCommentClick does nothing while it is false, so no
	 * action dialog opens over a paused screen.
	 */
	private boolean isResumed;
	private static final String DEFAULT_HINT="说点什么...";

	/**
	 * The comment picked in the action dialog. onClick checks replyMessage before it, which is why
	 * onCommentClick clears replyMessage when setting this.
	 */
	private CommentData currentComment;
	private MessageData replyMessage;//从动态回复进入时要回复的消息
	/**
	 * True when the logged-in uid equals the target uid. It adds username and headurl to the
	 * user-info request, keeps the follow button text unchanged and makes the follow button do
	 * nothing.
	 */
	private boolean isSelf;
	private String targetUid;
	private String targetName;
	private String resourceId;
	private String ringUrl;
	/**
	 * Mirrors whether the edit box holds any text, kept by commentTextWatcher; onClick ignores the
	 * commit button while it is false.
	 */
	private boolean hasText;
	/**
	 * Text of the last comment handed to postComment. It is stored before the request is sent, and
	 * onClick refuses to send the same text again.
	 */
	private String lastComment;
	private TextView noDataHint;
	/**
	 * Stays null until getuserinfo returns a parsable answer. Until then the super-user options
	 * stay hidden and postComment sends an empty ddid.
	 */
	private UserData userData;
	/**
	 * Counts from the last user-info answer, passed on to FollowAndFansActivity as extras; both
	 * stay 0 until that answer arrives.
	 */
	private int fansNum;
	private int followNum;
	/**
	 * Set before a follow or unfollow request and cleared in each of its callbacks, so repeated
	 * taps send no second request while one is pending.
	 */
	private boolean isRequesting;

	private final static int MSG_SHOW_INPUT = 1;

	/**
	 * Holds the action dialog from the latest comment click; every option dismisses it before
	 * doing its own work.
	 */
	private AlertDialogs actionDialog;
	private TextView songNameView;
	/**
	 * The list shown by the fragment; listDataObserver matches incoming updates against its list
	 * id.
	 */
	private CommentList commentListData;

	private MyEditText commentEdit;
	private Button commitButton;

	private ImageView headView;
	private TextView idView;
	private TextView nameView;
	private Button followButton;
	private TextView fansView;
	private TextView followView;
	private ImageView sexView;

	/**
	 * The follow button's state lives only in its text. getVelocityX follows when the text equals
	 * followText and unfollows for any other text, so the followedText that updateUserView sets
	 * also leads to the unfollow branch.
	 */
	private final String followText = "关注TA";
	private final String unfollowText = "取消关注";
	private final String followedText = "已关注";

	/**
	 * Runs on the main thread. MSG_SHOW_INPUT is posted 20 ms late, both from the dialog's answer
	 * option and after user info loads, and turns the edit box into reply mode.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SHOW_INPUT) {
				// replyMessage wins over currentComment. For a feed of type "ring" the hint names
				// its artist, otherwise its name. Any hint other than DEFAULT_HINT later makes
				// onClick send a reply.
				if (replyMessage != null) {
					String feedType = replyMessage.feedtype;
					commentEdit.setHint("回复给:"+("ring".equals(feedType)?replyMessage.artist:replyMessage.name));
				}else if (currentComment != null) {
					commentEdit.setHint("回复给:" + currentComment.name);
				}
				commentEdit.requestFocus();
				commentEdit.performClick();
				// Asks for the soft keyboard only after the edit box has requested focus, since
				// showKeyboard shows nothing unless requestFocus succeeds.
				showKeyboard(commentEdit, CommentActivity.this);
			}
		}
	};

	/**
	 * Receives updates for every list in the app, so it first checks the list id. For update id 0
	 * an empty list shows the no-data hint and opens the keyboard, and a non-empty list hides the
	 * hint; other ids are ignored.
	 */
	private ListDataObserver listDataObserver = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int id) {
			if (list.getListId().equals(commentListData.getListId())) {
				Logger.log(TAG, "onDataUpdate in, id:" + commentListData.getListId());
				switch (id) {
					case 0:
						int size = list.size();
						if (size == 0) {
							noDataHint.setVisibility(View.VISIBLE);
							showKeyboard(commentEdit, CommentActivity.this);
						} else {
							noDataHint.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			}
		}
	};

	private TextWatcher commentTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Colours the commit button green for non-empty text and gray for empty text, and
			// keeps hasText in step with it.
			if (s != null && s.length() > 0 ) {
				commitButton.setTextColor(getResources().getColor(R.color.text_green));
				hasText = true;
			} else {
				commitButton.setTextColor(getResources().getColor(R.color.text_gray));
				hasText = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.log(TAG, "EditText has focus:" + hasFocus);
			// Losing focus puts DEFAULT_HINT back, which sends the next commit as a new top-level
			// comment. postComment clears focus, so each post also ends reply mode.
			if (!hasFocus) {
				commentEdit.setHint(DEFAULT_HINT);
			}
		}
	};

	/**
	 * Only onCommentClick does any work; the posted, added and deleted events are ignored here.
	 */
	private CommentObserver commentObserver = new CommentObserver() {
		@Override
		public void onCommentPosted() {

		}

		@Override
		public void onCommentClick(final CommentData comment) {
			if (isResumed) {
				// Clears the reply target taken from the intent, so a later commit answers the
				// clicked comment instead.
				replyMessage = null;
				currentComment = comment;
				final UserInfo info = DataManager.getInstance().getUserInfo();
				// A fresh view is inflated on each click, so listeners and visibility set below
				// never carry over from an earlier comment.
				View view = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comment_click_choice, null, false);

				view.findViewById(R.id.answer_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionDialog != null) {
							actionDialog.dismiss();
						}
						handler.sendEmptyMessageDelayed(MSG_SHOW_INPUT, 20);
					}
				});

				// Lyric entries (islyric 1) cannot be answered, so their answer option is hidden.
				if (comment.islyric == 1) {
					view.findViewById(R.id.answer_comment).setVisibility(View.GONE);
				}

				view.findViewById(R.id.share_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionDialog != null) {
							actionDialog.dismiss();
							RingTransfer.getInstance().shareComment(CommentActivity.this, comment, ringUrl, targetName);
						}
					}
				});

				view.findViewById(R.id.copy_comment).setVisibility(View.VISIBLE);
				view.findViewById(R.id.copy_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionDialog != null) {
							actionDialog.dismiss();
						}
						// From Honeycomb on, the content ClipboardManager is used; older systems
						// return the text ClipboardManager. The same comment text goes to either
						// one.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(comment.comment);
						} else {
							android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(comment.comment);
						}
						commentEdit.setTextInClipborad(comment.comment);
						ToastUtils.showToast("已复制到剪贴板");
					}
				});

				view.findViewById(R.id.complain).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionDialog != null) {
							actionDialog.dismiss();
						}
						// Complaining needs a login. A comment id found by isComplained is not
						// sent again, and saveComplained records it only after the request
						// succeeds, so a failed complaint can be retried.
						if (!info.isLogin()) {
							startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
						} else {
							if (isComplained(comment.cid)) {
								ToastUtils.showToast("已经举报过啦");
							} else {
								// For example cid 7 by user u1 on a lyric gives
								// "&cid=7&uid=u1&from=lyric"; without the lyric flag the last part
								// is left off.
								String  requestParam = "&cid=" + comment.cid + "&uid=" + info.getUid()
										+ (comment.islyric==1?"&from=lyric":"");
								HttpUtils.request("complain", requestParam, new HttpUtils.HttpCallback() {
									@Override
									public void onSuccess(final String response) {
										Logger.log(TAG, "complaint success, res:" + response);
										ToastUtils.showToast("举报成功");
										saveComplained(comment.cid);
									}

									@Override
									public void onFailure(final String code, String errorMsg) {
										Logger.log(TAG, "complaint errror");
										ToastUtils.showToast("举报失败");
									}
								});
							}
						}
					}
				});

				View delCommit = view.findViewById(R.id.del_comment);
				if (comment.islyric == 1) {
					TextView tv = (TextView)delCommit;
					tv.setText("删除歌词");
				}
				// The delete option is shown when the viewer wrote the comment, owns this page
				// (isSelf) or is a super user; otherwise it is hidden and has no listener.
				if (info.getUid().equals(comment.uid) || isSelf || info.isSuperUser()) {
					delCommit.setVisibility(View.VISIBLE);
					delCommit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionDialog != null) {
								actionDialog.dismiss();
							}
							if (!info.isLogin()) {
								startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
							} else {
								String superParam;
								if (info.isSuperUser()) {
									superParam = "&superuser=1";
								} else {
									superParam = "";
								}

								// For example rid r1, uid u1, cid 9 and a super user give
								// "&rid=r1&uid=u1&cid=9&superuser=1", with "&from=lyric" appended
								// for lyric entries.
								String requestParam = "&rid=" + resourceId + "&uid=" + info.getUid()
										+ "&cid=" + comment.cid + superParam
										+ (comment.islyric==1?"&from=lyric":"");

								HttpUtils.request("delcomment", requestParam, new HttpUtils.HttpCallback() {
									@Override
									public void onSuccess(final String response) {
										Logger.log(TAG, "del comment:" + response);
										ToastUtils.showToast("删除成功");
									}

									@Override
									public void onFailure(final String code, String errorMsg) {
										Logger.log(TAG, "del comment error");
										ToastUtils.showToast("删除失败");
									}
								});
							}
						}
					});
				} else {
					delCommit.setVisibility(View.GONE);
				}

				// Blacklisting and deleting all of a user's comments are offered only to a super
				// user, and only after the target user's info has loaded; otherwise both options
				// are hidden.
				if (userData != null && info.isSuperUser()) {
					view.findViewById(R.id.blacklist).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionDialog != null) {
								actionDialog.dismiss();
							}
							if (!info.isLogin()) {
								startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
							} else {
								// A confirmation dialog comes first; only its positive button
								// sends the blacklist request, naming the comment's author as
								// tuid.
								new AlertDialog.Builder(CommentActivity.this).setMessage("确定屏蔽该用户发言？").
										setNegativeButton("再想想", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String requestParam = "&rid=" + resourceId + "&uid=" + info.getUid()
												+ "&tuid=" + comment.uid
												+ (comment.islyric==1?"&from=lyric":"");

										HttpUtils.request("blacklist", requestParam, new HttpUtils.HttpCallback() {
											@Override
											public void onSuccess(final String response) {
												Logger.log(TAG, "blacklist user:" + response);
												ToastUtils.showToast("操作成功");
											}

											@Override
											public void onFailure(final String code, String errorMsg) {
												Logger.log(TAG, "blacklist user error");
												ToastUtils.showToast("操作失败");
											}
										});
									}
								}).show();
							}
						}
					});

					// Lyric entries relabel this option for lyrics; the confirmation text below
					// also switches its suffix on islyric.
					if (comment.islyric == 1) {
						TextView tv = (TextView)view.findViewById(R.id.del_all_comment);
						tv.setText("删除该用户所有歌词");
					}

					view.findViewById(R.id.del_all_comment).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (actionDialog != null) {
								actionDialog.dismiss();
							}
							if (!info.isLogin()) {
								startActivity(new Intent(RingDDApp.getContext(), UserLoginActivity.class));
							} else {
								new AlertDialog.Builder(CommentActivity.this).setMessage("确定删除该用户所有"+(comment.islyric==1?"歌词？":"评论？")).
										setNegativeButton("再想想", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String requestParam = "&rid=" + resourceId + "&uid=" + info.getUid()
												+ "&tuid=" + comment.uid
												+ (comment.islyric==1?"&from=lyric":"");

										HttpUtils.request("admindelcomment", requestParam, new HttpUtils.HttpCallback() {
											@Override
											public void onSuccess(final String response) {
												Logger.log(TAG, "del user all comment:" + response);
												ToastUtils.showToast("删除成功");
											}

											@Override
											public void onFailure(final String code, String errorMsg) {
												Logger.log(TAG, "del user all comment error");
												ToastUtils.showToast("删除失败");
											}
										});
									}
								}).show();
							}
						}
					});
				} else {
					view.findViewById(R.id.blacklist).setVisibility(View.GONE);
					view.findViewById(R.id.del_all_comment).setVisibility(View.GONE);
				}

				// Builds a new dialog on every click and keeps it in actionDialog so the option
				// handlers above can dismiss it.
				actionDialog = new AlertDialogs.AlertDialogBuilder(CommentActivity.this).setView(view).create();
				actionDialog.show();
			}
		}

		@Override
		public void onCommentAdded(CommentData comment) {

		}

		@Override
		public void onCommentDeleted(CommentData comment) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches both observers that onCreate attached, so ObserverCenter stops calling into
		// this finished activity.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Read from the "fromlyric" extra and handed to the fragment as "lyric_expandable"; false
		// when there is no intent.
		boolean fromLyricPage = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		findViewById(R.id.back).setOnClickListener(this);
		songNameView = (TextView) findViewById(R.id.tv_songname);
		commentEdit = (MyEditText)findViewById(R.id.et_write_comment);
		commentEdit.setOnFocusChangeListener(focusListener);
		commentEdit.addTextChangedListener(commentTextWatcher);
		commitButton = (Button)findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		noDataHint = (TextView)findViewById(R.id.tv_nodata_hint);

		// The header must exist before loadUserInfo runs, because its callback writes into the
		// views that releaseVelocityTracker assigns to the fields.
		View view= releaseVelocityTracker();
		{
			Intent intent = getIntent();
			if (intent != null) {
				targetUid = intent.getStringExtra("tuid");
				targetName = intent.getStringExtra("name");
				resourceId = intent.getStringExtra("rid");
				ringUrl = intent.getStringExtra("ringurl");
				String from = intent.getStringExtra("from");
				fromLyricPage = intent.getBooleanExtra("fromlyric" , false);
				// A feed message to answer is taken from the "current_comment" extra only when
				// "from" equals "feeds_replay".
				if ("feeds_replay".equals(from)) {
					replyMessage=intent.getParcelableExtra("current_comment");
				}

				String myUid = DataManager.getInstance().getUid();
				if (!StringUtils.isEmpty(myUid) && myUid.equals(targetUid)) {
					isSelf = true;
				}

				// Asynchronous; the header fills in and any reply mode starts when the response
				// arrives.
				loadUserInfo(targetUid, isSelf);
				songNameView.setText(targetName);
			}

			// The fragment receives the adapter type, the lyric flag and the header view before it
			// is committed into comment_layout.
			DDListFragment fragment=new DDListFragment();
			Bundle bundle=new Bundle();
			bundle.putString("adapter_type", "comment_list_adapter");
			bundle.putBoolean("lyric_expandable", fromLyricPage);
			fragment.setArguments(bundle);
			fragment.addHeader(view);

			// The comment list is keyed by the resource id from the intent.
			commentListData=new CommentList(resourceId);
			fragment.setPlayList(commentListData);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.comment_layout,fragment);
			ft.commit();
		}

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
	}

	/** 创建用户信息头部视图*/
	private View releaseVelocityTracker() {
		// Inflating against a throwaway ListView without attaching gives the header list-item
		// layout parameters, so it can be added as a list header.
		View view = LayoutInflater.from(this).inflate(R.layout.userinfo_header_layout, new ListView(this), false);

		view.findViewById(R.id.tv_fans_hint).setOnClickListener(this);
		view.findViewById(R.id.tv_follow_hint).setOnClickListener(this);
		view.findViewById(R.id.userinfo_layout).setOnClickListener(this);

		fansView = (TextView) view.findViewById(R.id.user_fans);
		fansView.setOnClickListener(this);
		followView = (TextView) view.findViewById(R.id.user_follow);
		followView.setOnClickListener(this);
		nameView = (TextView) view.findViewById(R.id.user_name);
		idView = (TextView) view.findViewById(R.id.user_id);
		headView = (ImageView) view.findViewById(R.id.user_head);
		headView.setOnClickListener(this);
		followButton = (Button) view.findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		sexView = (ImageView) view.findViewById(R.id.iv_sex);

		return view;
	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		hideKeyboard(commentEdit, CommentActivity.this);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity hides the soft keyboard of whichever view holds
		// focus, when that view has a window token.
		if(event.getAction()==MotionEvent.ACTION_DOWN
				&&getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/** 显示键盘*/
	public void showKeyboard(View view , Context context){
		if(view.requestFocus()){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 隐藏键盘*/
	public static void hideKeyboard(EditText view , Context context){
		// Uses the edit box's window token; a flag of 0 hides the keyboard however it was shown.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}


	private boolean isComplained(String cid) {
		// Complained ids are kept in one preference string, separated by "|". Wrapping both sides
		// in pipes matches whole ids only: stored "12|345" becomes "|12|345|", which contains
		// "|345|" but not "|34|".
		String str = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		return ("|" + str + "|").contains("|" + cid + "|");
	}

	private void saveComplained(String cid) {
		// The first id is stored alone and later ids are appended after a pipe, e.g. "" then "12"
		// then "12|345".
		String str = PrefsUtils.getString(RingDDApp.getContext(), "complain_comment_list", "");
		if (!str.equals("")) {
			str += "|" + cid;
		} else {
			str = cid;
		}
		PrefsUtils.putString(RingDDApp.getContext(), "complain_comment_list", str);
	}

	/**
	 * For a new comment tcomment, tcid and tUid are empty and ruid is the target uid; for a reply
	 * they carry the answered comment's text, id and author.
	 */
	private void postComment(final String comment, final String tcomment, final String tcid, final String tUid, final String ruid) {
		final UserInfo info = DataManager.getInstance().getUserInfo();
		if (!info.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
		} else {
			// Logged-out users go to the login screen and nothing is sent or cleared. Otherwise
			// the text is stored as lastComment before the request.
			lastComment = comment;
			JSONObject data = new JSONObject();
			try {
				data.put("rid", resourceId);
				data.put("ruid", ruid);
				data.put("uid", info.getUid());
				data.put("tuid", tUid);
				// The ring's uploader's ddid, once loadUserInfo has it ("" for a ring without one).
				data.put("ddid", userData != null ? userData.ddid : "");
				data.put("tcid", tcid);
				data.put("comment", comment);
				data.put("tcomment", tcomment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.log(TAG, "post comment json:" + data.toString());
			// Hiding the keyboard, clearing focus (which restores DEFAULT_HINT) and emptying the
			// box (which clears hasText) all happen before the server answers.
			hideKeyboard(commentEdit, CommentActivity.this);
			commentEdit.clearFocus();
			commentEdit.setText("");
			// rid and uid go in the query string as well as in the JSON body.
			HttpUtils.post("comment", "&rid=" + resourceId + "&uid=" + info.getUid(), data, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					Logger.log(TAG, "commitcomment success, res:" + response);
					Result result = parseResult(response);
					// Only a result field equal to "success" counts; then every comment observer
					// gets onCommentPosted, otherwise the server's msg is shown.
					if (result.isSuccess()) {
						ToastUtils.showToast("发表成功");
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentObserver>() {
							@Override
							public void call() {
								observer.onCommentPosted();
							}
						});
					} else {
						ToastUtils.showToast("" + result.message);
					}
				}

				@Override
				public void onFailure(String code, String errorMsg) {
					Logger.log(TAG, "commitcomment error");
					ToastUtils.showToast("发表失败");
				}
			});
		}
	}

	/**
	 * Reads the first JSON value of the response. A non-object value (ClassCastException), bad
	 * JSON or empty input ends in a failed Result with a fixed message. Missing fields become ""
	 * through optString, so isSuccess is false.
	 */
	private Result parseResult(String response) {
		JSONTokener jsonTokener = new JSONTokener(response);
		try {
			JSONObject json = (JSONObject) jsonTokener.nextValue();
			if (json != null) {
				Result result = new Result();
				result.message = json.optString("msg");
				result.success = json.optString("result");
				return result;
			}
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}

		Result res = new Result("failed", "发表失败!");
		return res;
	}

	/**
	 * Holds the parsed result and msg fields; isSuccess needs the exact string "success".
	 */
	private class Result {
		String success = "";
		String message = "";
		public Result() {
		}

		public Result(String success, String message) {
			this.message = message;
			this.success = success;
		}

		public boolean isSuccess() {
			return "success".equals(success);
		}
	}

	private void loadUserInfo(String uid, boolean isSelf) {
		UserInfo info = DataManager.getInstance().getUserInfo();
		// For the viewer's own page the URL-encoded user name and head picture are added, e.g.
		// "&uid=u1&tuid=u1&username=...&headurl=...".
		String usersParam = "&uid=" + info.getUid()
				+ "&tuid=" + uid;
		if (isSelf) {
			usersParam += "&username=" + HttpUtils.urlEncode(info.getUserName())
					+ "&headurl=" + HttpUtils.urlEncode(info.getHeadPic());
		}
		HttpUtils.request("getuserinfo", usersParam, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.log(TAG, "userinfo:" + response);
				// A parsable answer is stored in userData and drawn into the header; an unparsable
				// one only logs.
				UserData userInfo = UserDataParser.parseUserData(response);
				if (userInfo != null) {
					CommentActivity.this.userData = userInfo;
					updateUserView(userInfo);
				} else {
					Logger.log(TAG, "user 解析失败");
				}
				//在加载完成用户信息后执行回复评论的跳转操作
				if(replyMessage!=null){
					handler.sendEmptyMessageDelayed(MSG_SHOW_INPUT,20);
				}
			}

			@Override
			public void onFailure(String code, String errorMsg) {
				Logger.log(TAG, "user 信息获取失败");
			}
		});
	}

	/**
	 * Copies the counts for the fans and follow screens and fills the header from the parsed user.
	 */
	private void updateUserView(UserData user) {
		fansNum = user.followerNum;
		followNum = user.followingNum;

		Logger.log(TAG, "fansNum:" + fansNum + ", followNum:" + followNum);

		nameView.setText(user.userName);
		// A negative count leaves that view's existing text unchanged.
		if (user.followerNum >= 0) {
			fansView.setText(user.followerNum + "");
		}
		if (user.followingNum >= 0) {
			followView.setText(user.followingNum + "");
		}
		if (!StringUtils.isEmpty(user.headUrl)) {
			ImageLoader.getInstance().displayImage(user.headUrl, headView, ImageOptions.getInstance().userHeadOptions());
		}

		// Without a ddid the id view turns INVISIBLE, which keeps its space in the layout.
		if (!StringUtils.isEmpty(user.ddid)) {
			idView.setText("多多ID: " + user.ddid);
		} else {
			idView.setVisibility(View.INVISIBLE);
		}

		// The three known sex values pick an icon; any other non-empty value hides the icon, and
		// an empty value leaves the layout's default.
		if (!StringUtils.isEmpty(user.sex)) {
			switch (user.sex) {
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

		// Other users' buttons show followedText or followText from the server's followed flag;
		// the viewer's own button keeps its layout text.
		if (!isSelf) {
			if (user.followed) {
				followButton.setText(followedText);
			} else {
				followButton.setText(followText);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back: {
				hideKeyboard(commentEdit, CommentActivity.this);
				finish();
				break;
			}
			case R.id.btn_commit:
				// Nothing happens while the box is empty. Text equal to lastComment is only
				// logged, so the same comment cannot be sent twice in a row.
				if (hasText) {
					String msg = commentEdit.getText().toString();
					if (StringUtils.isEmpty(msg)) {
						ToastUtils.showToast("请留下您的评论再发表吧！");
					} else if (msg.equals(lastComment)) {
						Logger.log(TAG, "相同的评论不能多次提交");
					} else {
						// The hint picks the mode. After choosing answer in the dialog, the hint
						// names the author, so the comment goes as a reply; replyMessage is tried
						// before currentComment. With neither set, nothing is sent.
						if (commentEdit.getHint().equals(DEFAULT_HINT)) {
							Logger.log(TAG, "发表新评论, msg:" + msg);
							postComment(msg, "", "", "", targetUid);
						} else if (replyMessage != null) {
							Logger.log(TAG, "回复评论, 来自我的关注， 回复：" + replyMessage.name + ", msg:"+msg);
							postComment(msg, replyMessage.comment, replyMessage.cid, replyMessage.uid, replyMessage.ruid);
						}else if (currentComment != null) {
							Logger.log(TAG, "回复评论, 回复：" + currentComment.name + ", msg:"+msg);
							postComment(msg, currentComment.comment, currentComment.cid, currentComment.uid, targetUid);
						}

					}
				}
				break;

			case R.id.btn_follow:
				if (!isSelf) {
					// Follow toggling is skipped on the viewer's own page.
					getVelocityX();
				}
				break;
			case R.id.tv_fans_hint:
			// The fans label and count, and the follow label and count, open the same screen, told
			// apart only by the "type" extra.
			case R.id.user_fans: {
				Intent intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
				intent.putExtra("type", "fans");
				intent.putExtra("tuid", targetUid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
			}
			break;
			case R.id.tv_follow_hint:
			case R.id.user_follow: {
				Intent intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
				intent.putExtra("type", "follow");
				intent.putExtra("tuid", targetUid);
				intent.putExtra("fansNum", fansNum);
				intent.putExtra("followNum", followNum);
				startActivity(intent);
			}
			break;
			case R.id.user_head:
			// The avatar and the whole profile block open the target user's main page.
			case R.id.userinfo_layout: {
				Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
				intent.putExtra("tuid", targetUid);
				startActivity(intent);
			}
			break;
		}
	}

	/** 关注或取消关注当前用户*/
	private void getVelocityX() {
		// Logged-out users are sent to login. The request carries the encoded name and head
		// picture of the viewer, and isRequesting drops taps while an earlier request is pending.
		UserInfo info = DataManager.getInstance().getUserInfo();
		if (info.isLogin()) {
			String text = followButton.getText().toString();
			UserInfo userinfo = DataManager.getInstance().getUserInfo();
			String params = "&uid=" + info.getUid() + "&tuid=" + targetUid
					+ "&username=" + DateUtils2.encode(userinfo.getUserName())
					+ "&headurl=" + DateUtils2.encode(userinfo.getHeadPic());
			if (isRequesting) {
				Logger.log(TAG, "isRequesting, return");
			} else {
				isRequesting = true;
				if (followText.equals(text)) {
					HttpUtils.request("follow", params, new HttpUtils.HttpCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								Gson gson = new Gson();
								// The answer is parsed with Gson; a result of "success" flips the
								// button to unfollowText and records the follow in DataManager,
								// otherwise the server's msg is shown. isRequesting is cleared
								// even after a parse error, because that reset follows the catch.
								HttpJsonRes res = gson.fromJson(response, HttpJsonRes.class);
								if (res != null && "success".equals(res.getResult())) {
									followButton.setText(unfollowText);
									ToastUtils.showToast("关注成功");
									DataManager.getInstance().addFollowing(targetUid);
								} else {
									ToastUtils.showToast(res != null ? res.getMsg() : "关注失败");
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							isRequesting = false;
						}

						@Override
						public void onFailure(String code, String errorMsg) {
							ToastUtils.showToast("关注失败");
							isRequesting = false;
						}
					});
				} else {
					HttpUtils.request("unfollow", params, new HttpUtils.HttpCallback() {
						@Override
						public void onSuccess(String response) {
							// Any answer that reaches onSuccess resets the button to followText
							// and removes the follow from DataManager.
							followButton.setText(followText);
							ToastUtils.showToast("取消关注成功");
							isRequesting = false;
							DataManager.getInstance().removeFollowing(targetUid);
						}

						@Override
						public void onFailure(String code, String errorMsg) {
							ToastUtils.showToast("取消失败");
							isRequesting = false;
						}
					});
				}
			}
		} else {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

}
