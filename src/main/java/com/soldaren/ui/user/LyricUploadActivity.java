/*
 * Collects a lyric, song name and artist, and posts them as a new lyric for the shared
 * CommentData's rid. Back and cancel close at once when all fields are empty, and otherwise ask
 * first. Submit needs all three fields and a logged-in user. The payload is built as JSON, and a
 * repeat of the previous payload is refused by comparing MD5 digests. While the post runs a
 * progress dialog is shown. A response that parses with result "success" notifies comment
 * observers through onCommentPosted and closes the screen.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.callback.CommentObserver;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LyricUploadActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG="LyricUploadActivity";
	private EditText lyricEditText;
	private EditText songNameEditText;
	private EditText artistEditText;
	private CommentData commentData;
	/**
	 * MD5 of the last JSON payload that got past the duplicate check; empty until the first
	 * submit.
	 */
	private String lastHash;
	/**
	 * Non-null only while a progress dialog is open, which keeps showProgressDialog from stacking
	 * dialogs.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_lyric);
		lyricEditText = (EditText)findViewById(R.id.et_lyric);
		songNameEditText = (EditText) findViewById(R.id.et_song_name);
		artistEditText = (EditText) findViewById(R.id.et_artist);
		commentData = (CommentData) RingDDApp.getSharedData().getExtra("upload_lyric_commentdata");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The fields are read on every click, including back, because the discard check below
		// needs them.
		String content = lyricEditText.getText().toString();
		String songName = songNameEditText.getText().toString();
		String  artist = artistEditText.getText().toString();
		switch(v.getId()) {
			case R.id.back:
			case R.id.negativeButton:
				// Only when all three fields are empty does the screen close without asking.
				if (StringUtils.isEmpty(content) && StringUtils.isEmpty(songName) && StringUtils.isEmpty(artist)) {
					finish();
				}
				else {
					new AlertDialogs.AlertDialogBuilder(this).setTitle(R.string.hint).setMessage("确定放弃提交歌词吗？")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				break;
			case R.id.positiveButton:
				// If any single field is empty, a toast is shown and nothing is sent.
				if(StringUtils.isEmpty(content) || StringUtils.isEmpty(songName) || StringUtils.isEmpty(artist)) {
					ToastUtils.show("歌词、歌名、歌手都要输入哦！");
				}
				else {
					submitLyric(content, songName, artist);
				}
				break;
		}
	}
	
	private void submitLyric(String content, String songName, String artist) {
        final UserInfo info = DataManager.getUserInfoManager().getUserInfo();
		// Not logged in: login opens, and this screen and its text stay in place for a later
		// submit.
		if (!info.isLogin()) {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
		else {
			JSONObject object = new JSONObject();
			try {
				object.put("rid", commentData.rid);
				object.put("ruid", "");
				object.put("uid", info.getUid());
				object.put("tuid", "");
				object.put("ddid", info.getDDid());
				object.put("tcid", "");
				object.put("comment", content);
				object.put("tcomment", "");
				object.put("ring_name",songName);
				object.put("artist",artist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.log(TAG, "post comment json:" + object.toString());
			// 与上次提交内容的摘要相同时不再重复提交
			if (StringUtils.isEmpty(lastHash)) {
				// The digest is stored before the request goes out, so an identical resubmit is
				// refused whatever the earlier post returned.
				lastHash = DeviceUtils.md5(object.toString());
			}
			else {
				String curHash = DeviceUtils.md5(object.toString());
				// The comparison ignores case, and a null digest never matches, so the post goes
				// ahead.
				if (curHash != null && curHash.equalsIgnoreCase(lastHash)) {
					ToastUtils.show("不能连续提交同样的歌词！");
					return;
				}
				else {
					lastHash = curHash;
				}
			}
			// Both the success and failure callbacks dismiss this dialog.
			showWaitingDialog();
			// rid and uid are sent in the query as well as in the JSON body.
			HttpUtils.postJson("ringlyric", "&rid=" + commentData.rid + "&uid=" + info.getUid(), object, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					dismissProgressDialog();
					Logger.log(TAG, "commitcomment success, res:" + response);
					// parseResult never returns null: bad or non-object responses come back as a
					// failed result.
					UploadResult result = parseResult(response);
					if (result.isSuccess()) {
						ToastUtils.show("歌词提交成功");
						// Observers get onCommentPosted; the observer in LyricActivity leaves that
						// callback empty.
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_COMMENT, new ObserverCenter.ObserverCallback<CommentObserver>() {
							@Override
							public void call() {
								observer.onCommentPosted();
							}
						});
						finish();
					}
					else {
						ToastUtils.show("" + result.message);
					}
				}
				
				@Override
				public void onFailure(String code, String msg) {
					dismissProgressDialog();
					Logger.log(TAG, "commitcomment error");
					ToastUtils.show("歌词提交失败");
				}
			});
		}
	}
	
	/**
	 * Example: {"result":"success","msg":"ok"} gives a success; "[1]" parses to an array and falls
	 * to the failed default.
	 */
	private UploadResult parseResult(String response) {
		JSONTokener parser = new JSONTokener(response);
		try {
			Object value = parser.nextValue();
			JSONObject result = value instanceof JSONObject ? (JSONObject) value : null;
			if (result != null) {
				UploadResult res = new UploadResult();
				res.message = result.optString("msg");
				res.status = result.optString("result");
				return res;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UploadResult("failed", "发表失败!");
	}
	
	/**
	 * Only the exact status "success" counts; missing keys come back from optString as "", which
	 * fails.
	 */
	private class UploadResult {
		String status = "";
		String message = "";
		
		public UploadResult() {
		}
		
		public UploadResult(String status, String message) {
			this.message = message;
			this.status = status;
		}
		
		public boolean isSuccess() {
			return "success".equals(status);
		}
	}
	
	void showWaitingDialog() {
		showProgressDialog("请稍候...");
	}
	
	/**
	 * While a dialog is open, later calls, including ones with a new message, are ignored.
	 */
	void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
	
	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next showProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}
	
}
