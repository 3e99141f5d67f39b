/*
 * Private-message screen with one other user, named by the "tuid" and "username" intent extras. A
 * DDListFragment shows the conversation from a ChatMessageList for that user. This activity sends
 * new messages, loads more through a footer button and offers a block-user menu. Sending and
 * loading both pass the list's current tb value to the server and share the isSending flag, so
 * only one of these requests runs at a time. A send's response is parsed into a ChatResponse, and
 * any replies in it are merged into the message list together with the sent message.
 */
package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.data.chat.ChatMessageList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.MyEditText;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 私信界面
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "ChatActivity";
	private MyEditText inputEdit;
	private Button sendButton;
	private boolean hasText;
	private AlertDialogs blockDialog;
	private String targetUsername, targetUid;
	private ChatMessageList messageList;
	/**
	 * Set before a send or a load-more request and cleared in both success and failure callbacks;
	 * while true, further sends and loads are ignored.
	 */
	private boolean isSending;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		inputEdit = (MyEditText) findViewById(R.id.et_write_letters);
		inputEdit.addTextChangedListener(textWatcher);

		findViewById(R.id.block_user).setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_commit);

		Intent intent = getIntent();
		if (intent != null) {
			targetUid = intent.getStringExtra("tuid");
			targetUsername = intent.getStringExtra("username");
		}
		Logger.d(TAG, "username:" + targetUsername + ", uid:" + targetUid);
		((TextView) findViewById(R.id.title)).setText(targetUsername);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(this);


		// 加载私信消息列表
		Fragment frag = new DDListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adapter_type", "chat_adapter");
		bundle.putBoolean("bottom_show_mode", true);
		frag.setArguments(bundle);
		// Kept as a field so that send and load-more append to the same list the fragment
		// displays.
		messageList = new ChatMessageList();
		messageList.setTargetUid(targetUid);
		((DDListFragment) frag).setPlayList(messageList);

		View footer = LayoutInflater.from(this).inflate(R.layout.chat_footer_view, null, false);
		// The footer button is routed to onClick, which calls loadMoreMessages.
		footer.findViewById(R.id.btn_load_more_chat).setOnClickListener(this);
		((DDListFragment) frag).addFooter(footer);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.list_frag_layout, frag);
		transaction.commit();
	}

	/**
	 * Reads "msg", "result" and "tb" from the root object, plus a "reply" object if present.
	 * Malformed text, or a root that is not an object, throws; the exception is caught and a
	 * failed response is returned.
	 */
	private ChatResponse parseResponse(String res) {
		JSONTokener jsonParser = new JSONTokener(res);
		JSONObject joRoot;
		try {
			// 此时还未读取任何json文本，直接读取就是根节点
			joRoot = (JSONObject) jsonParser.nextValue();

			if (joRoot != null) {
				ChatResponse response = new ChatResponse();
				// Starts as an empty list, so a response without "reply" still has a non-null
				// replies list.
				response.replies = new ArrayList<ChatData>();
				response.msg = joRoot.optString("msg");
				response.result = joRoot.optString("result");
				response.date = joRoot.optString("tb");

				JSONObject data = joRoot.optJSONObject("reply");
				if (data != null) {
					response.replies = UserDataParser.parseChatList(data.toString());
				}

				return response;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback whose result "failed" makes isSuccess false, so the caller shows the
		// send-failed toast with this message.
		return new ChatResponse("failed", "发表失败!", "");
	}

	@Override
	public void onClick(View view) {
		final UserInfo user = DataManager.getUserCenter().getUserInfo();
		switch (view.getId()) {
			case R.id.btn_commit:
				final String content = inputEdit.getText().toString();
				// Empty input shows a toast and sends nothing.
				if (StringUtils.isEmpty(content)) {
					ToastUtils.showToast("发送内容为空");
					return;
				}
				// Taps while a request is pending are dropped, which prevents double sends.
				if (!isSending) {
					isSending = true;
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("uid", user.getUid());
						jsonData.put("tuid", targetUid);
						jsonData.put("msg", content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Logger.d(TAG, "postdata:" + jsonData.toString());
					String tb = messageList.getTb();
					Logger.d(TAG, "set message, tb:" + tb);
					// The uid and target uid go both in the query string and in the JSON body,
					// along with the list's tb encoded by DateUtils2.
					HttpUtils.post("setmessage", "&uid=" + user.getUid() + "&tuid=" + targetUid + "&tb=" + DateUtils2.encode(tb), jsonData, new HttpUtils.HttpCallback() {
						@Override
						public void onSuccess(String res) {
							isSending = false;
							Logger.d(TAG, "setmessage success, res:" + res);
							ChatResponse response = parseResponse(res);
							if (response.isSuccess()) {
								// Success clears the input and builds a local ChatData for the
								// sent message instead of waiting for a reload.
								inputEdit.setText("");
								ChatData data = new ChatData();
								data.username = user.getUserName();
								data.uid = user.getUid();
								data.headurl = user.getHeadPic();
								data.msg = content;
								// Uses the server's tb as the message date, or the local time when
								// the server returned none.
								data.date = StringUtils.isEmpty(response.date) ? CarrierUtils.getDateTime() : response.date;
								data.tuid = targetUid;
								// The sent message is appended after any server replies and all
								// are added in one call; for example, two replies give three
								// entries with the sent one last.
								if (response.replies != null && response.replies.size() > 0) {
									response.replies.add(data);
									messageList.addMessages(response.replies);
								} else {
									messageList.addMessage(data);
								}
							} else {
								ToastUtils.showToast("发送失败 " + response.msg);
							}
						}

						@Override
						public void onFailure(String errCode, String errMsg) {
							isSending = false;
							Logger.d(TAG, "setmessage fail, res:" + errMsg);
							ToastUtils.showToast("发送失败！");
						}
					});
				}
				break;
			case R.id.block_user:
				// The menu view is inflated on each tap, with the delete-session entry hidden.
				View menuView = LayoutInflater.from(this).inflate(R.layout.private_message_menu, null, false);
				menuView.findViewById(R.id.block_list).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu is closed first, and the block request then runs without
						// further user action.
						if (blockDialog != null) {
							blockDialog.dismiss();
						}
						// 加入私信黑名单
						HttpUtils.get("blockuser", "&uid=" + user.getUid() + "&tuid=" + targetUid, new HttpUtils.HttpCallback() {
							@Override
							public void onSuccess(String res) {
								Logger.d(TAG, "block success");
								ToastUtils.showToast("已加入黑名单，不会收到该用户新的私信");
							}

							@Override
							public void onFailure(String errCode, String errMsg) {
								Logger.e(TAG, "block fail, msg:" + errMsg);
							}
						});
					}
				});

				menuView.findViewById(R.id.del_session).setVisibility(View.GONE);
				menuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (blockDialog != null) {
							blockDialog.dismiss();
						}
					}
				});

				final AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(this).setContentView(menuView);
				// Stored in a field so that the menu's block and cancel handlers can dismiss it.
				blockDialog = builder.create();
				blockDialog.show();
				break;
			case R.id.btn_load_more_chat:
				loadMoreMessages();
				break;
			default:
				break;

		}
	}

	private void loadMoreMessages() {
		if (!isSending) {
			isSending = true;
			UserInfo user = DataManager.getUserCenter().getUserInfo();
			String tb = messageList.getTb();
			Logger.d(TAG, "get more chat message, tb:" + tb);
			HttpUtils.get("getmessage", "&uid=" + user.getUid() + "&tuid=" + targetUid + "&tb=" + DateUtils2.encode(tb), new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String res) {
					Logger.d(TAG, "get more chat message, success");
					isSending = false;
					// An empty response and a parse that yields no entries both end with the same
					// "no new messages" toast.
					if (!StringUtils.isEmpty(res)) {
						ArrayList<ChatData> data = UserDataParser.parseChatList(res);
						if (data != null && data.size() > 0) {
							messageList.addMessages(data);
						} else {
							ToastUtils.showToast("没有新的消息");
						}
					} else {
						Logger.d(TAG, "get message list return null");
						ToastUtils.showToast("没有新的消息");
					}
				}

				@Override
				public void onFailure(String errCode, String errMsg) {
					isSending = false;
					Logger.d(TAG, "get message list fail, code:" + errCode + ", msg:" + errMsg);
					ToastUtils.showToast("没有新的消息");
				}
			});
		}
	}

	/**
	 * Parsed send result. The default constructor uses empty strings and leaves replies null until
	 * parseResponse fills it.
	 */
	private class ChatResponse {
		String result;
		String msg;
		String date;
		ArrayList<ChatData> replies;

		public ChatResponse() {
			result = "";
			msg = "";
			date = "";
		}

		public ChatResponse(String res, String message, String tb) {
			msg = message;
			result = res;
			date = tb;
		}

		public boolean isSuccess() {
			// Only the exact result "success" counts; any other value, including an empty one, is
			// a failure.
			return "success".equals(result);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// The send button turns green when the input has text and gray when it is empty, and
			// hasText records which state applies.
			if (charSequence != null && charSequence.length() > 0) {
				sendButton.setTextColor(getResources().getColor(R.color.text_green));
				hasText = true;
			} else {
				sendButton.setTextColor(getResources().getColor(R.color.text_gray));
				hasText = false;
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};
}
