/*
 * Shows the lyric entries posted for one item and lets the user act on a single entry. onCreate
 * reads a CommentData from shared data under "upload_lyric_commentdata" and puts a DDListFragment,
 * fed a CommentList for that rid, into the layout. It also registers an observer on the comment
 * channel. A click on an entry reaches onCommentClick, which builds a choice dialog whose copy,
 * delete, blacklist and delete-all options depend on whether the viewer wrote the entry or is a
 * super user. Each server action reports its result only by toast. The upload button opens
 * LyricUploadActivity, which reads the same shared-data extra.
 */
package com.soldaren.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.data.list.CommentList;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.ToastUtils;

/**
 * 歌词页面。显示所有歌词，点击“上传歌词”按钮上传歌词。
 */
public class LyricActivity extends SlidingActivity implements View.OnClickListener{
	private static final String TAG="LyricActivity";
	/**
	 * The item whose rid scopes the list and is sent as "&rid=" in every delete and blacklist
	 * request.
	 */
	private CommentData commentData;
	/**
	 * Set true in onResume and false in onPause, so entry clicks that arrive while the screen is
	 * paused open no dialog.
	 */
	private boolean isResumed;
	/**
	 * Holds the latest choice dialog so each option can close it before it acts.
	 */
	private AlertDialogs dialog;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lyric);
		// commentData.rid is read a few lines below, so the caller must store this extra before
		// starting the activity.
		commentData = (CommentData)RingDDApp.getSharedData().getExtra("upload_lyric_commentdata");
		DDListFragment fragment = new DDListFragment();
		Bundle param = new Bundle();
		param.putString("adapter_type", "comment_list_adapter");
		fragment.setArguments(param);
		// The list is built from the same rid that the requests below use.
		fragment.setPlayList(new CommentList(commentData.rid, true));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.lyric_layout, fragment);
		transaction.commit();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload_lyric).setOnClickListener(this);
		// Balanced by removeObserver in onDestroy; in between, entry clicks on the comment channel
		// call back into this activity.
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
	}
	
	/**
	 * Of its callbacks, only onCommentClick does any work; the posted, added and deleted callbacks
	 * are empty.
	 */
	private CommentObserver commentObserver = new CommentObserver() {
		@Override
		public void onCommentPosted() {
			
		}
		@Override
		public void onCommentClick(final CommentData data) {
			// Outside the resumed window the click is dropped without any feedback.
			if(isResumed) {
                // Read once per click, and captured by every option handler for both visibility
                // checks and request parameters.
                final UserInfo info = DataManager.getUserInfoManager().getUserInfo();
				View contentView = LayoutInflater.from(LyricActivity.this).inflate(R.layout.comment_click_choice, null, false);
				
				// Of the reply, share and copy options, only copy stays visible.
				contentView.findViewById(R.id.answer_comment).setVisibility(View.GONE);//回复评论
				contentView.findViewById(R.id.share_comment).setVisibility(View.GONE);//分享功能
				contentView.findViewById(R.id.copy_comment).setVisibility(View.VISIBLE);//复制
								
				contentView.findViewById(R.id.copy_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog!=null){
							dialog.dismiss();
						}
						// HONEYCOMB is API 11; from there on the service is an
						// android.content.ClipboardManager, and before it the older android.text
						// class, which both take setText.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
							android.content.ClipboardManager copy = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							copy.setText(data.comment);
						}
						else{
							android.text.ClipboardManager copy = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							copy.setText(data.comment);
						}
						ToastUtils.show("已复制到剪贴板");
					}
				});
				
				contentView.findViewById(R.id.complain).setVisibility(View.GONE);
				final View deleteComment = contentView.findViewById(R.id.del_comment);
				// With islyric 1 the delete option is relabelled for lyrics; any other value keeps
				// the layout's text.
				if(data.islyric==1)
				{
					((TextView)deleteComment).setText("删除歌词");
				}
				// Delete is shown to the entry's author or to a super user. Example: viewer uid
				// "5", entry uid "7", not a super user gives a hidden button.
				if (!info.getUid().equals(data.uid) && !info.isSuperUser()) {
					deleteComment.setVisibility(View.GONE);
				}
				else {
					deleteComment.setVisibility(View.VISIBLE);
					deleteComment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Even when the option is visible, a viewer who is not logged in is
							// sent to login and no request is made.
							if (!info.isLogin()){
								startActivity(new Intent(RingDDApp.getInstance(), UserLoginActivity.class));
							}
							else {
								// Example: super user, rid R, uid U, cid C, lyric entry gives
								// "&rid=R&uid=U&cid=C&superuser=1&from=lyric".
								String params = "";
								if (info.isSuperUser()) {
									params = "&superuser=1";
								}
								// Both callbacks only log and toast, and nothing here removes the
								// entry from the list.
								HttpUtils.request("delcomment", "&rid=" + commentData.rid + "&uid=" + info.getUid() + "&cid=" + data.cid + params+(data.islyric==1?"&from=lyric":""), new HttpUtils.HttpCallback() {
									@Override
									public void onSuccess(String response) {
										Logger.log(TAG, "del comment:" + response);
										ToastUtils.show("删除成功");
									}
									
									@Override
									public void onFailure(String code, String msg) {
										Logger.log(TAG, "del comment error");
										ToastUtils.show("删除失败");
									}
								});
							}
						}
					});
				}
				
				View blacklist = contentView.findViewById(R.id.blacklist);
				// Only super users see the blacklist option; its listener is attached either way,
				// but a GONE view takes no clicks.
				if(!info.isSuperUser()){
					blacklist.setVisibility(View.GONE);//非管理员不显示拉黑按钮
				}
				contentView.findViewById(R.id.blacklist).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog!=null){
							dialog.dismiss();
						}
						if(!info.isLogin()){
							startActivity(new Intent(RingDDApp.getInstance(), UserLoginActivity.class));
						}
						else{
							// A confirmation dialog comes before the request; its negative button
							// only closes it.
							new AlertDialog.Builder(LyricActivity.this).setMessage("确定屏蔽该用户发言？").setNegativeButton("再想想", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// tuid is the entry's author, the user to be blocked, and uid
									// is the acting viewer.
									HttpUtils.request("blacklist", "&rid=" + commentData.rid + "&uid=" + info.getUid() + "&tuid=" + data.uid+(data.islyric==1?"&from=lyric":""), new HttpUtils.HttpCallback() {
										@Override
										public void onSuccess(String response) {
											Logger.log(TAG, "blacklist user:" + response);
											ToastUtils.show("操作成功");
										}
										@Override
										public void onFailure(String code, String msg) {
											Logger.log(TAG, "blacklist user error");
											ToastUtils.show("操作失败");
										}
									});
								}
							}).show();
						}
					}
				});
				
				// For lyrics the delete-all label is changed; the confirmation text below switches
				// between lyrics and comments the same way.
				if(data.islyric==1)
				{
					((TextView)contentView.findViewById(R.id.del_all_comment)).setText("删除该用户所有歌词");
				}
				final View delAllComment = contentView.findViewById(R.id.del_all_comment);
				// Delete-all is limited to super users in the same way as blacklist.
				if(!info.isSuperUser()) {
					delAllComment.setVisibility(View.GONE);
				}
				contentView.findViewById(R.id.del_all_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (!info.isLogin()) {
							startActivity(new Intent(RingDDApp.getInstance(), UserLoginActivity.class));
						} else {
							new AlertDialog.Builder(LyricActivity.this).setMessage("确定删除该用户所有" + (data.islyric == 1 ? "歌词？" : "评论？"))
									.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes every entry by tuid, using the same rid and optional
									// "&from=lyric" as the single delete.
									HttpUtils.request("admindelcomment", "&rid=" + commentData.rid + "&uid=" + info.getUid() + "&tuid=" + data.uid + (data.islyric == 1 ? "&from=lyric" : ""), new HttpUtils.HttpCallback() {
										@Override
										public void onSuccess(String response) {
											Logger.log(TAG, "del user all comment:" + response);
											ToastUtils.show("删除成功");
										}
										
										@Override
										public void onFailure(String code, String msg) {
											Logger.log(TAG, "del user all comment error");
											ToastUtils.show("删除失败");
										}
									});
								}
							}).show();
						}
					}
				});
				
				// The dialog is built only after every option is set up, and is stored in the
				// field so the handlers above can dismiss it.
				LyricActivity.this.dialog = new AlertDialogs.AlertDialogBuilder(LyricActivity.this).setContentView(contentView).create();
				LyricActivity.this.dialog.show();
			}
		}
				
		@Override
		public void onCommentAdded(CommentData data){
			
		}
		@Override
		public void onCommentDeleted(CommentData data){
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the observer center would keep calling a destroyed activity.
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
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
	public void finish() {
		super.finish();
		// Runs on every close path (back button, right swipe and system finish) to play the
		// slide-out animation.
		overridePendingTransition(0, R.anim.push_right_out);
	}
	
	@Override
	public void onSwipeLeft() {
	}
	
	@Override
	public void onSwipeRight() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.upload_lyric:
				// The upload screen reads the same "upload_lyric_commentdata" extra, so it targets
				// this rid.
				startActivity(new Intent(RingDDApp.getInstance(), LyricUploadActivity.class));
				break;
		}
	}
}
