/*
 * Collects a ring name, builds a target path in the recordings directory and hands that path plus
 * a SaveHandler to WavDataProcess.saveAudio, which reports back through handler messages. Message
 * 1 opens a spinner dialog, 2 updates progress, 3 switches the layout to post-save buttons, stores
 * a MakeRingData with MakeRingDataManager and logs an event, and 4 shows the failure text.
 * ringData exists only after message 3, so the dialog-based actions depend on a finished save.
 * Each post-save button first calls stopRecording, which resets the shared WavDataProcess and
 * AudioRecorder singletons.
 */
package com.soldaren.ringtone.activity.makering;

import com.soldaren.ui.makering.MakeRingActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ringtone.activity.RingOperationDialog;
import com.soldaren.ringtone.activity.SetRingDialog;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.MakeRingDataManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.ringtone.util.WavDataProcess;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class MakeRingSaveFragment extends Fragment {
	private static final String TAG = "MakeRingSaveFragment";
	private EditText nameEdit;
	private TextView instructionView;
	private Button saveButton, lookButton, uploadButton, remakeButton, setCurrentButton;
	/**
	 * Cleared when the view is created and set only by the success message; readable both directly
	 * and through isSaved.
	 */
	public boolean saved;
	private ProgressDialog progressDialog;
	/**
	 * Built on each save click from the typed name, then stored as the saved ring's extra field
	 * when the success message arrives.
	 */
	private String ringPath;
	private String ringName;
	private MakeRingData ringData;
	private SaveHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		/* 为这个Fragment装载一个界面布局 */
		View view = inflater.inflate(R.layout.fragment_makering_save, null);
		nameEdit = (EditText) view.findViewById(R.id.et_save_ring_name);
		// Any non-zero source mode prefills the name with the source file name; mode 0 gets no
		// prefill and is logged as a record save.
		if (WavDataProcess.getInstance().getSourceMode() != 0) {
			Logger.log(TAG, "set ring name:" + WavDataProcess.getInstance().getFileName());
			nameEdit.setText(WavDataProcess.getInstance().getFileName());
		}
		instructionView = (TextView) view.findViewById(R.id.tv_save_instraction);

		SaveClickListener listener = new SaveClickListener();
		saveButton = (Button) view.findViewById(R.id.btn_save);
		saveButton.setOnClickListener(listener);
		lookButton = (Button) view.findViewById(R.id.btn_look);
		lookButton.setOnClickListener(listener);
		uploadButton = (Button) view.findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(listener);
		remakeButton = (Button) view.findViewById(R.id.btn_remake);
		remakeButton.setOnClickListener(listener);
		setCurrentButton = (Button) view.findViewById(R.id.btn_set_current);
		setCurrentButton.setOnClickListener(listener);

		handler = new SaveHandler();
		saved = false;
		return view;
	}

	@Override
	public void onStart() {
		// Only mode 1 refreshes the name on every start, so returning to this page picks up a
		// changed source file; other non-zero modes are prefilled only when the view is created.
		if (WavDataProcess.getInstance().getSourceMode() == 1) {
			Logger.log(TAG, "set ring name:" + WavDataProcess.getInstance().getFileName());
			nameEdit.setText(WavDataProcess.getInstance().getFileName());
		}
		super.onStart();
	}

	/**
	 * Called after both save outcomes and before every post-save action, so no later step can
	 * reuse the recorder or processed audio.
	 */
	private void stopRecording() {
		WavDataProcess.getInstance().reset();
		AudioRecorder.getInstance().release();
	}

	public boolean isSaved() {
		return saved;
	}

	public void showRingDialog() {
		// Does nothing until a successful save has built ringData.
		if (ringData != null) {
			RingOperationDialog dialog = new RingOperationDialog(this.getActivity(),
					R.style.MelnoDexDialog, ringData, null);
			dialog.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued save messages so none reaches views or getActivity after the fragment is
		// gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The message codes form the save protocol with saveAudio: 1 start, 2 progress with an Integer
	 * obj, 3 success, 4 failure with a String obj.
	 */
	class SaveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 开始保存
					// The dialog is created only once per save attempt, so a repeated start message
					// reuses it.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(getResources().getString(R.string.savering));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
								.getString(R.string.cancel), new SaveCancelListener(this));
						progressDialog.show();
					}
					break;
				case 2: // 保存进度
					if (progressDialog != null) {
						// The cast needs an Integer payload; any other obj type throws
						// ClassCastException here.
						progressDialog.setProgress((Integer) msg.obj);
					}
					break;
				case 3: // 保存成功
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					nameEdit.setVisibility(View.GONE);
					instructionView.setText(R.string.save_ring_success);
					saveButton.setVisibility(View.GONE);
					remakeButton.setVisibility(View.VISIBLE);
					lookButton.setVisibility(View.VISIBLE);
					uploadButton.setVisibility(View.VISIBLE);
					setCurrentButton.setVisibility(View.VISIBLE);
					saved = true;

					ringData = new MakeRingData();
					ringData.artist = "";
					ringData.name = ringName;
					// Integer division truncates, so 12750 becomes 12.
					ringData.duration = WavDataProcess.getInstance().getEditedDuration() / 1000;
					ringData.extra = ringPath;
					Time t = new Time();
					t.setToNow();
					// Stored as year-month-day hour:minute text taken from the device clock.
					ringData.createTime = t.format("%Y-%m-%d %H:%M");
					ringData.sourceType = WavDataProcess.getInstance().getSourceMode();
					MakeRingDataManager.getInstance().addRing(ringData);
					// Sent with no parameters; only the event name and duration vary.
					final HashMap<String, String> pMap = new HashMap<String, String>();
					// Both the mode and the duration are read before stopRecording resets the same
					// WavDataProcess instance at the end of this case.
					if (WavDataProcess.getInstance().getSourceMode() == 0) {
						AppConfig.logEvent(getActivity(), "RECORD_RING_SAVE", pMap,
								ringData.duration);
					} else {
						AppConfig.logEvent(getActivity(), "EDIT_RING_SAVE", pMap,
								ringData.duration);
					}
					stopRecording();

					break;
				case 4: // 保存失败
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					stopRecording();
					String text = (String) msg.obj;
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_save:
					/* 隐藏输入键盘 */
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ringName = nameEdit.getText().toString();
					// An empty name stops the save with a prompt; a name of only spaces is
					// accepted.
					if (ringName == null || ringName.equals("")) {
						Toast.makeText(getActivity(), R.string.input_ring_name, Toast.LENGTH_LONG)
								.show();
						break;
					}
					/* 检查录音就是否存在 */
					if (WavDataProcess.getInstance().getSourceMode() == 0) {
						// The directory string is joined with no separator added; the name "bell"
						// gives the recordings path plus "bell.mp3" in mode 0, and in other modes
						// the source file's extension follows a dot.
						ringPath = StoragePaths.getPath(StoragePaths.StorageDir.RECORDINGS) + ringName
								+ ".mp3";
					} else {
						String suffix = FileUtils.getExtension(WavDataProcess.getInstance().getSourcePath());
						ringPath = StoragePaths.getPath(StoragePaths.StorageDir.RECORDINGS) + ringName
								+ "." + suffix;
					}

					File file = new File(ringPath);
					// An existing file is never overwritten; the user is asked to choose another
					// name instead.
					if (file.exists()) {
						Toast.makeText(getActivity(), R.string.change_ring_name, Toast.LENGTH_LONG)
								.show();
					} else {
						// The result comes back asynchronously as SaveHandler messages, so the
						// layout stays unchanged until message 3 or 4 arrives.
						WavDataProcess.getInstance().saveAudio(ringPath, handler);
					}
					break;
				case R.id.btn_look:
					stopRecording();
					((MakeRingActivity) getActivity()).finishWithSavedResult();
					break;
				case R.id.btn_upload:
					stopRecording();
					MobclickAgent.onEvent(getActivity(), "USER_CLICK_UPLOAD");
					String uid = PrefsUtils.getString(getActivity(), "user_uid", "");
					// An empty stored uid counts as logged out.
					if (uid.equals("")) {
						/* 没有登陆 */
						Intent intent = new Intent(getActivity(), UserCenterActivity.class);
						// Started from the activity, so request code 777 is returned to the
						// activity's onActivityResult, not to this fragment.
						getActivity().startActivityForResult(intent, 777);
					} else {
						if (ringData != null) {
							RingOperationDialog dialog = new RingOperationDialog(getActivity(),
									R.style.MelnoDexDialog, ringData, null);
							dialog.show();
						}
					}
					break;
				case R.id.btn_remake:
					stopRecording();
					((MakeRingActivity) getActivity()).switchPage(MakeRingActivity.Page.choose_type);
					break;
				case R.id.btn_set_current:
					stopRecording();
					SetRingDialog dialog = new SetRingDialog(getActivity(), R.style.MelnoDexDialog,
							ringData, "user_make_ring");
					dialog.show();
					break;
				default:
					break;
			}
		}
	}
}
