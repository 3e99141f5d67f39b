/*
 * Collects a room title, refuses creation when the user already owns a sheet with a room id, and
 * creates the room through ChatRoomCreator. Creator callbacks go through a weak-referenced handler
 * to enterRoom, which opens RingChatActivity and dismisses the dialog, or to showCreateError. The
 * handler is created in onCreateView and nulled in onDestroyView, so results that arrive after the
 * view is gone are discarded.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialogFragment;
import com.soldaren.util.text.SimpleTextWatcher;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.core.data.DataManager;
import com.umeng.umzid.pro.ChatRoomCreator;

import java.lang.ref.WeakReference;
import java.util.List;

public class CreateChatRoomDialog extends BaseDialogFragment {
	public static final String TAG = "create_chat_room";

	private EditText titleEdit;
	private ImageView clearButton;
	private TextView textCountView;
	private View loadingLayout;
	private CreateRoomHandler handler;

	/**
	 * Static, holding only a WeakReference to the dialog, so pending creator results do not keep
	 * it alive.
	 */
	private static class CreateRoomHandler extends Handler {
		public static final int MSG_CREATE_SUCCESS = 1;
		public static final int MSG_CREATE_ERROR = 2;

		private WeakReference<CreateChatRoomDialog> dialogRef;

		private CreateRoomHandler(CreateChatRoomDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			CreateChatRoomDialog dialog = dialogRef.get();
			if (dialog != null) {
				switch (msg.what) {
					case MSG_CREATE_SUCCESS:
						dialog.enterRoom((RingSheetInfo) msg.obj);
						break;
					case MSG_CREATE_ERROR:
						dialog.showCreateError();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Any sheet from DataManager.getSheetData().getMine() with a non-empty room id counts as an existing room.
	 */
	private boolean hasExistingRoom() {
		List<RingSheetInfo> createdSheetList = DataManager.getSheetData().getMine();
		for (RingSheetInfo info : createdSheetList) {
			if (!TextUtils.isEmpty(info.getRoomId())) {
				return true;
			}
		}
		return false;
	}

	private void onCancelClicked(View v) {
		DeviceUtils.hideSoftInput(titleEdit);
		dismiss();
	}

	private void onSureClicked(View v) {
		createRoom();
	}

	private void onClearClicked(View v) {
		titleEdit.setText("");
	}

	private void showCreateError() {
		loadingLayout.setVisibility(View.GONE);
		ToastUtils.show("房间创建出错");
	}

	private void enterRoom(RingSheetInfo info) {
		DeviceUtils.hideSoftInput(titleEdit);
		loadingLayout.setVisibility(View.GONE);

		Context context = getContext();
		if (context != null) {
			RingChatActivity.startWithCreate(context, info, true);
		}

		dismiss();
	}

	/**
	 * Null, empty and whitespace-only titles get the same toast; for example, "   " passes the
	 * first check but fails the trimmed one. The title is passed on untrimmed.
	 */
	private void createRoom() {
		Editable editable = titleEdit.getText();
		String title = editable != null ? editable.toString() : null;
		if (TextUtils.isEmpty(title)) {
			ToastUtils.show("请输入标题");
			return;
		}
		if (TextUtils.isEmpty(title.trim())) {
			ToastUtils.show("请输入标题");
			return;
		}

		if (hasExistingRoom()) {
			ToastUtils.show("每位用户只能创建一个‘一起听’");
			return;
		}

		// The loading overlay is shown before the asynchronous create call and hidden again on
		// both the success and the error path.
		loadingLayout.setVisibility(View.VISIBLE);
		titleEdit.clearFocus();
		ChatRoomCreator.create(title, new ChatRoomCreator.Callback() {
			@Override
			public void onCreated(RingSheetInfo sheetInfo) {
				// handler is null after onDestroyView, so late results are dropped here.
				if (handler != null) {
					Message msg = handler.obtainMessage(CreateRoomHandler.MSG_CREATE_SUCCESS);
					msg.obj = sheetInfo;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError() {
				if (handler != null) {
					handler.sendEmptyMessage(CreateRoomHandler.MSG_CREATE_ERROR);
				}
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		handler = new CreateRoomHandler(this);
		// Inflated without a parent, so the root layout params are not resolved against a
		// container.
		return inflater.inflate(R.layout.dialog_create_chat_room, null);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingLayout = findRequiredView(R.id.loadingLayout);
		loadingLayout.setVisibility(View.GONE);
		titleEdit = (EditText) findRequiredView(R.id.sheetTitleEt);
		clearButton = (ImageView) findRequiredView(R.id.clearTextBtn);
		textCountView = (TextView) findRequiredView(R.id.textNum);
		bindListeners();

		// Not cancelable, so only the cancel button closes the dialog, and it also hides the
		// keyboard.
		setCancelable(false);
	}

	private void bindListeners() {
		findRequiredView(R.id.cancelBtn).setOnClickListener(v -> onCancelClicked(v));
		findRequiredView(R.id.sureBtn).setOnClickListener(v -> onSureClicked(v));
		titleEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				// The counter shows the current length against 18, e.g. five characters give
				// "5/18"; the clear button is visible only while there is text.
				if (s != null) {
					int len = s.length();
					textCountView.setText(len + "/18");
					if (len > 0) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				} else {
					textCountView.setText("0/18");
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		clearButton.setOnClickListener(v -> onClearClicked(v));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// Nulling the handler makes the creator callbacks' null checks skip any further
			// messages.
			handler = null;
		}
	}


}
